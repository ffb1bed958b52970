/*
 * Lists a device's history records for one month, first from the local database and then from the
 * server. requestHistoryList loads locally and requests the month's window with colons stripped
 * from the address. On success it hands the reply to replaceAll and reloads, so the view normally
 * gets the list twice. After a failed or unsuccessful request, the local result is the last one
 * shown.
 */
package app.presenter;

import com.dc.wifi.charger.mvp.model.HistoryBean;
import com.dc.wifi.charger.mvp.model.HttpResponse;

import contract.HistoryListView;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;
import java.util.List;

import base.BaseObserver;
import base.BasePresenter;

import app.charger.db.HistoryDao;

import util.TimeUtils;

public class HistoryListPresenter extends BasePresenter<HistoryListView> {

    public HistoryListPresenter(HistoryListView view) {
        super(view);
    }

    public void fetchHistoryList(String mac, Calendar calendar) {
        requestHistoryList(mac, calendar, false);
    }

    public void requestHistoryList(final String mac, final Calendar calendar, boolean showDialog) {
        loadHistoryListAsync(mac, calendar);
        long startTime = calendar.getTime().getTime() / 1000;
        // The window is in epoch seconds; a 30-day month ends 2,591,999 seconds after startTime.
        // The caller's calendar must already be at the month's first instant for this to match the
        // month.
        long endTime = startTime + calendar.getActualMaximum(Calendar.DAY_OF_MONTH) * 24L * 60L * 60L - 1;
        String newMac = mac.replaceAll(":", "");
        subscribe(api.getHistoryList(newMac, startTime, endTime), new BaseObserver(view, showDialog) {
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
                // Null lists and query exceptions both end in onHistoryListError, which shows null
                // rather than an empty list.
                emitter.onError(new Throwable());
            }

        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onHistoryListLoaded, this::onHistoryListError));
    }

    private void onHistoryListLoaded(List<HistoryBean> historyListBeans) throws Exception {
        view.showHistoryList(historyListBeans);
    }

    private void onHistoryListError(Throwable throwable) throws Exception {
        view.showHistoryList(null);
    }
}
