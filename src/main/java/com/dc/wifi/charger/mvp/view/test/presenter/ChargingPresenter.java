/*
 * Shows the latest charging test for the charger named by the "last_mac" preference; the view
 * always reads its data from a local history table. getLastChargingTestNet asks the server for the
 * newest result, saves it with replace, and then calls getLastChargingTest. That method reads the
 * table off the main thread and delivers the result, or null, to the view.
 */
package com.dc.wifi.charger.mvp.view.test.presenter;

import com.blankj.utilcode.util.SPUtils;
import com.dc.wifi.charger.mvp.base.BaseObserver;
import com.dc.wifi.charger.mvp.base.BasePresenter;
import com.dc.wifi.charger.mvp.db.ChargingTestHistoryDao;
import com.dc.wifi.charger.mvp.model.ChargingTestBean;
import com.dc.wifi.charger.mvp.model.HttpResponse;
import com.dc.wifi.charger.mvp.view.test.interf.ICharging;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.schedulers.Schedulers;

public class ChargingPresenter extends BasePresenter<ICharging> {
    public ChargingPresenter(ICharging mView) {
        super(mView);
    }

    /**
     * A null result from the DAO is raised as an error, and the error handler passes null to the
     * view, so callers must handle a missing test.
     */
    public void getLastChargingTest(){
        compositeDisposable.add(Observable
                .create(new ObservableOnSubscribe<ChargingTestBean>() {
                    @Override
                    public void subscribe(@NonNull ObservableEmitter<ChargingTestBean> emitter) {
                        ChargingTestBean chargingTestBean=ChargingTestHistoryDao.getInstance()
                                .getLastChargingTest(SPUtils.getInstance().getString("last_mac"));
                        if(chargingTestBean !=null){
                            emitter.onNext(chargingTestBean);
                        }else {
                            emitter.onError(new Throwable());
                        }
                    }

                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(chargingTestBean ->{
                            mView.getCharging(chargingTestBean);
                        },
                        throwable -> {
                            mView.getCharging(null);
                        }
                ));
    }

    public void getLastChargingTestNet(){
        // Colons are stripped for the server, e.g. "12:34" becomes "1234"; the local table is
        // queried with the unstripped value.
        addNetworkObservable(apiStores.getLastChargingTestBean(SPUtils.getInstance().getString("last_mac").replaceAll(":","")), new BaseObserver(mView) {
            @Override
            public void onResponseSuccess(HttpResponse response) {
                if(response.isSuccess()){
                    ChargingTestBean chargingTestBean=(ChargingTestBean) response.getData();
                    ChargingTestHistoryDao.getInstance().replace(chargingTestBean);
                }
                // Reached after both an accepted and a refused reply, so the view is always
                // refreshed from the cache.
                getLastChargingTest();
            }
        });

    }
}
