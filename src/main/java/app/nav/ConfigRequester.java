/*
 * Builds and sends the intro configuration GET request for the startup flow and routes its answer
 * to an IntroCallback. fetchConfig first registers a cancel hook on the emitter and stops the
 * flow's earlier request. Then, while the activity is alive, it builds the request object and a
 * Retrofit client with a 20 MiB disk cache and one header interceptor per header, and enqueues the
 * call. The new call is stored in the flow's pendingCall. A bad or missing URL or converter
 * surfaces as a runtime exception thrown out of fetchConfig.
 */
package app.nav;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;

import kr.co.raltalin.library.http.IRetrofitService;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import io.reactivex.ObservableEmitter;
import listener.ProgressListener;
import request.BodyRequest;
import request.DefaultRequest;
import request.FormRequest;
import request.HeaderInterceptor;
import request.HttpMethod;
import request.HttpRequest;
import request.RequestCallback;
import request.RequestParams;

/** 인트로 설정 요청 */
public final class ConfigRequester {
    /**
     * These captured values are handed to IntroCallback so the flow can carry on when the response
     * or failure arrives.
     */
    public final StartupFlow owner;
    public final Activity activity;
    public final long startTime;
    public final ProgressListener callback;

    public ConfigRequester(long startTime, Activity activity, ProgressListener callback, StartupFlow owner) {
        this.owner = owner;
        this.activity = activity;
        this.startTime = startTime;
        this.callback = callback;
    }

