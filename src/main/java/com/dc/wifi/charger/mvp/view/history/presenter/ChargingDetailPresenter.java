/*
 * Loads and deletes one charging test by id, backed by ChargingTestHistoryDao. A load shows the
 * stored test first, then replaces it with the server's copy, which is saved locally before the
 * view sees it. A delete clears the local row only after the server reports success, and the view
 * is told the server's verdict either way.
 */
package com.dc.wifi.charger.mvp.view.history.presenter;

import com.dc.wifi.charger.mvp.base.BaseObserver;
import com.dc.wifi.charger.mvp.base.BasePresenter;
import com.dc.wifi.charger.mvp.db.ChargingTestHistoryDao;
import com.dc.wifi.charger.mvp.model.ChargingTestBean;
import com.dc.wifi.charger.mvp.model.HttpResponse;
import com.dc.wifi.charger.mvp.view.history.interf.IChargingDetail;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ChargingDetailPresenter extends BasePresenter<IChargingDetail> {
    public ChargingDetailPresenter(IChargingDetail iView) {
        super(iView);
    }

    /**
     * deleteResult gets false when the server refuses, and the stored test then stays in place.
     */
    public void deleteChargingTest(String testId) {
        addNetworkObservable(apiStores.removeChargingTest(testId), new BaseObserver(mView) {
            @Override
            public void onResponseSuccess(HttpResponse entity) {
                if (entity.isSuccess()) {
                    ChargingTestHistoryDao.getInstance().deleteByTestId(testId);
                }
                mView.deleteResult(entity.isSuccess());
            }
        });
    }

    /**
     * Runs on the io scheduler and delivers on the main thread. A test missing from the store is
     * turned into an error, so the view receives getCharging(null).
     */
    private void getChargingTest(String testId) {
        compositeDisposable.add(Observable.create(new ObservableOnSubscribe<ChargingTestBean>() {
            @Override
            public void subscribe(ObservableEmitter<ChargingTestBean> emitter) throws Exception {
                ChargingTestBean bean = ChargingTestHistoryDao.getInstance().getChargingTestData(testId);
                if (bean != null) {
                    emitter.onNext(bean);
                } else {
                    emitter.onError(new Throwable());
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bean -> mView.getCharging(bean), throwable -> mView.getCharging(null)));
    }

    /**
     * Calls the local read before the network request, so getCharging can fire twice: once with
     * the cached test or null, then with the server test after replace has stored it.
     */
    public void getChargingTestNet(String testId) {
        getChargingTest(testId);
        addNetworkObservable(apiStores.getChargingTestBean(testId), new BaseObserver(mView) {
            @Override
            public void onResponseSuccess(HttpResponse entity) {
                if (entity.isSuccess()) {
                    ChargingTestBean test = (ChargingTestBean) entity.getData();
                    ChargingTestHistoryDao.getInstance().replace(test);
                    mView.getCharging(test);
                }
            }
        });
    }
}
