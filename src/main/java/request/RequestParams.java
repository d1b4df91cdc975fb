/*
 * Holds one request's fixed method, URL, converter factory and headers, plus a mutable callback
 * that RequestCallback reads when the answer arrives.
 */
package request;

import java.util.HashMap;

import retrofit2.Callback;
import retrofit2.Converter;

/**
 * What a request sends and where its answer goes.
 */
public final class RequestParams {
    public final HttpMethod method;
    public final String url;
    public final Converter.Factory converterFactory;
    public final HashMap<String, String> headers;
    /**
     * The constructor never sets this, so it stays null until assigned, and RequestCallback then
     * drops both responses and failures.
     */
    public Callback<String> callback;

    public RequestParams(HttpMethod method, String url, Converter.Factory converterFactory, HashMap<String, String> headers) {
        this.method = method;
        this.url = url;
        this.converterFactory = converterFactory;
        this.headers = headers;
    }
}
