/*
 * Declares Retrofit HTTP endpoints for astrologer filters, the astrologer list, add-money options,
 * VoIP rejoin and accept, and network data. Retrofit generates the implementation, turning each
 * annotated parameter into an Authorization header, a URL query parameter or a converted body. The
 * Retrofit instance that creates it needs an RxJava 2 call adapter for the Observable methods.
 * Call methods run with execute or enqueue.
 */
package com.raldevo.controller;

import com.raldevo.models.AddMoney.AddMoneyModel;
import com.raldevo.models.SetNetworkData;
import com.raldevo.models.VoipCall.VoipAcceptStatus.VoipAcceptStatus;
import com.raldevo.models.VoipCall.VoipRejoin.VoipRejoinStatus;
import com.raldevo.models.filter.ApplyFilterRequest.ApplyFilter;
import com.raldevo.models.filter.GetFilter.Filter;
import com.raldevo.models.filter.apply.ApplyFilterResponse;

import io.reactivex.Observable;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiController {
    /**
     * The token is sent as the Authorization value exactly as passed, so any scheme prefix must
     * already be in the string.
     */
    @GET("getfilters")
    Observable<Filter> getFilters(@Header("Authorization") String token, @Query("id") String id,
            @Query("userId") String userId, @Query("appId") int appId, @Query("appVersion") String appVersion);

    @POST("resetfilter")
    Observable<Filter> resetFilter(@Header("Authorization") String token, @Query("id") String id,
            @Query("userId") String userId, @Query("appId") int appId, @Query("appVersion") String appVersion);

    /**
     * applyFilter is serialized into the request body by the Retrofit instance's converter. The
     * other values stay in the query string.
     */
    @POST("applyfilter")
    Observable<ApplyFilterResponse> applyFilter(@Header("Authorization") String token, @Query("id") String id,
            @Query("userId") String userId, @Query("appId") int appId, @Body ApplyFilter applyFilter);

    /**
     * Returns the raw body, so the caller parses it. A null String argument drops that parameter
     * from the URL, while primitives are always sent, booleans as "true" or "false".
     */
    @GET("fetchastrologers")
    Call<ResponseBody> fetchAstrologers(@Query("listType") String listType, @Query("listKind") String listKind,
            @Query("sortBy") long sortBy, @Query("timezone") String timezone, @Query("userId") long userId,
            @Query("page") int page, @Query("size") int size, @Query("deviceId") String deviceId,
            @Query("mode") int mode, @Query("onlineOnly") boolean onlineOnly,
            @Query("favouritesOnly") boolean favouritesOnly, @Query("offerOnly") boolean offerOnly,
            @Query("languageId") long languageId, @Query("filtered") boolean filtered,
            @Query("androidId") String androidId, @Query("countryCode") String countryCode,
            @Query("videoOnly") boolean videoOnly, @Query("withStatus") boolean withStatus,
            @Query("withLanguages") boolean withLanguages);

    @GET("getaddmoneyoptions")
    Observable<AddMoneyModel> getAddMoneyOptions(@Header("Authorization") String token, @Query("id") String id,
            @Query("userId") String userId, @Query("timezone") String timezone, @Query("type") String type);

    /**
     * Here id comes before the Authorization header. Retrofit maps by annotation, so the order
     * matters only to callers passing arguments by position.
     */
    @GET("getvoiprejoinstatus")
    Observable<VoipRejoinStatus> getVoipRejoinStatus(@Query("id") String id, @Header("Authorization") String token,
            @Query("userId") String userId, @Query("appId") int appId, @Query("businessId") int businessId);

    /**
     * All user and target details travel as query parameters of a POST, with no body.
     */
    @POST("sendnetworkdata")
    Observable<SetNetworkData> sendNetworkData(@Header("Authorization") String token, @Query("id") String id,
            @Query("userId") String userId, @Query("toUserId") String toUserId, @Query("userType") String userType,
            @Query("toName") String toName, @Query("image") String image);

    /**
     * callId, name and image are query parameters too. A null String among them is left out of the
     * URL.
     */
    @POST("acceptvoipcall")
    Observable<VoipAcceptStatus> acceptVoipCall(@Query("id") String id, @Header("Authorization") String token,
            @Query("userId") String userId, @Query("appId") int appId, @Query("businessId") int businessId,
            @Query("callId") String callId, @Query("name") String name, @Query("image") String image);
}
