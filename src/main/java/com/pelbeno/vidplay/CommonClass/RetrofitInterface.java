/*
 * Retrofit service whose methods each take a full request URL through @Url. getApi performs a GET,
 * and the three post methods send a form-encoded POST with one category_name field. Each returns
 * the raw ResponseBody for the caller to parse.
 */
package com.pelbeno.vidplay.CommonClass;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface RetrofitInterface {

    @GET
    Call<ResponseBody> getApi(@Url String url);

    @FormUrlEncoded
    @POST
    Call<ResponseBody> postSpectrumVideoApi(@Url String url, @Field("category_name") String category_name);

    @FormUrlEncoded
    @POST
    Call<ResponseBody> postLyricalVideoApi(@Url String url, @Field("category_name") String category_name);

    @FormUrlEncoded
    @POST
    Call<ResponseBody> postAudioApi(@Url String url, @Field("category_name") String category_name);
}
