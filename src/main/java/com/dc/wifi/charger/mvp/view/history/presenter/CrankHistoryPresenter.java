/*
 * Loads a month of crank tests for a device, local store first, then the server. A successful
 * server list is stored through CrankTestHistoryDao.replaceAllNotSaveList and the month is read
 * again locally. The view gets each local result, or null if a read yields no list, and normally
 * twice per request.
 */
package com.dc.wifi.charger.mvp.view.history.presenter;

import com.dc.wifi.charger.mvp.base.BaseObserver;
import com.dc.wifi.charger.mvp.base.BasePresenter;
import com.dc.wifi.charger.mvp.db.CrankTestHistoryDao;
import com.dc.wifi.charger.mvp.model.CrankTestBean;
import com.dc.wifi.charger.mvp.model.HttpResponse;
import com.dc.wifi.charger.mvp.view.history.interf.ICrankHistory;
import com.dc.wifi.charger.util.TimeUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;
import java.util.List;

public class CrankHistoryPresenter extends BasePresenter<ICrankHistory> {

    public CrankHistoryPresenter(ICrankHistory iView) {
        super(iView);
    }

    /**
     * Looks up tests by the serial as passed, with colons, and by a month key from the calendar.
     * The lookup runs on the io scheduler with delivery on the main thread.
     */
    private void getCrankTestListLocal(final String serialNumber, Calendar calendar) {
        compositeDisposable.add(Observable.create(new ObservableOnSubscribe<List<CrankTestBean>>() {
            @Override
            public void subscribe(ObservableEmitter<List<CrankTestBean>> emitter) throws Exception {
                List<CrankTestBean> list = CrankTestHistoryDao.getInstance().getCrankTestList(serialNumber, TimeUtils.getyyyyMMTimeForCN(calendar.getTimeInMillis()));
                if (list != null) {
                    emitter.onNext(list);
                } else {
                    emitter.onError(new Throwable());
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(beanList -> mView.getCrankTestList(beanList), throwable -> mView.getCrankTestList(null)));
    }

    /**
     * Same as the three-argument overload with isRefresh false.
     */
    public void getCrankTestList(String serialNumber, Calendar calendar) {
        getCrankTestList(serialNumber, calendar, false);
    }

    public void getCrankTestList(final String serialNumber, final Calendar calendar, boolean isRefresh) {
        getCrankTestListLocal(serialNumber, calendar);
        // The window spans from the calendar's instant to the end of a month's worth of days. A
        // 30-day month adds 2,592,000 seconds.
        long startSeconds = calendar.getTime().getTime() / 1000;
        long endSeconds = startSeconds + calendar.getActualMaximum(Calendar.DAY_OF_MONTH) * 24 * 60 * 60;
        // Only the server request strips colons, turning AA:BB:CC into AABBCC.
        addNetworkObservable(apiStores.getCrankTestHistoryList(serialNumber.replaceAll(":", ""), startSeconds, endSeconds), new BaseObserver(mView, isRefresh) {
            @Override
            public void onResponseSuccess(HttpResponse entity) {
                if (entity.isSuccess()) {
                    List<CrankTestBean> beanList = (List<CrankTestBean>) entity.getData();
                    // Unlike the other history presenters, this one stores the list with
                    // replaceAllNotSaveList. It then re-reads so the view shows what the store
                    // returns for the month.
                    CrankTestHistoryDao.getInstance().replaceAllNotSaveList(beanList);
                    getCrankTestListLocal(serialNumber, calendar);
                }
            }
        });
    }
}
