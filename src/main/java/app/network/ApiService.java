/*
 * Declares the charger app's HTTP endpoints as a Retrofit interface, each method naming a path
 * relative to the Retrofit instance's base URL and returning an RxJava Observable of HttpResponse
 * filled by Gson. Account calls sit beside device-binding calls and four record families: charging
 * history, charging tests, battery tests and cranking tests. Each family offers current, query,
 * remove, list and calc; list takes a serial number plus start and end timestamps as longs, calc
 * takes a year string and returns MonthBean totals. Instances built from RetrofitClient also gain
 * lang, osType and ssid query parameters.
 */
package app.network;

import com.dc.wifi.charger.mvp.model.BatteryTestBean;
import com.dc.wifi.charger.mvp.model.ChargerInfo;
import com.dc.wifi.charger.mvp.model.ChargingTestBean;
import com.dc.wifi.charger.mvp.model.CrankTestBean;
import com.dc.wifi.charger.mvp.model.HistoryBean;
import com.dc.wifi.charger.mvp.model.HttpResponse;
import com.dc.wifi.charger.mvp.model.MonthBean;
import com.dc.wifi.charger.mvp.model.UserInfo;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Except for uploadReport, whose text fields and files travel as multipart parts, every argument
 * is a Query or QueryMap value, so even the POST calls carry their data in the URL query string
 * rather than in a request body. Endpoints typed as bare HttpResponse, such as logout and the
 * remove calls, declare no payload type.
 */
public interface ApiService {
    /**
     * Multipart request: every text field is sent as its own RequestBody part, and the file parts are
     * added unnamed from the list.
     */
    @Multipart
    @POST("reportInterface")
    Observable<HttpResponse> uploadReport(
            @Part("method") RequestBody method,
            @Part("reportType") RequestBody reportType,     // 问题反馈分类
            @Part("appVm") RequestBody appVm,               // 当前应用版本号
            @Part("osType") RequestBody osType,             // 手机系统类型
            @Part("osVm") RequestBody osVm,                 // 手机系统版本
            @Part("content") RequestBody content,           // 问题描述
            @Part("email") RequestBody email,               // 邮箱
            @Part("typeCode") RequestBody typeCode,         // 充电器类型码
            @Part("mac") RequestBody mac,                   // 充电器 MAC 地址
            @Part("allMac") RequestBody allMac,             // 所有充电器的 MAC 地址
            @Part List<MultipartBody.Part> files               // 文件
    );

    /**
     * 邮箱登录获取验证码
     * 
     */
    @POST("sendLoginAuthCodeMail")
    Observable<HttpResponse> sendLoginAuthCode(
            @Query("email") String email,
            @Query("imei") String imei
    );

    /**
     * 邮箱登录
     */
    @POST("emailLogin")
    Observable<HttpResponse<UserInfo>> loginByEmail(
            @Query("email") String email,
            @Query("authCode") String authCode,
            @Query("imei") String imei,
            @Query("token") String token
    );

    /**
     * 第三方登录
     */
    @POST("signInThird")
    Observable<HttpResponse<UserInfo>> signInThirdParty(
                                    @Query("userKey")String userKey,
                                    @Query("idToken")String idToken,
                                    @Query("grantType")String grantType,
                                    @Query("tokenSecret")String tokenSecret,
                                    @Query("name")String name,
                                    @Query("token")String token
    );

    /**
     * 退出登录
     */
    @GET("logout")
    Observable<HttpResponse> logout();

    /**
     * 获取充电器列表
     */
    @GET("device/list")
    Observable<HttpResponse<List<ChargerInfo>>> getDeviceList();

    /**
     * 删除绑定设备
     */
    @POST("device/remove")
    Observable<HttpResponse> removeDevice(
            @Query("serialNo") String serialNo
    );

    /**
     * 查询绑定设备
     */
    @POST("device/query")
    Observable<HttpResponse<ChargerInfo>> getDevice(
            @Query("serialNo") String serialNo
    );

    /**
     * 替换绑定设备
     */
    @POST("device/replace")
    Observable<HttpResponse> replaceDevice(
            @QueryMap HashMap<String,String> params
    );

    /**
     * 设备信息接口
     */
    @POST("deviceInterface")
    Observable<HttpResponse> sendDeviceInfo(
            @Query("method") String method,
            @Query("mac") String mac,
            @Query("appVm") String appVm,
            @Query("osVersion") String osVersion,
            @Query("appVersion") String appVersion,
            @Query("firmwareVersion") String firmwareVersion,
            @Query("typeCode") String typeCode,
            @Query("phoneModel") String phoneModel,
            @Query("longitude") String longitude,
            @Query("latitude") String latitude,
            @Query("address") String address,
            @Query("typePrefix") String typePrefix
    );

