/*
 * Builds a form request for params.url: postForm for kind 0, putForm for every other kind.
 */
package request;

import android.content.Context;

import java.util.HashMap;

import kr.co.raltalin.library.http.IRetrofitService;
import retrofit2.Call;

/**
 * A form-encoded request: kind 0 POST, kind 1 PUT.
 */
public final class FormRequest extends HttpRequest {
    public final int kind;

    public FormRequest(int kind) {
        this.kind = kind;
    }

    @Override
    public Call<String> createCall(Context context, IRetrofitService service) {
        // A fresh HashMap is made on each call, so calls never share a field map.
        return kind == 0
                ? service.postForm(params.url, new HashMap<>())
                : service.putForm(params.url, new HashMap<>());
    }
}
