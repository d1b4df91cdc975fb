/*
 * Adapts a Retrofit string callback so that each request's response or failure reaches the
 * callback held in that request's params. A failure from a call already cancelled is dropped.
 */
package request;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Forwards a request's answer to the callback in its params; a call cancelled by the app reports
 * nothing.
 */
public final class RequestCallback implements Callback<String> {
    public final HttpRequest request;

    public RequestCallback(HttpRequest request) {
        this.request = request;
    }

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        // The params callback is read when the answer arrives, not when the call is made, so one
        // assigned after enqueueing still receives it. A null params or a null callback drops the
        // answer without any sign.
        if (request.params != null && request.params.callback != null) {
            request.params.callback.onResponse(call, response);
        }
    }

    @Override
    public void onFailure(Call<String> call, Throwable t) {
        // A call that the app cancelled itself is no failure to report.
        if (call != null && call.isCanceled()) {
            return;
        }
        if (request.params != null && request.params.callback != null) {
            request.params.callback.onFailure(call, t);
        }
    }
}
