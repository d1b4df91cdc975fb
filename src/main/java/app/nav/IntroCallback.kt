/*
 * Handles the Retrofit response to the intro request and reports the outcome to an optional
 * ProgressListener. A successful, non-empty body is parsed into an IntroModel and stored in
 * UrlRouter.introModel, and then loader.runStartupFlow continues startup. Any failure reports an
 * ApiException to the listener instead and does not continue.
 */
package app.nav

import android.app.Activity
import android.text.TextUtils
import app.network.JsonParser
import listener.ProgressListener
import kr.co.raltalin.cnbc.model.IntroModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class IntroCallback(
    val loader: StartupFlow, val listener: ProgressListener<Int?>?,
    parser: JsonParser, val activity: Activity, val startTime: Long,
) : Callback<String?> {
    val parser: JsonParser

    init {
        this.parser = parser
    }

    override fun onResponse(call: Call<String?>, response: Response<String?>) {
        // An HTTP error status is treated the same as a network failure and reported as
        // INTRO_FAILURE.
        val success = response != null && response.isSuccessful
        if (!success) {
            if (listener != null) {
                listener.onError(ApiException(ApiException.ErrorInfo.INTRO_FAILURE))
            }
            return
        }

        // 응답
        val body: String? = response.body()
        if (TextUtils.isEmpty(body)) {
            if (listener != null) {
                listener.onError(ApiException(ApiException.ErrorInfo.INTRO_RESPONSE_NO_BODY))
            }
            return
        }

        // 파싱
        val parsedModel = parser.parse(body)
        val model: IntroModel = parsedModel as IntroModel
        // The model is stored before runStartupFlow is called, so web clients created during that
        // flow read the new URL patterns.
        UrlRouter.introModel = model
        if (listener != null) {
            listener.onProgress(100)
        }
        loader.runStartupFlow(activity, startTime, listener)
    }

    override fun onFailure(call: Call<String?>, t: Throwable) {
        // The model is cleared so that later readers get null pattern lists instead of data from
        // an earlier call.
        UrlRouter.introModel = null
        if (listener != null) {
            listener.onError(ApiException(ApiException.ErrorInfo.INTRO_FAILURE))
        }
    }
}
