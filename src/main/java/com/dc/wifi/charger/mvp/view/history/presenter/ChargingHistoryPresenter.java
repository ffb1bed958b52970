/*
 * Loads a month of charging tests for a device from ChargingTestHistoryDao, then asks the server
 * for the same month. A successful server list is stored with replaceAll and the month is
 * re-queried locally. The view gets a list on each local read, or null if a read returns none, so
 * it is usually called twice.
 */
package com.dc.wifi.charger.mvp.view.history.presenter;

import com.dc.wifi.charger.mvp.base.BaseObserver;
import com.dc.wifi.charger.mvp.base.BasePresenter;
import com.dc.wifi.charger.mvp.db.ChargingTestHistoryDao;
import com.dc.wifi.charger.mvp.model.ChargingTestBean;
import com.dc.wifi.charger.mvp.model.HttpResponse;
import com.dc.wifi.charger.mvp.view.history.interf.IChargingHistory;
import com.dc.wifi.charger.util.TimeUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;
import java.util.List;

public class ChargingHistoryPresenter extends BasePresenter<IChargingHistory> {
    public ChargingHistoryPresenter(IChargingHistory iView) {
        super(iView);
    }

    /**
     * Queries by the unmodified serial and a month key from the calendar's time. The
     * io-to-main-thread switch keeps the database work off the UI thread.
     */
    private void getChargingTestListLocal(final String serialNumber, Calendar calendar) {
        compositeDisposable.add(Observable.create(new ObservableOnSubscribe<List<ChargingTestBean>>() {
            @Override
            public void subscribe(ObservableEmitter<List<ChargingTestBean>> emitter) throws Exception {
                List<ChargingTestBean> list = ChargingTestHistoryDao.getInstance().getChargingTestList(serialNumber, TimeUtils.getyyyyMMTimeForCN(calendar.getTimeInMillis()));
                if (list != null) {
                    emitter.onNext(list);
                } else {
                    emitter.onError(new Throwable());
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(beanList -> mView.getChargingTestList(beanList),throwable-> mView.getChargingTestList(null)));
    }

    /**
     * Delegates with isRefresh false.
     */
    public void getChargingTestList(String serialNumber, Calendar calendar) {
        getChargingTestList(serialNumber, calendar, false);
    }

    public void getChargingTestList(final String serialNumber, final Calendar calendar, boolean isRefresh) {
        getChargingTestListLocal(serialNumber, calendar);
        // Start is the calendar's instant in whole seconds. End adds the month's day count times
        // 86400, for example 28 × 86400 = 2,419,200 in a 28-day February.
        long startSeconds = calendar.getTime().getTime() / 1000;
        long endSeconds = startSeconds + calendar.getActualMaximum(Calendar.DAY_OF_MONTH) * 24 * 60 * 60;
        // The server call drops all colons from the serial, so AA:BB:CC becomes AABBCC, unlike the
        // local query. isRefresh is passed to BaseObserver.
        addNetworkObservable(apiStores.getChargingTestHistoryList(serialNumber.replaceAll(":", ""), startSeconds, endSeconds), new BaseObserver(mView, isRefresh) {
            @Override
            public void onResponseSuccess(HttpResponse entity) {
                if (entity.isSuccess()) {
                    List<ChargingTestBean> beanList = (List<ChargingTestBean>) entity.getData();
                    ChargingTestHistoryDao.getInstance().replaceAll(beanList);
                    // Reloading from the store means the view sees only tests matching this
                    // month's key, not whatever the server returned.
                    getChargingTestListLocal(serialNumber, calendar);
                }
            }
        });
    }
}