    /**
     * 获取当前充电记录
     */
    @POST("record/current")
    Observable<HttpResponse<HistoryBean>> getCurrentRecord(
            @Query("serialNo") String serialNo
    );

    /**
     * 获取历史某一次充电记录数据
     */
    @POST("record/query")
    Observable<HttpResponse<HistoryBean>> getRecord(
            @Query("chargingId") String chargingId
    );

    /**
     * 拉取常规充电列表（历史充电记录）
     */
    @POST("record/list")
    Observable<HttpResponse<List<HistoryBean>>> listRecords(
            @Query("serialNo") String serialNo,
            @Query("startTimestamp") long startTimestamp,
            @Query("endTimestamp") long endTimestamp
    );

    /**
     * 删除历史充电记录
     */
    @POST("record/remove")
    Observable<HttpResponse> removeRecord(
            @Query("chargingId") String chargingId
    );

    /**
     * 月度统计历史充电记录
     */
    @POST("record/calc")
    Observable<HttpResponse<List<MonthBean>>> getRecordMonthlyStats(
            @Query("serialNo") String serialNo,
            @Query("recordYear") String recordYear
    );

    /**
     * 获取当前充电测试
     */
    @POST("chargingTest/current")
    Observable<HttpResponse<ChargingTestBean>> getCurrentChargingTest(
            @Query("serialNo") String serialNo
    );

    /*
     * 查询某一次充电测试数据
     */
    @POST("chargingTest/query")
    Observable<HttpResponse<ChargingTestBean>> getChargingTest(
            @Query("testId") String testId
    );

    /**
     * 清除某一次充电测试
     */
    @POST("chargingTest/remove")
    Observable<HttpResponse> removeChargingTest(
            @Query("testId") String testId
    );

    /**
     * 拉取充电测试列表(充电测试记录)
     */
    @POST("chargingTest/list")
    Observable<HttpResponse<List<ChargingTestBean>>> listChargingTests(
            @Query("serialNo") String serialNo,
            @Query("startTimestamp") long startTimestamp,
            @Query("endTimestamp") long endTimestamp
    );

    /**
     * 月度统计充电测试记录
     */
    @POST("chargingTest/calc")
    Observable<HttpResponse<List<MonthBean>>> getChargingMonthlyStats(
            @Query("serialNo") String serialNo,
            @Query("testYear") String testYear
    );

    /**
     * 获取当前电瓶测试
     */
    @POST("batteryTest/current")
    Observable<HttpResponse<BatteryTestBean>> getCurrentBatteryTest(
            @Query("serialNo") String serialNo
    );

    /**
     * 查询某一次电瓶测试测试
     */
    @POST("batteryTest/query")
    Observable<HttpResponse<BatteryTestBean>> getBatteryTest(
            @Query("testId") String testId
    );

    /**
     * 删除电瓶测试
     */
    @POST("batteryTest/remove")
    Observable<HttpResponse> removeBatteryTest(
            @Query("testId") String testId
    );

    /**
     * 拉取电瓶测试记录列表
     */
    @POST("batteryTest/list")
    Observable<HttpResponse<List<BatteryTestBean>>> listBatteryTests(
            @Query("serialNo") String serialNo,
            @Query("startTimestamp") long startTimestamp,
            @Query("endTimestamp") long endTimestamp
    );

    /**
     * 月度统计电瓶测试纪录
     */
    @POST("batteryTest/calc")
    Observable<HttpResponse<List<MonthBean>>> getBatteryMonthlyStats(
            @Query("serialNo") String serialNo,
            @Query("testYear") String testYear
    );

    /**
     * 获取当前带载启动测试
     */
    @POST("crankingTest/current")
    Observable<HttpResponse<CrankTestBean>> getCurrentCrankingTest(
            @Query("serialNo") String serialNo
    );

    /**
     * 查询某一次带载启动测试
     */
    @POST("crankingTest/query")
    Observable<HttpResponse<CrankTestBean>> getCrankingTest(
            @Query("testId") String testId
    );

    /**
     * 清除某一次带载启动测试
     */
    @POST("crankingTest/remove")
    Observable<HttpResponse> removeCrankingTest(
            @Query("testId") String testId
    );

    /**
     * 拉取带载启动列表
     */
    @POST("crankingTest/list")
    Observable<HttpResponse<List<CrankTestBean>>> listCrankingTests(
            @Query("serialNo") String serialNo,
            @Query("startTimestamp") long startTimestamp,
            @Query("endTimestamp") long endTimestamp
    );

    /**
     * 月度统计带载启动测试记录
     */
    @POST("crankingTest/calc")
    Observable<HttpResponse<List<MonthBean>>> getCrankingMonthlyStats(
            @Query("serialNo") String serialNo,
            @Query("testYear") String testYear
    );
}
