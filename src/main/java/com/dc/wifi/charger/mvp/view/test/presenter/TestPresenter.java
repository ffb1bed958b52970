/*
 * Loads the details of the charger remembered in the "last_mac" preference from the local database
 * and gives them to the view. The lookup runs on the io scheduler, the view is called on the main
 * thread, and the subscription is kept in compositeDisposable.
 */
package com.dc.wifi.charger.mvp.view.test.presenter;

import com.blankj.utilcode.util.SPUtils;
import com.dc.wifi.charger.mvp.base.BasePresenter;
import com.dc.wifi.charger.mvp.db.ChargerInfoDao;
import com.dc.wifi.charger.mvp.model.ChargerInfo;
import com.dc.wifi.charger.mvp.view.test.interf.ITest;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.schedulers.Schedulers;

public class TestPresenter extends BasePresenter<ITest> {
    public TestPresenter(ITest mView) {
        super(mView);
    }

    public void getChargerInfo(){
        compositeDisposable.add(Observable
                .create(new ObservableOnSubscribe<ChargerInfo>() {
                    @Override
                    public void subscribe(@NonNull ObservableEmitter<ChargerInfo> emitter) {
                        // When no cached charger matches, the null is raised as an error and the
                        // error handler passes null to the view, so the view must treat null as
                        // meaning no charger is selected.
                        ChargerInfo chargerInfo=ChargerInfoDao.getInstance().getChargerInfoInfo(SPUtils.getInstance().getString("last_mac"));
                        if(chargerInfo !=null){
                            emitter.onNext(chargerInfo);
                        }else {
                            emitter.onError(new Throwable());
                        }
                    }

                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(chargerInfo ->{
                            mView.getChargerInfo(chargerInfo);
                        },
                        throwable -> {
                            mView.getChargerInfo(null);
                        }
                ));
    }
}
