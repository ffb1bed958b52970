/*
 * Loads the user's chargers into a list view, using a local database cache alongside the server's
 * device list, and removes devices on the server. getChargerList can first show the cache, then
 * fetch from the server, rewrite the cache, keep the shared "last_mac" preference pointing at a
 * charger that still exists, and reload the cache into the view. Local reads run on the io
 * scheduler, call the view on the main thread and are held in compositeDisposable.
 */
package com.dc.wifi.charger.mvp.view.me.presenter;

import com.blankj.utilcode.util.SPUtils;
import com.dc.wifi.charger.mvp.base.BaseObserver;
import com.dc.wifi.charger.mvp.base.BasePresenter;
import com.dc.wifi.charger.mvp.db.ChargerInfoDao;
import com.dc.wifi.charger.mvp.model.ChargerInfo;
import com.dc.wifi.charger.mvp.model.HttpResponse;
import com.dc.wifi.charger.mvp.model.MsgEvent;
import com.dc.wifi.charger.mvp.view.me.interf.ICharger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ChargerPresenter extends BasePresenter<ICharger> {
    public ChargerPresenter(ICharger mView) {
        super(mView);
    }

    /**
     * Reads every cached charger off the main thread and hands the list to the view; a null list
     * from the DAO is raised as an error, so the view then receives null rather than an empty
     * list.
     */
    public void getChargerLocal(){
        compositeDisposable.add(Observable
                .create(new ObservableOnSubscribe<List<ChargerInfo>>() {
                    @Override
                    public void subscribe(@NonNull ObservableEmitter<List<ChargerInfo>> emitter) {
                        List<ChargerInfo> list=ChargerInfoDao.getInstance().getChargerInfoList();
                        if(list !=null){
                            emitter.onNext(list);
                        }else {
                            emitter.onError(new Throwable());
                        }
                    }

                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list ->{
                            mView.getChargerList(list);
                        },
                        throwable -> {
                            mView.getChargerList(null);
                        }
                ));
    }

    /**
     * When showLocalFirst is true the cached list is shown first, so the view can receive the list twice:
     * once from the database and again after the server reply.
     */
    public void getChargerList(boolean showLocalFirst){
        if(showLocalFirst){
            getChargerLocal();
        }
        addNetworkObservable(apiStores.deviceList(), new BaseObserver(mView) {
            @Override
            public void onResponseSuccess(HttpResponse response) {
                if(response.isSuccess()){
                    List<ChargerInfo> list=(List<ChargerInfo>)response.getData();
                    // Clearing before replaceAll makes the cache mirror the server list, so a
                    // charger that the server no longer lists disappears locally too.
                    ChargerInfoDao.getInstance().deleteAll();
                    ChargerInfoDao.getInstance().replaceAll(list);
                    EventBus.getDefault().post(new MsgEvent(7));
                    // If the remembered charger is not in the server list, the selection falls
                    // back to the first charger, or to an empty mac when the list is empty; the
                    // contains check depends on how ChargerInfo defines equality.
                    String mac=SPUtils.getInstance().getString("last_mac");
                    if(!list.contains(new ChargerInfo(mac))){
                        if(list.size()>0){
                            ChargerInfo chargerInfo=list.get(0);
                            SPUtils.getInstance().put("last_mac",chargerInfo.getMac());
                            EventBus.getDefault().post(new MsgEvent(5,chargerInfo));
                        }else {
                            SPUtils.getInstance().put("last_mac","");
                            EventBus.getDefault().post(new MsgEvent(5,null));
                        }
                    }

                    // Reloads from the database instead of passing list straight on, so the view
                    // shows what was actually stored.
                    getChargerLocal();
                }
            }
        });

    }

    public void deviceRemove(ChargerInfo chargerInfo){
        // The server expects the mac without colons, e.g. "12:34" is sent as "1234".
        addNetworkObservable(apiStores.deviceRemove(chargerInfo.getMac().replaceAll(":","")), new BaseObserver(mView) {
            @Override
            public void onResponseSuccess(HttpResponse response) {
                // The view hears the result even when the server refuses; the MsgEvent on success
                // carries the mac with its colons kept.
                mView.removeResult(response.isSuccess(),chargerInfo);
                if(response.isSuccess()){
                    EventBus.getDefault().post(new MsgEvent(8,chargerInfo.getMac()));
                }
            }
        });
    }



}
