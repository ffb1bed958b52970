/*
 * Loads one charging record by its id and lets the user delete it. getHistory reads the record
 * from HistoryDao on an IO thread and hands it to the view on the main thread. If the stored
 * record has an empty data list, getHistoryNet fetches it from the server, saves it with replace
 * and hands it to the view again, so getHistory on the view can be called twice for one request.
 * Deletion asks the server first, and removes the local row only when the server reports success.
 */
package com.dc.wifi.charger.mvp.view.history.presenter;

import com.dc.wifi.charger.mvp.base.BaseObserver;
import com.dc.wifi.charger.mvp.base.BasePresenter;
import com.dc.wifi.charger.mvp.db.HistoryDao;
import com.dc.wifi.charger.mvp.model.HistoryBean;
import com.dc.wifi.charger.mvp.model.HttpResponse;
import com.dc.wifi.charger.mvp.view.history.interf.IHistoryDetail;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class HistoryDetailPresenter extends BasePresenter<IHistoryDetail> {
    public HistoryDetailPresenter(IHistoryDetail iView) {
        super(iView);
    }

    public void deleteChargerTest(final String chargingId) {
        addNetworkObservable(apiStores.removeChargerHistory(chargingId),
                new BaseObserver(mView) {
                    @Override
                    public void onResponseSuccess(HttpResponse httpResponse) {
                        // The local row is removed only after the server confirms, so a failed
                        // request leaves both copies in place. The view is told the outcome either
                        // way.
                        if (httpResponse.isSuccess()) {
                            HistoryDao.getInstance().deleteByChargingId(chargingId);
                        }
                        HistoryDetailPresenter.this.mView.deleteResult(httpResponse.isSuccess());
                    }
                });
    }

    public void getHistory(String chargingId) {
        compositeDisposable.add(Observable.<HistoryBean>create(e -> {
            HistoryBean historyData = HistoryDao.getInstance().getHistoryData(chargingId);
            if (historyData != null) {
                e.onNext(historyData);
            } else {
                // A missing record is signalled as a bare Throwable. The error consumer turns
                // that, or any exception thrown by the DAO read, into getHistory(null).
                e.onError(new Throwable());
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(historyBean -> {
                    // The local record is shown at once, even when its data list is empty. A
                    // server result may replace it moments later.
                    mView.getHistory(historyBean);
                    // nothing stored locally yet, load it from the server
                    if (historyBean.getDataList().size() == 0) {
                        // Only an empty local list triggers the network call. A record that
                        // already has data is never refreshed from the server here.
                        getHistoryNet(chargingId);
                    }
                }, throwable -> mView.getHistory(null)));
    }

    private void getHistoryNet(String chargingId) {
        addNetworkObservable(apiStores.getChargerHistory(chargingId),
                new BaseObserver(mView) {
                    @Override
                    public void onResponseSuccess(HttpResponse httpResponse) {
                        if (httpResponse.isSuccess()) {
                            HistoryBean data = (HistoryBean) httpResponse.getData();
                            // The server copy is stored before the view sees it, so a later
                            // getHistory reads the filled record and skips the network.
                            HistoryDao.getInstance().replace(data);
                            // This is the second delivery to the view. If the server reports
                            // failure, nothing more arrives and the view keeps the empty local
                            // record.
                            HistoryDetailPresenter.this.mView.getHistory(data);
                        }
                    }
                });
    }
}
