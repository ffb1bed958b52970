/*
 * Loads and deletes one battery test by id and keeps the local BatteryTestHistoryDao store in step
 * with the server. Loading first pushes the stored test to the view. It then asks the server and,
 * on success, overwrites the local copy and pushes the fresh test, so the view can get two results
 * for one request. Deletion removes the local row only after the server reports success.
 */
package com.dc.wifi.charger.mvp.view.history.presenter;

import com.dc.wifi.charger.mvp.base.BaseObserver;
import com.dc.wifi.charger.mvp.base.BasePresenter;
import com.dc.wifi.charger.mvp.db.BatteryTestHistoryDao;
import com.dc.wifi.charger.mvp.model.BatteryTestBean;
import com.dc.wifi.charger.mvp.model.HttpResponse;
import com.dc.wifi.charger.mvp.view.history.interf.IBatteryDetail;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class BatteryDetailPresenter extends BasePresenter<IBatteryDetail> {
    public BatteryDetailPresenter(IBatteryDetail iView) {
        super(iView);
    }

    /**
     * When a response arrives, deleteResult receives the server's success flag. On false the local
     * record is kept, so the view must not assume the test is gone.
     */
    public void deleteBatteryTest(String testId) {
        addNetworkObservable(apiStores.removeBatteryTest(testId), new BaseObserver(mView) {
            @Override
            public void onResponseSuccess(HttpResponse entity) {
                if (entity.isSuccess()) {
                    BatteryTestHistoryDao.getInstance().deleteByTestId(testId);
                }
                mView.deleteResult(entity.isSuccess());
            }
        });
    }

    /**
     * Reads the stored test on the io scheduler and delivers it on the main thread. A missing
     * record is turned into an error, which reaches the view as getBatteryTest(null).
     */
    private void getBatteryTest(String testId) {
        compositeDisposable.add(Observable.create(new ObservableOnSubscribe<BatteryTestBean>() {
            @Override
            public void subscribe(ObservableEmitter<BatteryTestBean> emitter) throws Exception {
                BatteryTestBean batteryTest = BatteryTestHistoryDao.getInstance().getBatteryTestData(testId);
                if (batteryTest != null) {
                    emitter.onNext(batteryTest);
                } else {
                    emitter.onError(new Throwable());
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bean -> mView.getBatteryTest(bean), throwable -> mView.getBatteryTest(null)));
    }

    /**
     * The local read starts before the network call so a cached test can be shown while the
     * request runs. The view must handle a null from the local read that a server result later
     * replaces.
     */
    public void getBatteryTestNet(String testId) {
        getBatteryTest(testId);
        addNetworkObservable(apiStores.getBatteryTestBean(testId), new BaseObserver(mView) {
            @Override
            public void onResponseSuccess(HttpResponse entity) {
                if (entity.isSuccess()) {
                    BatteryTestBean test = (BatteryTestBean) entity.getData();
                    BatteryTestHistoryDao.getInstance().replace(test);
                    mView.getBatteryTest(test);
                }
            }
        });
    }
}
