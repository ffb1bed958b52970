/*
 * Shows a month of charging history for a charger, plus yearly per-month totals and the last used
 * charger's info. getHistoryList first reads the month from HistoryDao and shows it. It then
 * requests the same month from the server, replaces the stored rows with the result and reads
 * locally again, so the view's getHistoryList fires twice after a successful fetch. refresh runs
 * only the network half. All local reads run on an IO thread and deliver on the main thread, and
 * every subscription goes into compositeDisposable.
 */
package com.dc.wifi.charger.mvp.view.history.presenter;

import com.blankj.utilcode.util.SPUtils;
import com.dc.wifi.charger.mvp.base.BaseObserver;
import com.dc.wifi.charger.mvp.base.BasePresenter;
import com.dc.wifi.charger.mvp.db.ChargerInfoDao;
import com.dc.wifi.charger.mvp.db.HistoryDao;
import com.dc.wifi.charger.mvp.model.ChargerInfo;
import com.dc.wifi.charger.mvp.model.HistoryBean;
import com.dc.wifi.charger.mvp.model.HttpResponse;
import com.dc.wifi.charger.mvp.view.history.interf.IHistory;
import com.dc.wifi.charger.util.TimeUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;
import java.util.List;

public class HistoryPresenter extends BasePresenter<IHistory> {
    public HistoryPresenter(IHistory iView) {
        super(iView);
    }

    private void getHistoryListLocal(String mac, Calendar c) {
        compositeDisposable.add(Observable.<List<HistoryBean>>create(e -> {
            // Rows are picked by mac and a year-month string that TimeUtils derives from the
            // calendar's millisecond time.
            List<HistoryBean> historyList = HistoryDao.getInstance().getHistoryList(mac, TimeUtils.getyyyyMMTimeForCN(c.getTimeInMillis()));
            if (historyList != null) {
                e.onNext(historyList);
            } else {
                // A null list becomes a bare Throwable. The error consumer reports it to the view
                // as getHistoryList(null).
                e.onError(new Throwable());
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(historyList -> mView.getHistoryList(historyList)
                        , throwable -> mView.getHistoryList(null)));
    }

    public void getHistoryList(String mac, Calendar c) {
        getHistoryListLocal(mac, c);
        // The window starts at the calendar's own instant in seconds and is not moved to the start
        // of the month here, so the caller sets that.
        long time = c.getTime().getTime() / 1000;
        // The window spans as many days as the calendar's month has. For a 30-day month, end =
        // time + 30*24*60*60 = time + 2,592,000 seconds. The final 60L makes the last
        // multiplication long.
        long end = time + c.getActualMaximum(Calendar.DAY_OF_MONTH) * 24 * 60 * 60L;

        // Colons are stripped from the mac, so "AA:BB:CC" is sent as "AABBCC".
        addNetworkObservable(apiStores.getChargerHistoryList(mac.replaceAll(":", ""), time, end),
                new BaseObserver(mView) {

                    @Override
                    public void onResponseSuccess(HttpResponse httpResponse) {
                        if (httpResponse.isSuccess()) {
                            List<HistoryBean> historyBeans = (List<HistoryBean>) httpResponse.getData();
                            HistoryDao.getInstance().replaceAll(historyBeans);
                            // The view is refreshed from the DAO, not from the raw response, so it
                            // always shows what the local query returns after the replace.
                            getHistoryListLocal(mac, c);
                        }
                    }
                });
    }

    /**
     * This matches the network half of getHistoryList, but it passes null instead of the view to
     * BaseObserver and does no first local read.
     */
    public void refresh(String mac, Calendar c) {
        long time = c.getTime().getTime() / 1000;
        long end = time + c.getActualMaximum(Calendar.DAY_OF_MONTH) * 24 * 60 * 60L;

        addNetworkObservable(apiStores.getChargerHistoryList(mac.replaceAll(":", ""), time, end),
                new BaseObserver(null) {

                    @Override
                    public void onResponseSuccess(HttpResponse httpResponse) {
                        if (httpResponse.isSuccess()) {
                            List<HistoryBean> historyBeans = (List<HistoryBean>) httpResponse.getData();
                            HistoryDao.getInstance().replaceAll(historyBeans);
                            getHistoryListLocal(mac, c);
                        }
                    }
                });
    }

    public void getChargerInfo() {
        compositeDisposable.add(Observable.<ChargerInfo>create(e -> {
            // The charger is looked up under the mac saved in preferences under "last_mac". If
            // none is found, getChargerInfo(null) is delivered.
            ChargerInfo chargerInfo = ChargerInfoDao.getInstance().getChargerInfoInfo(SPUtils.getInstance().getString("last_mac"));
            if (chargerInfo != null) {
                e.onNext(chargerInfo);
            } else {
                e.onError(new Throwable());
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(chargerInfo -> {
                    mView.getChargerInfo(chargerInfo);
                }, throwable -> mView.getChargerInfo(null)));
    }

    public void calculate(String mac, Calendar calendar) {
        // This overload only turns the calendar into milliseconds.
        calculate(mac, calendar.getTimeInMillis());
    }

    public void calculate(String mac, long time) {
        // The server is asked for a whole year, taken from the time by TimeUtils.getYyyy. The
        // untyped list goes to the view unchanged, and a response without success triggers no
        // call.
        addNetworkObservable(apiStores.calculate(mac.replaceAll(":", ""), TimeUtils.getYyyy(time)),
                new BaseObserver(null) {

                    @Override
                    public void onResponseSuccess(HttpResponse httpResponse) {
                        if (httpResponse.isSuccess()) {
                            List monthBeans = (List) httpResponse.getData();
                            HistoryPresenter.this.mView.getMonthList(monthBeans);
                        }
                    }
                });
    }
}
