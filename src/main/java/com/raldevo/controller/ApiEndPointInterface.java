/*
 * Holds one shared Retrofit instance, built once when the interface's fields are first used, with
 * the endpoint declarations it serves. Every other Retrofit constant here points at that same
 * instance, so all share one base URL, Gson converter, RxJava 2 adapter and main-looper callback
 * executor. Call methods deliver enqueue callbacks on the main thread. Observable methods, through
 * the adapter from create(), run the request synchronously on whatever thread subscribes.
 */
package com.raldevo.controller;

import android.os.Handler;
import android.os.Looper;

import com.raldevo.models.FollowAstrologer.SetFollowEventResp;
import com.raldevo.models.IntakePermissions.IntakePermissons;
import com.raldevo.models.RecentlySearchedPlacesResponse;
import com.raldevo.models.intake.AddUpdateIntake;
import com.raldevo.models.kundli.KundliSortedList.KundliSortedListResponse;
import com.raldevo.models.kundli.SaveKundli.Response.SaveKundliListResponse;
import com.raldevo.models.kundli.SaveKundli.SaveKundliRequest;
import com.raldevo.mvvm.model.response.time_zone.TimeZoneRequest;
import com.raldevo.mvvm.model.response.time_zone.TimeZoneResponse;
import com.raldevo.utils.AppConstants;

