/*
 * Drives the account screen: it counts the locally cached chargers for the view, registers a fixed
 * charger with the server, and logs the user out. deviceAdd stores the charger in the local
 * database only after the server accepts it, then makes it the remembered charger and opens the
 * main screen. logout clears the in-memory user and restarts at the login screen.
 */
package com.dc.wifi.charger.mvp.view.me.presenter;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.dc.wifi.charger.R;
import com.dc.wifi.charger.mvp.base.BaseObserver;
import com.dc.wifi.charger.mvp.base.BasePresenter;
import com.dc.wifi.charger.mvp.db.ChargerInfoDao;
import com.dc.wifi.charger.mvp.main.MainModel;
import com.dc.wifi.charger.mvp.main.activity.MainActivity;
import com.dc.wifi.charger.mvp.model.ChargerInfo;
import com.dc.wifi.charger.mvp.model.HttpResponse;
import com.dc.wifi.charger.mvp.model.MsgEvent;
import com.dc.wifi.charger.mvp.view.login.activity.LoginActivity;
import com.dc.wifi.charger.mvp.view.me.interf.IMe;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class MePresenter extends BasePresenter<IMe> {
    public MePresenter(IMe mView) {
        super(mView);
    }

    /**
     * Counts the cached chargers on the io scheduler; any database error is shown to the view as
     * zero chargers.
     */
    public void getChargerList(){
        compositeDisposable.add(Observable
                .create(new ObservableOnSubscribe<Integer>() {
                    @Override
                    public void subscribe(@NonNull ObservableEmitter<Integer> emitter) {
                        int count=ChargerInfoDao.getInstance().getCount();
                        emitter.onNext(count);
                    }

                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(count ->{
                           mView.getChargerSize(count);
                        },
                        throwable -> {
                            mView.getChargerSize(0);
                        }
                ));
    }

    public void deviceAdd(){
        // Every field that is sent and stored comes from this one hard-coded ChargerInfo, so each
        // call registers the same device.
        final ChargerInfo mChargerInfo=new ChargerInfo("A2F4", "84:F7:03:13:A2:F4",null,"BC801","Demo_K2P","www.charger.example");
        HashMap<String,String> params=new HashMap<>();
        // The serial number is the mac with its colons removed, e.g. "12:34" becomes "1234".
        params.put("serialNo",mChargerInfo.getMac().replaceAll(":",""));//序列号
        params.put("deviceName",mChargerInfo.getNickName());
        params.put("wifiName",mChargerInfo.getWifiName());
        params.put("model",mChargerInfo.getModel());
        addNetworkObservable(apiStores.deviceReplace(params), new BaseObserver(mView) {
            @Override
            public void onResponseSuccess(HttpResponse response) {
                if (response.isSuccess()) {
                    // Event 7 is posted whether or not the local replace worked. The success
                    // branch also updates "last_mac" and posts event 5 with the charger, as
                    // ChargerPresenter does when it changes the selection.
                    boolean result = ChargerInfoDao.getInstance().replace(mChargerInfo);
                    EventBus.getDefault().post(new MsgEvent(7));
                    if(!result){
                        ToastUtils.showShort(R.string.fail);
                    }else {
                        ToastUtils.showShort(R.string.success);
                        SPUtils.getInstance().put("last_mac",mChargerInfo.getMac());
                        EventBus.getDefault().post(new MsgEvent(5,mChargerInfo));
                        ActivityUtils.startActivity(MainActivity.class);
                    }
                }
            }
        });

    }

    public void logout(){
        addNetworkObservable(apiStores.logout(), new BaseObserver(mView){
            @Override
            public void onResponseSuccess(HttpResponse response) {
                if(response.isSuccess()){
                    // The user info is cleared before the activities close, and all activities are
                    // finished before LoginActivity starts, so the login screen is left as the
                    // only one.
                    MainModel.getInstance().setUserInfo(null);
                    ActivityUtils.finishAllActivities();
                    ActivityUtils.startActivity(LoginActivity.class);
                }
            }
        });
    }
}
