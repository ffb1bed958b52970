/*
 * Shows one month of charger history records for a device. The records come from the local
 * HistoryDao store and are then refreshed from the server. The local read runs first, so the view
 * gets cached records at once. A successful server response replaces the stored records with
 * replaceAll and triggers a second local read. The view therefore receives the month's list up to
 * twice, and null if a local read yields no list.
 */
package com.dc.wifi.charger.mvp.view.history.presenter;

import com.dc.wifi.charger.mvp.base.BaseObserver;
import com.dc.wifi.charger.mvp.base.BasePresenter;
import com.dc.wifi.charger.mvp.db.HistoryDao;
import com.dc.wifi.charger.mvp.model.HistoryBean;
import com.dc.wifi.charger.mvp.model.HttpResponse;
import com.dc.wifi.charger.mvp.view.history.interf.IChargerHistory;
import com.dc.wifi.charger.util.TimeUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;
import java.util.List;

public class ChargerHistoryPresenter extends BasePresenter<IChargerHistory> {

    public ChargerHistoryPresenter(IChargerHistory iView) {
        super(iView);
    }

    /**
     * Runs the DAO query on the io scheduler and hands the result to the view on the main thread.
     * A null list is raised as an error that becomes getHistoryList(null).
     */
    private void getHistoryListLocal(final String serialNumber, Calendar calendar) {
        compositeDisposable.add(Observable.create(new ObservableOnSubscribe<List<HistoryBean>>() {
            @Override
            public void subscribe(ObservableEmitter<List<HistoryBean>> emitter) throws Exception {
                List<HistoryBean> list = HistoryDao.getInstance().getHistoryList(serialNumber, TimeUtils.getyyyyMMTimeForCN(calendar.getTimeInMillis()));
                if (list != null) {
                    emitter.onNext(list);
                } else {
                    emitter.onError(new Throwable());
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(beanList -> mView.getHistoryList(beanList), throwable -> mView.getHistoryList(null)));
    }

    /**
     * Convenience form that treats the call as not a refresh.
     */
    public void getHistoryList(String serialNumber, Calendar calendar) {
        getHistoryList(serialNumber, calendar, false);
    }

    public void getHistoryList(final String serialNumber, final Calendar calendar, boolean isRefresh) {
        getHistoryListLocal(serialNumber, calendar);
        // The seconds range covers the calendar's month from its current instant. In a 31-day
        // month the end is 31 × 86400 = 2,678,400 seconds after the start.
        long startSeconds = calendar.getTime().getTime() / 1000;
        long endSeconds = startSeconds + calendar.getActualMaximum(Calendar.DAY_OF_MONTH) * 24 * 60 * 60;
        // Colons are stripped only for the server call, so AA:BB:CC is sent as AABBCC while the
        // DAO is queried with the original string.
        addNetworkObservable(apiStores.getChargerHistoryList(serialNumber.replaceAll(":", ""), startSeconds, endSeconds), new BaseObserver(mView, isRefresh) {
            @Override
            public void onResponseSuccess(HttpResponse entity) {
                if (entity.isSuccess()) {
                    List<HistoryBean> historyBeans = (List<HistoryBean>) entity.getData();
                    HistoryDao.getInstance().replaceAll(historyBeans);
                    // The view is updated from the store rather than from historyBeans, so it sees
                    // the same month-filtered list as an offline load.
                    getHistoryListLocal(serialNumber, calendar);
                }
            }
        });
    }
}