    /**
     * Runs inside an Observable's subscribe step; disposing the subscription triggers CancelAction
     * on the flow. If the activity is null or finishing, nothing is sent and the emitter is left
     * untouched.
     */
    public final void fetchConfig(ObservableEmitter<Object> emitter) {
        final long startTime = this.startTime;
        final ProgressListener callback = this.callback;
        final StartupFlow flow = owner;
        emitter.setCancellable(new CancelAction(flow));
        // Any earlier intro request the flow still tracks is stopped here, before the new call
        // replaces pendingCall.
        flow.cancelRequest();
        final Activity act = activity;
        if (act != null && !act.isFinishing()) {
            Context appContext = act.getApplicationContext();
            // 헤더
            HashMap<String, String> parameters = new HashMap<>();
            parameters.put("Content-Type", "application/json");
            parameters.put("Cache-Control", "no-cache");
            // The intro URL comes from UrlRouter.prefKeys; the scalars converter delivers the body
            // as a raw String, matching Call<String>.
            RequestParams params = new RequestParams(HttpMethod.GET, UrlRouter.prefKeys.introUrl, ScalarsConverterFactory.create(), parameters);
            HttpMethod method = params.method;
            // Ordinal mapping, traced: 1 gives FormRequest(0), 2 gives BodyRequest(1), 3 gives
            // FormRequest(1), 4 gives BodyRequest(0), and any other value gives DefaultRequest.
            int ordinal = method.ordinal();
            // 메소드 종류에 따라 요청 객체 생성
            HttpRequest request = ordinal != 1
                    ? ordinal != 2 ? ordinal != 3 ? ordinal != 4 ? new DefaultRequest() : new BodyRequest(0) : new FormRequest(1)
                    : new BodyRequest(1) : new FormRequest(0);
            Call<String> previousCall = request.call;
            HashMap<String, String> headers = null;
            if (previousCall != null) {
                try {
                    previousCall.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                request.call = null;
            }
            if (request.params != null) {
                request.params = null;
            }
            request.params = params;
            // IntroCallback is the Callback that receives the result; it gets the flow, the
            // progress callback, the request, the activity and the start time so it can continue
            // from there.
            params.callback = new IntroCallback(flow, callback, request, act, startTime);
            Call<String> pendingCall = request.call;
            if (pendingCall != null) {
                try {
                    pendingCall.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                request.call = null;
            }
            RequestParams urlParams = request.params;
            if (urlParams != null) {
                String url = urlParams.url;
                if (url != null) {
                    // Only scheme and host form the base URL, so any port or path in the intro URL
                    // is dropped here; if either part is missing, an exception is thrown.
                    Uri uri = Uri.parse(url);
                    String scheme = uri.getScheme();
                    String host = uri.getHost();
                    if (TextUtils.isEmpty(scheme) || TextUtils.isEmpty(host)) {
                        throw new RuntimeException("Params has no url.");
                    }
                    String baseUrl = scheme + "://" + host;
                    // Responses are cached in a retrofit2 folder under the app cache directory.
                    File cacheDir = new File(appContext.getCacheDir(), "retrofit2");
                    Converter.Factory[] factories = new Converter.Factory[1];
                    RequestParams converterParams = request.params;
                    if (converterParams != null) {
                        Converter.Factory converterFactory = converterParams.converterFactory;
                        if (converterFactory != null) {
                            factories[0] = converterFactory;
                            // The list holds exactly one converter, the one from the params; if
                            // there is none, the "No response converter." exception below is
                            // thrown.
                            ArrayList<Converter.Factory> converterFactories = new ArrayList<>(Arrays.asList(factories));
                            RequestParams headerParams = request.params;
                            if (headerParams != null) {
                                headers = headerParams.headers;
                            }
                            ArrayList<HeaderInterceptor> interceptors = new ArrayList<>();
                            // Headers with a null value are skipped; each remaining header becomes
                            // its own interceptor on the OkHttp client.
                            if (headers != null && !headers.isEmpty()) {
                                Set<String> keys = headers.keySet();
                                for (String name : keys) {
                                    String value = headers.get(name);
                                    if (value != null) {
                                        interceptors.add(new HeaderInterceptor(name, value));
                                    }
                                }
                            }
                            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
                            // 20971520 bytes is 20 × 1024 × 1024, a 20 MiB cache.
                            clientBuilder.cache(new Cache(cacheDir, 20971520L));
                            if (!interceptors.isEmpty()) {
                                for (HeaderInterceptor interceptor : interceptors) {
                                    if (interceptor == null) {
                                        throw new IllegalArgumentException("interceptor == null");
                                    }
                                    clientBuilder.interceptors().add(interceptor);
                                }
                            }
                            OkHttpClient client = clientBuilder.build();
                            Retrofit.Builder builder = new Retrofit.Builder().client(client);
                            // This check runs after the client is built but before Retrofit gets
                            // the base URL, so a scheme other than http or https fails with
                            // "Invalid base url.".
                            if (!(URLUtil.isHttpsUrl(baseUrl) || URLUtil.isHttpUrl(baseUrl))) {
                                throw new RuntimeException("Invalid base url.");
                            }
                            Retrofit.Builder urlBuilder = builder.baseUrl(baseUrl);
                            if (!converterFactories.isEmpty()) {
                                for (Converter.Factory factory : converterFactories) {
                                    urlBuilder.addConverterFactory(factory);
                                }
                            }
                            Retrofit retrofit = urlBuilder.build();
                            IRetrofitService service = retrofit.create(IRetrofitService.class);
                            // RequestCallback wraps the request and is what Retrofit calls back
                            // once the enqueued call finishes.
                            RequestCallback requestCallback = new RequestCallback(request);
                            Call<String> call = request.createCall(appContext, service);
                            // When createCall yields no call, nothing is sent; the failure goes
                            // straight to the params callback with a "Call is null." exception.
                            if (call == null) {
                                RequestParams failParams = request.params;
                                if (failParams != null) {
                                    Callback<String> failCallback = failParams.callback;
                                    if (failCallback != null) {
                                        failCallback.onFailure(call, new RuntimeException("Call is null."));
                                    }
                                }
                            } else {
                                request.call = call;
                                call.enqueue(requestCallback);
                            }
                            // pendingCall is stored even when it is null, so it always reflects
                            // this attempt.
                            flow.pendingCall = call;
                            return;
                        }
                    }
                    // Reached when the params or their converter factory is null.
                    throw new RuntimeException("No response converter.");
                }
            }
            // Reached when the params or their URL is null.
            throw new RuntimeException("Params has no url.");
        }
    }

}
