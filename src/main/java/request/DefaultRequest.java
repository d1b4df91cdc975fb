/*
 * The GET case of HttpRequest; params must be set before createCall.
 */
package request;

import android.content.Context;

import kr.co.raltalin.library.http.IRetrofitService;
import retrofit2.Call;

/**
 * A GET of the params' url.
 */
public final class DefaultRequest extends HttpRequest {

    @Override
    public Call<String> createCall(Context context, IRetrofitService service) {
        return service.get(params.url);
    }
}
