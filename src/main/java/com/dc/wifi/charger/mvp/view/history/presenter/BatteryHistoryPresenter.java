/*
 * Loads one month of battery tests for a device, first from the local BatteryTestHistoryDao store
 * and then from the server. A successful server list is written into the store with replaceAll and
 * the month is then read again locally. The second list the view receives is therefore the stored
 * one, not the raw server list. The view should expect two deliveries for each request.
 */
package com.dc.wifi.charger.mvp.view.history.presenter;

import com.dc.wifi.charger.mvp.base.BaseObserver;
import com.dc.wifi.charger.mvp.base.BasePresenter;
import com.dc.wifi.charger.mvp.db.BatteryTestHistoryDao;
import com.dc.wifi.charger.mvp.model.BatteryTestBean;
import com.dc.wifi.charger.mvp.model.HttpResponse;
import com.dc.wifi.charger.mvp.view.history.interf.IBatteryHistory;
import com.dc.wifi.charger.util.TimeUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;
import java.util.List;

public class BatteryHistoryPresenter extends BasePresenter<IBatteryHistory> {
    public BatteryHistoryPresenter(IBatteryHistory iView) {
        super(iView);
    }

    /**
     * Filters by the serial number exactly as passed, colons included, and by a month key built
     * from the calendar's time. A null list reaches the view as getBatteryTestList(null).
     */
    private void getBatteryTestListLocal(String serialNumber, Calendar calendar) {
        compositeDisposable.add(Observable.create(new ObservableOnSubscribe<List<BatteryTestBean>>() {
            @Override
            public void subscribe(ObservableEmitter<List<BatteryTestBean>> emitter) throws Exception {
                List<BatteryTestBean> list = BatteryTestHistoryDao.getInstance().getBatteryTestList(serialNumber, TimeUtils.getyyyyMMTimeForCN(calendar.getTimeInMillis()));
                if (list != null) {
                    emitter.onNext(list);
                } else {
                    emitter.onError(new Throwable());
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(beanList -> mView.getBatteryTestList(beanList), throwable -> mView.getBatteryTestList(null)));
    }

    public void getBatteryTestList(String serialNumber, Calendar calendar) {
        getBatteryTestList(serialNumber, calendar, false);
    }

    public void getBatteryTestList(final String serialNumber, final Calendar calendar, boolean isRefresh) {
        getBatteryTestListLocal(serialNumber, calendar);
        // The window starts at the calendar's instant in seconds and spans the whole month. For a
        // 30-day month endSeconds is startSeconds plus 30 × 86400 = 2,592,000.
        long startSeconds = calendar.getTime().getTime() / 1000;
        long endSeconds = startSeconds + calendar.getActualMaximum(Calendar.DAY_OF_MONTH) * 24 * 60 * 60;
        // The server gets the serial with every colon removed, so AA:BB:CC becomes AABBCC, while
        // the local query keeps the colons. The isRefresh flag is handed to BaseObserver.
        addNetworkObservable(apiStores.getBatteryTestHistoryList(serialNumber.replaceAll(":", ""), startSeconds, endSeconds), new BaseObserver(mView, isRefresh) {
            @Override
            public void onResponseSuccess(HttpResponse entity) {
                if (entity.isSuccess()) {
                    List<BatteryTestBean> beanList = (List<BatteryTestBean>) entity.getData();
                    BatteryTestHistoryDao.getInstance().replaceAll(beanList);
                    // Re-reading instead of showing beanList directly lets the month filter and
                    // stored order of the local query apply to the new data.
                    getBatteryTestListLocal(serialNumber, calendar);
                }
            }
        });
    }
}