import io.reactivex.Observable;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiEndPointInterface {
    /**
     * Interface fields are implicitly static final, so this builder runs once per process.
     * Retrofit rejects a base URL whose path does not end in a slash, so BASE_URL must end with
     * one.
     */
    Retrofit retrofit = new Retrofit.Builder().baseUrl(AppConstants.BASE_URL)
            // Callbacks on the main thread, as Retrofit's Android platform does on a device.
            .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build();
    /**
     * All nine names alias the one instance above. Rebuilding retrofit changes every one of them.
     * Pointing a single name elsewhere needs its own builder.
     */
    Retrofit mainRetrofit = retrofit, altRetrofit = retrofit, alternateRetrofit = retrofit, retrofitKundli = retrofit,
            retrofitSecondary = retrofit, primaryRetrofit = retrofit, secondaryRetrofit = retrofit,
            retrofitLegacy = retrofit, searchRetrofit = retrofit;

    /**
     * Paging is by page and size plus lastId. self and partner are sent as "true" or "false" query
     * values.
     */
    @GET("getkundlilist")
    Observable<KundliSortedListResponse> getKundliList(@Header("Authorization") String token, @Query("id") String id,
            @Query("userId") String userId, @Query("page") int page, @Query("size") int size,
            @Query("lastId") long lastId, @Query("self") boolean self, @Query("partner") boolean partner);

    /**
     * This has the same paging parameters as getKundliList without the self and partner flags, on
     * its own path.
     */
    @GET("get_kundli_sorted_list")
    Observable<KundliSortedListResponse> get_kundli_sorted_list(@Header("Authorization") String token,
            @Query("id") String id, @Query("userId") String userId, @Query("page") int page,
            @Query("size") int size, @Query("lastId") long lastId);

    /**
     * request goes out as the JSON body, while lastId and the ids stay in the query string.
     */
    @POST("savekundli")
    Observable<SaveKundliListResponse> saveKundli(@Header("Authorization") String token, @Query("id") String id,
            @Query("userId") String userId, @Body SaveKundliRequest request, @Query("lastId") long lastId);

    /**
     * The header parameter sits among query parameters. Retrofit keeps it out of the URL whatever
     * its position.
     */
    @GET("getintakepermissions")
    Observable<IntakePermissons> getIntakePermissions(@Query("id") String id, @Header("Authorization") String token,
            @Query("appId") int appId, @Query("businessId") int businessId);

    /**
     * defaultAllowed is a primitive, so it is always sent.
     */
    @POST("getintakepermissonsregister")
    Observable<IntakePermissons> getIntakePermissonsRegister(@Query("id") String id,
            @Header("Authorization") String token, @Query("userId") String userId,
            @Query("defaultAllowed") boolean defaultAllowed, @Query("appId") int appId,
            @Query("businessId") int businessId);

    /**
     * These flags are boxed Booleans, so a null leaves that permission out of the URL entirely.
     */
    @POST("getintakepermissonsregisterwithcount")
    Observable<IntakePermissons> getIntakePermissonsRegisterWithCount(@Query("id") String id,
            @Header("Authorization") String token, @Query("userId") String userId,
            @Query("chatVisibilityAllowedToConsultant") Boolean chatVisibility,
            @Query("isSnipAllowedToConsultant") Boolean dataSharing,
            @Query("imageDownloadAllowedToConsultant") Boolean imageDownload,
            @Query("callRecordingAccessToConsultant") Boolean callRecording, @Query("appId") int appId,
            @Query("businessId") int businessId);

    /**
     * Java names differ from the keys sent. storyDownload goes out as
     * imageDownloadAllowedToConsultant, recording as callRecordingAccessToConsultant and
     * permanentlyDelete as isSnipAllowedToConsultant. Only the key reaches the server.
     */
    @POST("saveintakepermissions")
    Observable<IntakePermissons> saveIntakePermissions(@Query("id") String id, @Header("Authorization") String token,
            @Query("userId") String userId, @Query("chatVisibilityAllowedToConsultant") Boolean chatVisibility,
            @Query("imageDownloadAllowedToConsultant") Boolean storyDownload,
            @Query("callRecordingAccessToConsultant") Boolean recording,
            @Query("isSnipAllowedToConsultant") Boolean permanentlyDelete, @Query("appId") int appId,
            @Query("appVersion") String appVersion);

    /**
     * defaultAllowed is primitive and always sent, with appVersion in place of a businessId.
     */
    @POST("savedefaultintakepermissions")
    Observable<IntakePermissons> saveDefaultIntakePermissions(@Query("id") String id,
            @Header("Authorization") String token, @Query("userId") String userId,
            @Query("defaultAllowed") boolean defaultAllowed, @Query("appId") int appId,
            @Query("appVersion") String appVersion);

    /**
     * This call has only a JSON body: no header and no query parameters.
     */
    @POST("gettimezone")
    Observable<TimeZoneResponse> getTimeZone(@Body TimeZoneRequest request);

    /**
     * Every value is a query parameter of this POST, with no body. The Java maritalStatus is sent
     * under the key maritialStatus as written. Null Strings are omitted.
     */
    @POST("getintakedetails")
    Observable<AddUpdateIntake> getIntakeDetails(@Query("status") String status, @Query("userId") String userId,
            @Query("appId") int appId, @Query("appVersion") String appVersion, @Query("countrycode") String countryCode,
            @Query("hasPartner") boolean hasPartner, @Query("maritialStatus") String maritalStatus,
            @Query("occupation") String occupation, @Query("partnerBirthDetailId") long partnerBirthDetailId,
            @Query("problemarea") String problemArea, @Query("birthDetailId") long birthDetailId,
            @Query("id") String id, @Query("mobile") String mobile, @Query("newCategory") String newCategory);

    /**
     * Only userId is sent, with no Authorization header.
     */
    @GET("getrecentlysearchedplaces")
    Observable<RecentlySearchedPlacesResponse> getRecentlySearchedPlaces(@Query("userId") String userId);

    /**
     * The Observable emits the whole raw body once, which the subscriber parses itself.
     */
    @GET("getsingleastrologerdetail")
    Observable<ResponseBody> getSingleAstrologerDetail(@Query("consultantId") long consultantId,
            @Query("userId") long userId, @Query("ignoreFilter") boolean ignoreFilter,
            @Query("isVideo") boolean isVideo, @Query("isStory") boolean isStory, @Query("serviceId") int serviceId);

    /**
     * This takes only the consultant id and returns the raw body as a Call.
     */
    @GET("getastrologerprofileslug")
    Call<ResponseBody> getAstrologerProfileSlug(@Query("consultantId") long consultantId);

    /**
     * One endpoint covers both directions. The follow flag, always sent, picks follow or unfollow.
     */
    @POST("setfollowevent")
    Observable<SetFollowEventResp> setFollowEvent(@Header("Authorization") String token, @Query("userId") long userId,
            @Query("consultantId") long consultantId, @Query("follow") boolean follow);

    /**
     * sessionType and serviceType are sent as numbers alongside userId.
     */
    @GET("getrandomconnectheadings")
    Observable<ResponseBody> getRandomConnectHeadings(@Query("userId") long userId,
            @Query("sessionType") int sessionType, @Query("serviceType") int serviceType);

    /**
     * lastId is sent as text, and styleId is a boxed Integer. A null in either drops that key,
     * while the primitive flags are always sent.
     */
    @GET("getrandomastrologerlist2")
    Observable<ResponseBody> getRandomAstrologerList2(@Query("serviceType") int serviceType,
            @Query("sessionType") int sessionType, @Query("sortBy") long sortBy, @Query("timezone") String timezone,
            @Query("userId") long userId, @Query("page") int page, @Query("size") int size,
            @Query("appVersion") String appVersion, @Query("mode") int mode, @Query("onlineOnly") boolean onlineOnly,
            @Query("favouritesOnly") boolean favouritesOnly, @Query("offerOnly") boolean offerOnly,
            @Query("languageId") long languageId, @Query("filtered") boolean filtered,
            @Query("androidId") String androidId, @Query("countryCode") String countryCode,
            @Query("videoOnly") boolean videoOnly, @Query("withStatus") boolean withStatus,
            @Query("withLanguages") boolean withLanguages, @Query("lastId") String lastId,
            @Query("random") boolean random, @Query("priceRange") String priceRange, @Query("styleId") Integer styleId);

    /**
     * The Authorization header is the second argument here. Only callers passing arguments by
     * position are affected by the order.
     */
    @GET("getreportdetails")
    Call<ResponseBody> getReportDetails(@Query("userId") long userId, @Header("Authorization") String token,
            @Query("reportId") long reportId);

    /**
     * oldReportId and query ride along with the list filters. A null query String is omitted from
     * the URL.
     */
    @GET("searchastrologerlist")
    Call<ResponseBody> searchAstrologerList(@Query("platform") String platform, @Query("source") String source,
            @Query("appVersion") String appVersion, @Query("timezone") String timezone, @Query("userId") long userId,
            @Query("page") int page, @Query("size") int size, @Query("deviceId") String deviceId,
            @Query("language") String language, @Query("onlineOnly") boolean onlineOnly,
            @Query("favouritesOnly") boolean favouritesOnly, @Query("offerOnly") boolean offerOnly,
            @Query("userLanguageId") long userLanguageId, @Query("filtered") boolean filtered,
            @Query("languageId") long languageId, @Query("oldReportId") long oldReportId, @Query("query") String query);

    /**
     * Shares its path with ApiService.searchAstrologers and resolves against the same BASE_URL.
     * The query set differs, since this one sends appId, businessId, filters and country code.
     */
    @GET("searchastrologers")
    Call<ResponseBody> searchAstrologers(@Query("appId") int appId, @Query("businessId") int businessId,
            @Query("version") String version, @Query("timezone") String timezone, @Query("userId") long userId,
            @Query("page") int page, @Query("size") int size, @Query("appVersion") String appVersion,
            @Query("platform") String platform, @Query("query") String query, @Query("onlineOnly") boolean onlineOnly,
            @Query("favouritesOnly") boolean favouritesOnly, @Query("offerOnly") boolean offerOnly,
            @Query("languageId") long languageId, @Query("filtered") boolean filtered,
            @Query("androidId") String androidId, @Query("countryCode") String countryCode,
            @Query("videoOnly") boolean videoOnly);
}
