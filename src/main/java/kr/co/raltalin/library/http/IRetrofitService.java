/*
 * A Retrofit interface where every method takes its full address through @Url and returns
 * Call<String>. An absolute address replaces the base URL; a relative one is resolved against it.
 */
package kr.co.raltalin.library.http;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Url;

/**
 * Requests the app sends, each answered as a String.
 */
public interface IRetrofitService {

    @GET
    Call<String> get(@Url String url);

    /**
     * Each entry of the map is sent as one form field.
     */
    @FormUrlEncoded
    @POST
    Call<String> postForm(@Url String url, @FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @PUT
    Call<String> putForm(@Url String url, @FieldMap Map<String, String> fields);

    /**
     * The String is sent as the whole request body, converted by whatever converter the Retrofit
     * instance has.
     */
    @POST
    Call<String> postBody(@Url String url, @Body String body);

    @PUT
    Call<String> putBody(@Url String url, @Body String body);
}
