/*
 * Base for the request classes. Subclasses build the Retrofit call in createCall, and parse maps
 * the answer to IntroModel.
 */
package request;

import android.content.Context;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import app.network.JsonParser;
import kr.co.raltalin.cnbc.model.IntroModel;
import kr.co.raltalin.library.http.IRetrofitService;
import retrofit2.Call;

/**
 * One request: builds its call from the params, and parses the intro JSON it answers with into an
 * IntroModel.
 */
public abstract class HttpRequest implements JsonParser {
    public Call<String> call;
    public RequestParams params;

    public abstract Call<String> createCall(Context context, IRetrofitService service);

    @Override
    public Object parse(String json) throws IOException {
        // A new ObjectMapper is made for each parse. JSON that doesn't fit IntroModel raises a
        // Jackson exception, which is an IOException.
        return new ObjectMapper().readValue(json, IntroModel.class);
    }
}
