/*
 * An OkHttp interceptor that sets one fixed header on each outgoing request and passes it down the
 * chain.
 */
package request;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Adds one header to every request.
 */
public final class HeaderInterceptor implements Interceptor {
    public final String name;
    public final String value;

    public HeaderInterceptor(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // header() replaces any existing value with that name rather than adding a second one.
        return chain.proceed(chain.request().newBuilder().header(name, value).build());
    }
}
