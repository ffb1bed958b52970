/*
 * Shows the latest crank test for the remembered charger and caches server results in a local
 * history table. The network method stores an accepted reply with replace and then reloads from
 * the table. The local method reads on the io scheduler and posts the result, or null when none
 * exists, to the view on the main thread.
 */
package com.dc.wifi.charger.mvp.view.test.presenter;

import com.blankj.utilcode.util.SPUtils;
import com.dc.wifi.charger.mvp.base.BaseObserver;
import com.dc.wifi.charger.mvp.base.BasePresenter;
import com.dc.wifi.charger.mvp.db.CrankTestHistoryDao;
import com.dc.wifi.charger.mvp.model.CrankTestBean;
import com.dc.wifi.charger.mvp.model.HttpResponse;
import com.dc.wifi.charger.mvp.view.test.interf.ICrank;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.schedulers.Schedulers;

public class CrankPresenter extends BasePresenter<ICrank> {
    public CrankPresenter(ICrank mView) {
        super(mView);
    }

    public void getLastCrankTest(){
        compositeDisposable.add(Observable
                .create(new ObservableOnSubscribe<CrankTestBean>() {
                    @Override
                    public void subscribe(@NonNull ObservableEmitter<CrankTestBean> emitter) {
                        // Looks up by the stored "last_mac" value with its colons intact, the same
                        // form the other test presenters use for their local lookups.
                        CrankTestBean crankTestBean=CrankTestHistoryDao.getInstance().getLastCrankTest(SPUtils.getInstance().getString("last_mac"));
                        if(crankTestBean !=null){
                            emitter.onNext(crankTestBean);
                        }else {
                            emitter.onError(new Throwable());
                        }
                    }

                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(crankTestBean ->{
                            mView.getCrank(crankTestBean);
                        },
                        throwable -> {
                            mView.getCrank(null);
                        }
                ));
    }

    public void getLastCrankTestNet(){
        // The request id is the mac without colons, so "12:34" is sent as "1234".
        addNetworkObservable(apiStores.getLastCrankTestBean(SPUtils.getInstance().getString("last_mac").replaceAll(":","")), new BaseObserver(mView) {
            @Override
            public void onResponseSuccess(HttpResponse response) {
                if(response.isSuccess()){
                    CrankTestBean crankTestBean=(CrankTestBean) response.getData();
                    CrankTestHistoryDao.getInstance().replace(crankTestBean);
                }
                // Called outside the success check, so a refused reply still falls back to
                // whatever test is already cached.
                getLastCrankTest();
            }
        });
    }
}
