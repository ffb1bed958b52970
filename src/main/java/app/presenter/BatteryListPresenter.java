/*
 * Shows a device's battery tests for one month, reading the local database first and then the
 * server. requestBatteryTests starts a local load, requests the month's window, hands a successful
 * reply to the DAO's replaceAll and loads again. loadBatteryTestsAsync queries on an IO thread and
 * passes the list, or null, to the view on the main thread.
 */
package app.presenter;

import com.dc.wifi.charger.mvp.model.BatteryTestBean;
import com.dc.wifi.charger.mvp.model.HttpResponse;

import app.charger.db.BatteryTestDao;
import contract.BatteryListView;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;
import java.util.List;

import base.BaseObserver;
import base.BasePresenter;

import util.TimeUtils;

public class BatteryListPresenter extends BasePresenter<BatteryListView> {

    public BatteryListPresenter(BatteryListView view) {
        super(view);
    }

    public void fetchBatteryTests(String mac, Calendar calendar) {
        requestBatteryTests(mac, calendar, false);
    }

    public void requestBatteryTests(final String mac, final Calendar calendar, boolean showDialog) {
        loadBatteryTestsAsync(mac, calendar);
        // The window is in epoch seconds and lasts the month's day count minus one second: for 30
        // days, endTime = startTime + 2,591,999. It matches the calendar month only if calendar is
        // already at the month's first instant.
        long startTime = calendar.getTime().getTime() / 1000;
        long endTime = startTime + calendar.getActualMaximum(Calendar.DAY_OF_MONTH) * 24L * 60L * 60L - 1;
        // The API gets the address without colons (12:34:56 becomes 123456), while the database
        // query keeps the original form.
        String newMac = mac.replaceAll(":", "");
        subscribe(api.getBatteryTests(newMac, startTime, endTime), new BaseObserver(view, showDialog) {
            @Override
            public void onResponse(HttpResponse response) {
                if (response.isSuccess()) {
                    List<BatteryTestBean> data = (List<BatteryTestBean>) response.getData();
                    BatteryTestDao.getInstance().replaceAll(data);
                    // The view gets the records reloaded from the database, filtered by mac and
                    // month, rather than the raw reply.
                    loadBatteryTestsAsync(mac, calendar);
                }
            }
        });
    }

    public final void loadBatteryTestsAsync(final String mac, final Calendar calendar) {
        disposables.add(Observable.create((ObservableOnSubscribe<List<BatteryTestBean>>) emitter -> {
            //查询数据库
            List<BatteryTestBean> batteryTestBeans = BatteryTestDao.getInstance().queryByMacAndTime(mac, TimeUtils.formatMonth(calendar.getTimeInMillis()));
            if (batteryTestBeans != null) {
                emitter.onNext(batteryTestBeans);
            } else {
                // A null list and any exception thrown by the query both end in
                // onBatteryTestsError, which shows null.
                emitter.onError(new Throwable());
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onBatteryTestsLoaded, this::onBatteryTestsError));

    }

    private void onBatteryTestsLoaded(List<BatteryTestBean> batteryTestBeans) throws Exception {
        view.showBatteryTests(batteryTestBeans);
    }

    private void onBatteryTestsError(Throwable throwable) throws Exception {
        view.showBatteryTests(null);
    }
}
