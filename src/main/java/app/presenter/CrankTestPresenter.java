/*
 * Lists a device's crank tests for one month. requestCrankTests shows what the local database
 * holds, then asks the server for that month. On success it hands the reply to replaceAll and
 * shows the tests again from the database. showDialog goes to BaseObserver, and fetchCrankTests
 * passes false. Local reads run on an IO thread and reach the view on the main thread, with null
 * for a missing result or a failed query.
 */
package app.presenter;

import com.dc.wifi.charger.mvp.model.CrankTestBean;
import com.dc.wifi.charger.mvp.model.HttpResponse;

import app.charger.db.CrankTestHistoryDao;
import contract.CrankTestView;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;
import java.util.List;

import base.BaseObserver;
import base.BasePresenter;

import util.TimeUtils;

public class CrankTestPresenter extends BasePresenter<CrankTestView> {

    public CrankTestPresenter(CrankTestView view) {
        super(view);
    }

    public void fetchCrankTests(String mac, Calendar calendar) {
        requestCrankTests(mac, calendar, false);
    }

    public void requestCrankTests(final String mac, final Calendar calendar, boolean showDialog) {
        loadCrankTestsAsync(mac, calendar);
        long startTime = calendar.getTime().getTime() / 1000;
        // endTime is startTime plus the month's length in seconds, minus one: 28 days gives
        // startTime + 2,419,199. The L suffixes make the product a long.
        long endTime = startTime + calendar.getActualMaximum(Calendar.DAY_OF_MONTH) * 24L * 60L * 60L - 1;
        String newMac = mac.replaceAll(":", "");
        subscribe(api.getCrankTests(newMac, startTime, endTime), new BaseObserver(view, showDialog) {
            @Override
            public void onResponse(HttpResponse response) {
                if (response.isSuccess()) {
                    List<CrankTestBean> data = (List<CrankTestBean>) response.getData();
                    CrankTestHistoryDao.getInstance().replaceAll(data);
                    // Reloading, rather than showing the reply, gives the view the records
                    // filtered by mac and month.
                    loadCrankTestsAsync(mac, calendar);
                }
            }
        });
    }

    public final void loadCrankTestsAsync(final String mac, final Calendar calendar) {
        disposables.add(Observable.create((ObservableOnSubscribe<List<CrankTestBean>>) emitter -> {
            //查询数据库
            List<CrankTestBean> crankTestBeans = CrankTestHistoryDao.getInstance().queryByMacAndTime(mac, TimeUtils.formatMonth(calendar.getTimeInMillis()));
            if (crankTestBeans != null) {
                emitter.onNext(crankTestBeans);
            } else {
                emitter.onError(new Throwable());
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onCrankTestsLoaded, this::onCrankTestsError));

    }

    private void onCrankTestsLoaded(List<CrankTestBean> crankTestBeans) throws Exception {
        view.showCrankTests(crankTestBeans);
    }

    private void onCrankTestsError(Throwable throwable) throws Exception {
        view.showCrankTests(null);
    }
}
