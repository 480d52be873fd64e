/*
 * A second Retrofit interface with its own Retrofit instance, configured like
 * ApiEndPointInterface's: same base URL, Gson converter, RxJava 2 adapter and main-looper
 * callbacks. It declares three GETs for astrologer lists and search, each returning the raw body
 * as a Call.
 */
package com.raldevo.controller;

import android.os.Handler;
import android.os.Looper;

import com.raldevo.utils.AppConstants;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiService {
    /**
     * This instance is separate from ApiEndPointInterface.retrofit. A change to one builder does
     * not reach the other.
     */
    Retrofit retrofit = new Retrofit.Builder().baseUrl(AppConstants.BASE_URL)
            // Callbacks on the main thread, as Retrofit's Android platform does on a device.
            .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build();

    /**
     * apiKey travels as a query parameter, so it appears in the request URL.
     */
    @GET("getastrologerlist")
    Call<ResponseBody> getAstrologerList(@Query("device") String device, @Query("packageName") String packageName,
            @Query("status") String status, @Query("timezone") String timezone, @Query("userId") long userId,
            @Query("page") int page, @Query("size") int size, @Query("appVersion") String appVersion,
            @Query("apiKey") String apiKey);

    /**
     * isFree and the ids are primitives, so they are always sent. A null String argument is left
     * out.
     */
    @GET("getfreeastrologerlist")
    Call<ResponseBody> getFreeAstrologerList(@Query("appId") int appId, @Query("businessId") int businessId,
            @Query("appVersion") String appVersion, @Query("timezone") String timezone, @Query("userId") long userId,
            @Query("page") int page, @Query("size") int size, @Query("deviceId") String deviceId,
            @Query("languageId") long languageId, @Query("isFree") boolean isFree);

    /**
     * Same path as ApiEndPointInterface.searchAstrologers but a different query set. Here apiKey
     * and deviceId are sent instead of the filter flags.
     */
    @GET("searchastrologers")
    Call<ResponseBody> searchAstrologers(@Query("apiKey") String apiKey, @Query("appVersion") String appVersion,
            @Query("platform") String platform, @Query("timezone") String timezone, @Query("userId") long userId,
            @Query("page") int page, @Query("size") int size, @Query("deviceId") String deviceId,
            @Query("language") String language, @Query("query") String query);
}
