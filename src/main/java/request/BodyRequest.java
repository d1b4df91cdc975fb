/*
 * Builds a body request for params.url: postBody for kind 0, putBody for any other kind.
 */
package request;

import android.content.Context;

import kr.co.raltalin.library.http.IRetrofitService;
import retrofit2.Call;

/**
 * A request with a body: kind 0 POST, kind 1 PUT.
 */
public final class BodyRequest extends HttpRequest {
    public final int kind;

    public BodyRequest(int kind) {
        this.kind = kind;
    }

    @Override
    public Call<String> createCall(Context context, IRetrofitService service) {
        // params must be set before createCall, or reading params.url throws NullPointerException.
        return kind == 0 ? service.postBody(params.url, "") : service.putBody(params.url, "");
    }
}
