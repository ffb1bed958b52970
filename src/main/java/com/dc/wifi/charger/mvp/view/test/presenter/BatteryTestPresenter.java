/*
 * Shows the latest battery test for the charger remembered in the "last_mac" preference.
 * getLastBatteryTestNet fetches the newest result from the server and stores it in the local
 * history table. It then re-reads the local table after any reply handled by onResponseSuccess, so
 * the view is always fed from the database. getLastBatteryTest on its own shows only the cached
 * value.
 */
package com.dc.wifi.charger.mvp.view.test.presenter;

import com.blankj.utilcode.util.SPUtils;
import com.dc.wifi.charger.mvp.base.BaseObserver;
import com.dc.wifi.charger.mvp.base.BasePresenter;
import com.dc.wifi.charger.mvp.db.BatteryTestHistoryDao;
import com.dc.wifi.charger.mvp.model.BatteryTestBean;
import com.dc.wifi.charger.mvp.model.HttpResponse;
import com.dc.wifi.charger.mvp.view.test.interf.IBatteryTest;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.schedulers.Schedulers;

public class BatteryTestPresenter extends BasePresenter<IBatteryTest> {
    public BatteryTestPresenter(IBatteryTest mView) {
        super(mView);
    }

    /**
     * Runs the DAO lookup on the io scheduler; a missing record is raised as an error, so the view
     * gets null on the main thread.
     */
    public void getLastBatteryTest(){
        compositeDisposable.add(Observable
                .create(new ObservableOnSubscribe<BatteryTestBean>() {
                    @Override
                    public void subscribe(@NonNull ObservableEmitter<BatteryTestBean> emitter) {
                       BatteryTestBean batteryTestBean=BatteryTestHistoryDao.getInstance().getLastBatteryTest(SPUtils.getInstance().getString("last_mac"));
                        if(batteryTestBean !=null){
                            emitter.onNext(batteryTestBean);
                        }else {
                            emitter.onError(new Throwable());
                        }
                    }

                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(batteryTestBean ->{
                    mView.getBatteryTest(batteryTestBean);
                        },
                        throwable -> {
                            mView.getBatteryTest(null);
                        }
                ));
    }

    public void getLastBatteryTestNet(){
        // The server lookup uses the mac without colons, while the local lookup uses it as stored,
        // with colons.
        addNetworkObservable(apiStores.getLastBatteryTestBean(SPUtils.getInstance().getString("last_mac").replaceAll(":","")), new BaseObserver(mView) {
            @Override
            public void onResponseSuccess(HttpResponse response) {
                if(response.isSuccess()){
                    BatteryTestBean batteryTestBean=(BatteryTestBean) response.getData();
                    BatteryTestHistoryDao.getInstance().replace(batteryTestBean);
                }
                // Runs outside the success check, so a refused reply still shows the previously
                // cached test.
                getLastBatteryTest();
            }
        });
    }
}
