/*
 * Drives a charger screen with a day's chart data, the last used charger's details and a month of
 * history records. fetchChargerHistory shows stored history first, then refreshes it from the
 * server with the view attached to the observer. fetchChargerRange only refreshes, with no view on
 * the observer. Both pass a successful reply to replaceAll and reload by mac and month, so the
 * view gets records from the database.
 */
package app.presenter;

import com.blankj.utilcode.util.SPUtils;
import com.dc.wifi.charger.mvp.model.ChargerInfo;
import com.dc.wifi.charger.mvp.model.HistoryBean;
import com.dc.wifi.charger.mvp.model.HttpResponse;

import contract.ChargerView;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;
import java.util.List;

import base.BaseObserver;
import base.BasePresenter;

import app.charger.db.ChargerInfoDao;
import app.charger.db.HistoryDao;

import util.TimeUtils;

public class ChargerPresenter extends BasePresenter<ChargerView> {

    public ChargerPresenter(ChargerView view) {
        super(view);
    }

    public void fetchChargerData(String mac, long timeMillis) {
        // Chart data comes from the current data endpoint; a reply that is not a success shows
        // nothing.
        subscribe(api.getCurrentData(mac.replaceAll(":", ""), TimeUtils.formatDate(timeMillis)), new BaseObserver(null) {//NOSONAR
            @Override
            public void onResponse(HttpResponse response) {
                if (response.isSuccess()) {
                    List data = (List) response.getData();
                    view.showChartData(data);
                }
            }
        });
    }

    public void fetchChargerDataByDay(String mac, Calendar calendar) {
        // Only the calendar's millisecond time is used, so its time of day is passed through
        // unchanged.
        fetchChargerData(mac, calendar.getTimeInMillis());
    }

    public void loadLastChargerAsync() {
        disposables.add(Observable.create((ObservableOnSubscribe<ChargerInfo>) emitter -> {
            // A missing record or a failing query reaches onChargerError, which shows null.
            ChargerInfo chargerInfoBean = ChargerInfoDao.getInstance().getByMac(SPUtils.getInstance().getString("last_mac"));
            if (chargerInfoBean != null) {
                emitter.onNext(chargerInfoBean);
            } else {
                emitter.onError(new Throwable());
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onChargerLoaded, this::onChargerError));
    }

    public void fetchChargerHistory(String mac, Calendar calendar) {
        loadHistoryListAsync(mac, calendar);
        long startTime = calendar.getTime().getTime() / 1000;
        // The window is in epoch seconds; a 31-day month gives startTime + 2,678,399. It matches
        // the calendar month only when calendar is set to the month's start.
        long endTime = startTime + calendar.getActualMaximum(Calendar.DAY_OF_MONTH) * 24L * 60L * 60L - 1;
        String newMac = mac.replaceAll(":", "");
        subscribe(api.getHistoryList(newMac, startTime, endTime), new BaseObserver(view) {
            @Override
            public void onResponse(HttpResponse response) {
                if (response.isSuccess()) {
                    List<HistoryBean> data = (List<HistoryBean>) response.getData();
                    HistoryDao.getInstance().replaceAll(data);
                    loadHistoryListAsync(mac, calendar);
                }
            }
        });
    }

    public final void loadHistoryListAsync(String mac, Calendar calendar) {
        disposables.add(Observable.create((ObservableOnSubscribe<List<HistoryBean>>) emitter -> {
            //查询数据库
            List<HistoryBean> historyBeans = HistoryDao.getInstance().queryByMacAndTime(mac, TimeUtils.formatMonth(calendar.getTimeInMillis()));
            if (historyBeans != null) {
                emitter.onNext(historyBeans);
            } else {
                // A null list or a query exception goes to onHistoryError, so the view receives
                // null instead of an empty list.
                emitter.onError(new Throwable());
            }

        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onHistoryLoaded, this::onHistoryError));
    }

    private void onHistoryLoaded(List<HistoryBean> historyListBeans) throws Exception {
        view.showHistoryList(historyListBeans);
    }

    private void onHistoryError(Throwable throwable) throws Exception {
        view.showHistoryList(null);
    }

    public void fetchChargerRange(String mac, Calendar calendar) {

        long startTime = calendar.getTime().getTime() / 1000;

        long endTime = startTime + calendar.getActualMaximum(Calendar.DAY_OF_MONTH) * 24L * 60L * 60L - 1;

        String newMac = mac.replaceAll(":", "");

        // Unlike fetchChargerHistory, nothing is shown before the reply, so the view sees no
        // records until the request succeeds.
        subscribe(api.getHistoryList(newMac, startTime, endTime), new BaseObserver(null) {//NOSONAR
            @Override
            public void onResponse(HttpResponse response) {
                if (response.isSuccess()) {
                    List<HistoryBean> data = (List<HistoryBean>) response.getData();
                    HistoryDao.getInstance().replaceAll(data);
                    loadHistoryListAsync(mac, calendar);
                }
            }
        });
    }

    private void onChargerLoaded(ChargerInfo chargerInfoBean) throws Exception {
        view.showChargerInfo(chargerInfoBean);
    }

    private void onChargerError(Throwable throwable) throws Exception {
        view.showChargerInfo(null);
    }
}
