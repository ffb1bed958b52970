/*
 * Serves the charger screen with three independent loads. getLastCharger fetches the last charging
 * record by colon-free mac, caches it in LastChargerDao and falls back to that cache on error.
 * getChargerInfo reads the charger matching "last_mac" from the local table on an io thread and
 * delivers null when there is no match. uploadMacInfo sends phone, app and location details
 * through the retrofit1 service. When the location or address step fails, it still uploads, with
 * "0.0" coordinates and an empty address.
 */
package com.dc.wifi.charger.mvp.view.charger.presenter;

import android.location.Location;
import android.os.Build;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.SPUtils;
import com.dc.wifi.charger.app.MyApp;
import com.dc.wifi.charger.mvp.base.BaseObserver;
import com.dc.wifi.charger.mvp.base.BasePresenter;
import com.dc.wifi.charger.mvp.db.ChargerInfoDao;
import com.dc.wifi.charger.mvp.db.LastChargerDao;
import com.dc.wifi.charger.mvp.model.ChargerInfo;
import com.dc.wifi.charger.mvp.model.HistoryBean;
import com.dc.wifi.charger.mvp.model.HttpResponse;
import com.dc.wifi.charger.mvp.view.charger.interf.ICharger;
import com.dc.wifi.charger.retrofit.ApiStores;
import com.dc.wifi.charger.retrofit.RetrofitFactory;
import com.dc.wifi.charger.util.Utils;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ChargerPresenter extends BasePresenter<ICharger> {

    public ChargerPresenter(ICharger iCharger) {
        super(iCharger);
    }

    /**
     * 获得设备最近一次的充电信息
     *
     * @param mac
     */
    public void getLastCharger(final String mac) {

        // The server key is the mac without colons, for example "AA:BB:CC" becomes "AABBCC".
        addNetworkObservable(apiStores.getLastCharger(mac.replaceAll(":", "")), new BaseObserver(null) {
            @Override
            public void onResponseSuccess(HttpResponse data) {
                HistoryBean lastCharger = (HistoryBean) data.getData();
                // The record is cached before the view is updated, so the error path below can
                // serve it on a later failure.
                LastChargerDao.getInstance().replace(lastCharger);
                mView.getLastCharger(lastCharger);
            }

            @Override
            public void onError(Throwable e) {
                // super.onError runs the base handling first. The cache is then queried with the
                // mac exactly as passed in, and whatever the DAO returns goes to the view.
                super.onError(e);
                HistoryBean lastCharger = LastChargerDao.getInstance().getLastCharger(mac);
                mView.getLastCharger(lastCharger);
            }
        });
    }

    /**
     * 获取设备信息
     */
    public void getChargerInfo() {
        compositeDisposable.add(Observable.create((ObservableOnSubscribe<ChargerInfo>) (e) -> {
            ChargerInfo chargerInfo = ChargerInfoDao.getInstance()
                    .getChargerInfoInfo(SPUtils.getInstance().getString("last_mac"));
            // A missing charger is turned into an error, and the error consumer hands the view
            // null, so the view must accept null.
            if (chargerInfo != null)
                e.onNext(chargerInfo);
            else
                e.onError(new Throwable());
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((data) -> {
                    mView.getChargerInfo(data);
                }, (e) -> {
                    mView.getChargerInfo(null);
                }));
    }

    /**
     * 手机信息上传
     */
    public void uploadMacInfo(String mac, String userId) {

        // When offline the method returns at once and sends no upload at all, not even the
        // zero-coordinate fallback.
        if (!NetworkUtils.isConnected()) return;

        compositeDisposable.add(Observable.create((ObservableOnSubscribe<Location>) (e) -> {
            Location location = Utils.getMyLocation();
            // A null location goes to the error branch, which uploads without position data.
            if (location != null) {
                e.onNext(location);
            } else {
                e.onError(new Throwable());
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe((data) -> {
                    double latitude = data.getLatitude();
                    double longitude = data.getLongitude();
                    // Reverse geocoding blocks, so it stays on the io thread.
                    String address = Utils.getAddress(MyApp.getApp(), data.getLatitude(), data.getLongitude());
                    // The upload is registered through addNetworkObservable from inside the
                    // location consumer and uses the retrofit1 instance instead of apiStores.
                    addNetworkObservable(RetrofitFactory.retrofit1()
                                    .create(ApiStores.class)
                                    .uploadMacInfo("uploadMacInfo"
                                            , mac
                                            , AppUtils.getAppVersionCode() + ""
                                            , Build.VERSION.RELEASE + ""
                                            , AppUtils.getAppVersionName()
                                            , "1.0"
                                            , "APP_KEY_PLACEHOLDER"
                                            , Build.BRAND + " " + Build.MODEL
                                            , longitude + ""
                                            , latitude + ""
                                            , address
                                            , userId),
                            new BaseObserver(null) {
                                @Override
                                public void onResponseSuccess(HttpResponse data) {
                                    // Only code 0 is logged. Every other outcome passes silently.
                                    if (data != null && data.getCode() == 0) {
                                        LogUtils.e("----上传设备信息成功 Success ----");
                                    }
                                }

                                // Overriding without calling super stops the base class's
                                // code-error handling from running.
                                @Override
                                public void onResponseCodeError(int code, String message) {
                                }
                            });
                }, (e) -> {
                    // RxJava 2 lambda subscribers send exceptions thrown in the success consumer
                    // to this consumer, so a failing geocode lands here too and still uploads with
                    // zeroed coordinates.
                    addNetworkObservable(RetrofitFactory.retrofit1()
                                    .create(ApiStores.class)
                                    .uploadMacInfo("uploadMacInfo"
                                            , mac
                                            , AppUtils.getAppVersionCode() + ""
                                            , Build.VERSION.RELEASE + ""
                                            , AppUtils.getAppVersionName()
                                            , "1.0"
                                            , "APP_KEY_PLACEHOLDER"
                                            , Build.BRAND + " " + Build.MODEL
                                            , "0.0"
                                            , "0.0"
                                            , ""
                                            , userId),
                            new BaseObserver(null) {
                                @Override
                                public void onResponseSuccess(HttpResponse data) {
                                    if (data != null && data.getCode() == 0) {
                                        LogUtils.e("----上传设备信息成功 Success ----");
                                    }
                                }

                                // This empty override likewise skips the base code-error handling
                                // for the fallback upload.
                                @Override
                                public void onResponseCodeError(int code, String message) {

                                }
                            });
                }));
    }

}
