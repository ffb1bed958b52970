/*
 * Declares the HTTP endpoints that Retrofit turns into calls, each returning an RxJava Observable
 * of an HttpResponse that wraps the typed payload, or no type argument where no payload is read.
 * Except for the multipart feedback call, every argument travels as a URL query parameter, even on
 * POST. Relative paths resolve against the base URL of whichever Retrofit instance creates the
 * proxy. Several calls share the deviceInterface path and differ only in their method query value.
 * The charging, cranking and battery test groups repeat the calc, list, query, remove and current
 * pattern of the record endpoints.
 */
package com.dc.wifi.charger.retrofit;

import com.dc.wifi.charger.mvp.model.BatteryTestBean;
import com.dc.wifi.charger.mvp.model.ChargerInfo;
import com.dc.wifi.charger.mvp.model.ChargingTestBean;
import com.dc.wifi.charger.mvp.model.CrankTestBean;
import com.dc.wifi.charger.mvp.model.FtpBean;
import com.dc.wifi.charger.mvp.model.HistoryBean;
import com.dc.wifi.charger.mvp.model.HttpResponse;
import com.dc.wifi.charger.mvp.model.MonthBean;
import com.dc.wifi.charger.mvp.model.UpgradeBean;
import com.dc.wifi.charger.mvp.model.UserInfo;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface ApiStores {

    /**
     * Carries no parameters of its own, so the only query values sent are those an interceptor
     * adds, such as lang, osType and ssid in RetrofitFactory.
     */
    @GET("device/list")
    Observable<HttpResponse<List<ChargerInfo>>> deviceList();

    /**
     * Email, auth code and token go into the query string of a POST, so they are part of the URL;
     * RetrofitFactory's logger strips the query before printing for this reason.
     */
    @POST("emailLogin")
    Observable<HttpResponse<UserInfo>> emailLogin(@Query("email") String email, @Query("authCode") String authCode, @Query("imei") String imei, @Query("token") String token);

    /**
     * Shares the deviceInterface path with checkMac and checkLog, so the method value alone
     * selects the server action; the raw HttpResponse gives callers no typed payload.
     */
    @POST("deviceInterface")
    Observable<HttpResponse> uploadMacInfo(@Query("method") String method, @Query("mac") String mac, @Query("appVm") String appVm, @Query("osVersion") String osVersion, @Query("appVersion") String appVersion, @Query("firmwareVersion") String firmwareVersion, @Query("typeCode") String typeCode, @Query("phoneModel") String phoneModel, @Query("longitude") String longitude, @Query("latitude") String latitude, @Query("address") String address, @Query("typePrefix") String typePrefix);

    @POST("deviceInterface")
    Observable<HttpResponse> checkMac(@Query("mac") String mac, @Query("method") String method, @Query("typeCode") String typeCode);

    @POST("versionInterface")
    Observable<HttpResponse<UpgradeBean>> checkUpgrade(@Query("mac") String mac, @Query("vflag") Character vflag, @Query("vm") String vm, @Query("method") String method, @Query("ptype") String ptype);

    @POST("deviceInterface")
    Observable<HttpResponse<FtpBean>> checkLog(@Query("mac") String mac, @Query("method") String method, @Query("typeCode") String typeCode);

    /**
     * All third-party sign-in values, including idToken and tokenSecret, are sent as URL query
     * parameters.
     */
    @POST("signInThird")
    Observable<HttpResponse<UserInfo>> signInThird(@Query("userKey") String userKey, @Query("idToken") String idToken, @Query("grantType") String grantType, @Query("tokenSecret") String tokenSecret, @Query("name") String name, @Query("token") String token);

    @Multipart
    @POST("reportInterface")
    Observable<HttpResponse> feedback(@Part("method") RequestBody method, @Part("content") RequestBody content, @Part("appVm") RequestBody appVm, @Part("osType") RequestBody osType, @Part("osVm") RequestBody osVm, @Part("email") RequestBody email, @Part("tel") RequestBody tel, @Part("typeCode") RequestBody typeCode, @Part("mac") RequestBody mac, @Part("allMac") RequestBody allMac, @Part List<MultipartBody.Part> file1);

    @GET("logout")
    Observable<HttpResponse> logout();

    @GET("user/destroy")
    Observable<HttpResponse> destroyUser();

    @POST("device/query")
    Observable<HttpResponse<ChargerInfo>> deviceQuery(
            @Query("serialNo") String serialNo
    );

    /**
     * Each map entry becomes one query parameter; Retrofit throws IllegalArgumentException if any
     * key or value is null.
     */
    @POST("device/replace")
    Observable<HttpResponse> deviceReplace(@QueryMap Map<String, String> map);

    @POST("device/remove")
    Observable<HttpResponse> deviceRemove(
            @Query("serialNo") String serialNo
    );

    @POST("sendLoginAuthCodeMail")
    Observable<HttpResponse> sendLoginAuthCodeMail(
            @Query("email") String email,
            @Query("imei") String imei
    );

    /**
     * The timestamps are sent as plain decimal long values.
     */
    @POST("record/list")
    Observable<HttpResponse<List<HistoryBean>>> getChargerHistoryList(
            @Query("serialNo") String serialNo,
            @Query("startTimestamp") long startTimestamp,
            @Query("endTimestamp") long endTimestamp
    );

    /**
     * Single charge records are addressed by chargingId, not by serial number.
     */
    @POST("record/query")
    Observable<HttpResponse<HistoryBean>> getChargerHistory(
            @Query("chargingId") String chargingId
    );

    @POST("record/remove")
    Observable<HttpResponse> removeChargerHistory(
            @Query("chargingId") String chargingId
    );

    @POST("record/current")
    Observable<HttpResponse<HistoryBean>> getLastCharger(
            @Query("serialNo") String serialNo
    );

    /**
     * The year goes as a String, so its format is up to the caller.
     */
    @POST("record/calc")
    Observable<HttpResponse<List<MonthBean>>> calculate(
            @Query("serialNo") String serialNo,
            @Query("recordYear") String recordYear
    );

    /**
     * The three test calc calls mirror record/calc but name the year parameter testYear instead of
     * recordYear.
     */
    @POST("chargingTest/calc")
    Observable<HttpResponse<List<MonthBean>>> calculateChargingTest(
            @Query("serialNo") String serialNo,
            @Query("testYear") String testYear
    );

    @POST("crankingTest/calc")
    Observable<HttpResponse<List<MonthBean>>> calculateCrankTest(
            @Query("serialNo") String serialNo,
            @Query("testYear") String testYear
    );

    @POST("batteryTest/calc")
    Observable<HttpResponse<List<MonthBean>>> calculateBatteryTest(
            @Query("serialNo") String serialNo,
            @Query("testYear") String testYear
    );

    /**
     * The three test list calls take the same serialNo and timestamp range as record/list and
     * differ only in path and element type.
     */
    @POST("chargingTest/list")
    Observable<HttpResponse<List<ChargingTestBean>>> getChargingTestHistoryList(
            @Query("serialNo") String serialNo,
            @Query("startTimestamp") long startTimestamp,
            @Query("endTimestamp") long endTimestamp
    );

    @POST("crankingTest/list")
    Observable<HttpResponse<List<CrankTestBean>>> getCrankTestHistoryList(
            @Query("serialNo") String serialNo,
            @Query("startTimestamp") long startTimestamp,
            @Query("endTimestamp") long endTimestamp
    );

    @POST("batteryTest/list")
    Observable<HttpResponse<List<BatteryTestBean>>> getBatteryTestHistoryList(
            @Query("serialNo") String serialNo,
            @Query("startTimestamp") long startTimestamp,
            @Query("endTimestamp") long endTimestamp
    );

    /**
     * Test items are addressed by testId in query, remove and nothing else, while lookups by
     * device use serialNo.
     */
    @POST("chargingTest/query")
    Observable<HttpResponse<ChargingTestBean>> getChargingTestBean(
            @Query("testId") String testId
    );

    @POST("crankingTest/query")
    Observable<HttpResponse<CrankTestBean>> getCrankTestBean(
            @Query("testId") String testId
    );

    @POST("batteryTest/query")
    Observable<HttpResponse<BatteryTestBean>> getBatteryTestBean(
            @Query("testId") String testId
    );

    @POST("chargingTest/remove")
    Observable<HttpResponse> removeChargingTest(
            @Query("testId") String testId
    );

    @POST("crankingTest/remove")
    Observable<HttpResponse> removeCrankTest(
            @Query("testId") String testId
    );

    @POST("batteryTest/remove")
    Observable<HttpResponse> removeBatteryTest(
            @Query("testId") String testId
    );

    /**
     * The current calls return a single item per serial number rather than a list.
     */
    @POST("chargingTest/current")
    Observable<HttpResponse<ChargingTestBean>> getLastChargingTestBean(
            @Query("serialNo") String serialNo
    );

    @POST("crankingTest/current")
    Observable<HttpResponse<CrankTestBean>> getLastCrankTestBean(
            @Query("serialNo") String serialNo
    );

    @POST("batteryTest/current")
    Observable<HttpResponse<BatteryTestBean>> getLastBatteryTestBean(
            @Query("serialNo") String serialNo
    );
}
