/*
 * Feeds the test-history screen with the last used charger's info and yearly per-month lists for
 * four kinds of records. getChargerInfo reads the charger saved under the "last_mac" preference on
 * an IO thread and delivers it, or null, on the main thread. The four calculate methods differ
 * only in which apiStores endpoint they call. Each strips colons from the mac, sends the year from
 * TimeUtils.getYyyy, and on success passes the untyped list to the same getMonthList. The view
 * therefore cannot tell which query answered, and when two requests overlap, whichever finishes
 * last is shown.
 */
package com.dc.wifi.charger.mvp.view.history.presenter;

import com.blankj.utilcode.util.SPUtils;
import com.dc.wifi.charger.mvp.base.BaseObserver;
import com.dc.wifi.charger.mvp.base.BasePresenter;
import com.dc.wifi.charger.mvp.db.ChargerInfoDao;
import com.dc.wifi.charger.mvp.model.ChargerInfo;
import com.dc.wifi.charger.mvp.model.HttpResponse;
import com.dc.wifi.charger.mvp.view.history.interf.ITestHistory;
import com.dc.wifi.charger.util.TimeUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class TestHistoryPresenter extends BasePresenter<ITestHistory> {
    public TestHistoryPresenter(ITestHistory iView) {
        super(iView);
    }

    public void getChargerInfo() {
        compositeDisposable.add(Observable.<ChargerInfo>create(e -> {
            ChargerInfo chargerInfo = ChargerInfoDao.getInstance().getChargerInfoInfo(SPUtils.getInstance().getString("last_mac"));
            if (chargerInfo != null) {
                e.onNext(chargerInfo);
            } else {
                // A missing charger is turned into a bare Throwable, which the error consumer
                // reports as getChargerInfo(null).
                e.onError(new Throwable());
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(chargerInfo -> {
                    mView.getChargerInfo(chargerInfo);
                }, throwable -> mView.getChargerInfo(null)));
    }

    public void calculateCharge(String mac, long time) {
        // This sends the same request as HistoryPresenter.calculate for the charge totals.
        addNetworkObservable(apiStores.calculate(mac.replaceAll(":", ""), TimeUtils.getYyyy(time)),
                new BaseObserver(null) {

                    @Override
                    public void onResponseSuccess(HttpResponse httpResponse) {
                        // When the response is not a success, getMonthList is not called, so the
                        // view keeps whatever list it showed before.
                        if (httpResponse.isSuccess()) {
                            List monthBeans = (List) httpResponse.getData();
                            TestHistoryPresenter.this.mView.getMonthList(monthBeans);
                        }
                    }
                });
    }

    public void calculateBatteryTest(String mac, long time) {
        // Only the endpoint differs from calculateCharge. The result goes to the same view method.
        addNetworkObservable(apiStores.calculateBatteryTest(mac.replaceAll(":", ""), TimeUtils.getYyyy(time)),
                new BaseObserver(null) {

                    @Override
                    public void onResponseSuccess(HttpResponse httpResponse) {
                        if (httpResponse.isSuccess()) {
                            List monthBeans = (List) httpResponse.getData();
                            TestHistoryPresenter.this.mView.getMonthList(monthBeans);
                        }
                    }
                });
    }

    public void calculateCrankTest(String mac, long time) {
        // Only the endpoint differs, this time for crank tests. The result still goes to
        // getMonthList.
        addNetworkObservable(apiStores.calculateCrankTest(mac.replaceAll(":", ""), TimeUtils.getYyyy(time)),
                new BaseObserver(null) {

                    @Override
                    public void onResponseSuccess(HttpResponse httpResponse) {
                        if (httpResponse.isSuccess()) {
                            List monthBeans = (List) httpResponse.getData();
                            TestHistoryPresenter.this.mView.getMonthList(monthBeans);
                        }
                    }
                });
    }

    public void calculateChargingTest(String mac, long time) {
        // Only the endpoint differs, this time for charging tests. The result is shown like the
        // others.
        addNetworkObservable(apiStores.calculateChargingTest(mac.replaceAll(":", ""), TimeUtils.getYyyy(time)),
                new BaseObserver(null) {

                    @Override
                    public void onResponseSuccess(HttpResponse httpResponse) {
                        if (httpResponse.isSuccess()) {
                            List monthBeans = (List) httpResponse.getData();
                            TestHistoryPresenter.this.mView.getMonthList(monthBeans);
                        }
                    }
                });
    }
}
