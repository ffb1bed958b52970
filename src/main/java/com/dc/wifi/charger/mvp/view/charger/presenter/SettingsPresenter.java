/*
 * Loads one charger's settings for the settings screen and sends each single-setting change to the
 * server, keeping the locally cached ChargerInfo in step. getSettings starts a cached read from
 * ChargerInfoDao and a server query without waiting for either, so the view's getSettings can be
 * called twice: once from the cache or with null, and once with fresh server data. Each
 * deviceSettingReplace method sends the whole settings record with one field swapped for the new
 * value. Only a successful reply writes that value into the shared ChargerInfo and the DAO, so
 * until then the object holds the last confirmed state. On a failed reply or an error, the passed
 * widgets are reset from that unchanged object.
 */
package com.dc.wifi.charger.mvp.view.charger.presenter;

import android.view.View;
import android.widget.TextView;

import com.dc.wifi.charger.R;
import com.dc.wifi.charger.app.MyApp;
import com.dc.wifi.charger.mvp.base.BaseObserver;
import com.dc.wifi.charger.mvp.base.BasePresenter;
import com.dc.wifi.charger.mvp.db.ChargerInfoDao;
import com.dc.wifi.charger.mvp.model.ChargerInfo;
import com.dc.wifi.charger.mvp.model.HttpResponse;
import com.dc.wifi.charger.mvp.model.MsgEvent;
import com.dc.wifi.charger.mvp.view.charger.interf.ISettings;
import com.dc.wifi.charger.util.TimeUtils;
import com.dc.wifi.charger.util.view.MySeekBar;
import com.kyleduo.switchbutton.SwitchButton;
import com.umeng.message.PushAgent;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Presenter bound to an ISettings view. The same ChargerInfo instance passed to the update methods
 * is mutated on success, so callers share that state with the presenter.
 */
public class SettingsPresenter extends BasePresenter<ISettings>{
    public SettingsPresenter(ISettings baseView) {
        super(baseView);
    }

    /**
     * Reads the cached record for the colon-separated mac on the io scheduler and delivers it on
     * the main thread. The disposable goes into compositeDisposable so it can be cleared together
     * with the presenter's other work.
     */
    private void getLocalDevice(final String mac){
        compositeDisposable.add(Observable.create((ObservableOnSubscribe<ChargerInfo>) e -> {
            ChargerInfo   chargerInfo = ChargerInfoDao.getInstance().getChargerInfoInfo(mac);
            if(chargerInfo != null){
                e.onNext(chargerInfo);
            }else{
                // RxJava 2 rejects null in onNext, so a missing record is signalled as an error
                // instead. The error handler then turns it into getSettings(null), so the view
                // must accept null.
                e.onError(new Throwable());
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(chargerInfo -> mView.getSettings(chargerInfo), throwable -> {
            mView.getSettings(null);
        }));
    }

    /**
     * Server calls use the mac with colons stripped as the serial number, e.g. "AA:BB:CC:DD:EE:FF"
     * becomes "AABBCCDDEEFF". The cached copy is shown first so the screen can fill before the
     * network reply arrives.
     */
    public void getSettings(String mac) {
        getLocalDevice(mac);
        addNetworkObservable(apiStores.deviceQuery(mac.replaceAll(":","")), new BaseObserver<ChargerInfo>(mView) {
            @Override
            public void onResponseSuccess(HttpResponse<ChargerInfo> httpResponse) {
                ChargerInfo chargerInfo = httpResponse.getData();
                // If the server returns no data, neither the cache nor the view is touched, so the
                // view keeps whatever the local read delivered.
                if(chargerInfo != null){
                    ChargerInfoDao.getInstance().replace(chargerInfo);
                    mView.getSettings(chargerInfo);
                }
            }
        });
    }

    /**
     * Updates the low-power threshold. Every field of the record is sent, because this request
     * carries the full settings set; all values except socSet come from chargerInfo as last
     * confirmed.
     */
    public void deviceSettingReplacePowerSeekBar(ChargerInfo chargerInfo, int socSet, MySeekBar powerSeekBar, TextView powerSet){
        Map<String,String> map = new HashMap<>();
        map.put("serialNo", chargerInfo.getMac().replaceAll(":",""));
        map.put("dailyNotice",chargerInfo.getDailyNotice() + "");
        // dailyTimestamp is kept in milliseconds but sent in seconds, and integer division drops
        // the remainder: 28800500 ms becomes "28800".
        map.put("dailyTimestamp",chargerInfo.getDailyTimestamp() / 1000 + "");
        map.put("abnormalNotice",chargerInfo.getAbnormalNotice() + "");
        map.put("socAlarm",chargerInfo.getSocAlarm() + "");
        map.put("socSet",socSet + "");
        map.put("autoRun", chargerInfo.getAutoRun() + "");
        map.put("autoSet",chargerInfo.getAutoSet() + "");
        map.put("token", PushAgent.getInstance(MyApp.getApp()).getRegistrationId() + "");
        addNetworkObservable(apiStores.deviceReplace(map), new BaseObserver<String>(mView) {
            @Override
            public void onResponseSuccess(HttpResponse<String> httpResponse) {
                // A reply can reach onResponseSuccess yet still report failure, so isSuccess is
                // checked again. chargerInfo is changed only here, which keeps the old socSet
                // available for the rollback branch.
                if( httpResponse.isSuccess() ) {
                    chargerInfo.setSocSet(socSet);
                    ChargerInfoDao.getInstance().replace(chargerInfo);
                }else{
                    // Rollback puts the label text and slider back to the confirmed socSet, e.g.
                    // 20 shows "20%" in the low_power_value string. powerSet is dereferenced
                    // whenever powerSeekBar is non-null, so both must be given together or both be
                    // null.
                    if(powerSeekBar != null) {
                        powerSet.setText(MyApp.getApp().getString(R.string.low_power_value, chargerInfo.getSocSet() + "%"));
                        powerSeekBar.setProgress(chargerInfo.getSocSet());
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                // super.onError runs first so BaseObserver's own error handling still happens
                // before the widgets are reverted.
                super.onError(e);
                if(powerSeekBar != null) {
                    powerSet.setText(MyApp.getApp().getString(R.string.low_power_value, chargerInfo.getSocSet() + "%"));
                    powerSeekBar.setProgress(chargerInfo.getSocSet());
                }
            }
        });
    }

    /**
     * Same flow as the low-power threshold update, but for the autoSet percentage. socSet is taken
     * from chargerInfo, so it must already hold the confirmed value.
     */
    public void deviceSettingReplaceChargerSeekBar(ChargerInfo chargerInfo,int autoSet, MySeekBar chargerSeekBar, TextView chargerSet){
        Map<String,String> map = new HashMap<>();
        map.put("serialNo", chargerInfo.getMac().replaceAll(":",""));
        map.put("dailyNotice",chargerInfo.getDailyNotice() + "");
        map.put("dailyTimestamp",chargerInfo.getDailyTimestamp() / 1000 + "");
        map.put("abnormalNotice",chargerInfo.getAbnormalNotice() + "");
        map.put("socAlarm",chargerInfo.getSocAlarm() + "");
        map.put("socSet",chargerInfo.getSocSet() + "");
        map.put("autoRun", chargerInfo.getAutoRun() + "");
        map.put("autoSet",autoSet + "");
        map.put("token", PushAgent.getInstance(MyApp.getApp()).getRegistrationId() + "");
        addNetworkObservable(apiStores.deviceReplace(map), new BaseObserver<String>(mView) {
            @Override
            public void onResponseSuccess(HttpResponse<String> httpResponse) {
                if( httpResponse.isSuccess() ) {
                    // Committing autoSet only after success keeps chargerInfo usable as the
                    // rollback source in the branches below.
                    chargerInfo.setAutoSet(autoSet);
                    ChargerInfoDao.getInstance().replace(chargerInfo);
                }else{
                    // Only chargerSeekBar is checked for null, so the label passed as chargerSet
                    // must be non-null whenever the seek bar is given.
                    if(chargerSeekBar != null) {
                        chargerSet.setText(MyApp.getApp().getString(R.string.power_settings_value, chargerInfo.getAutoSet() + "%"));
                        chargerSeekBar.setProgress(chargerInfo.getAutoSet());
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if(chargerSeekBar != null) {
                    chargerSet.setText(MyApp.getApp().getString(R.string.power_settings_value, chargerInfo.getAutoSet() + "%"));
                    chargerSeekBar.setProgress(chargerInfo.getAutoSet());
                }
            }
        });
    }


    /**
     * dailyTimestamp arrives in milliseconds. It is sent divided by 1000, but the full millisecond
     * value is stored on success.
     */
    public void deviceSettingReplaceDaily(ChargerInfo chargerInfo, long dailyTimestamp,TextView notifyDaily){
        Map<String,String> map = new HashMap<>();
        map.put("serialNo", chargerInfo.getMac().replaceAll(":",""));
        map.put("dailyNotice",chargerInfo.getDailyNotice() + "");
        map.put("dailyTimestamp",dailyTimestamp / 1000 + "");
        map.put("abnormalNotice",chargerInfo.getAbnormalNotice() + "");
        map.put("socAlarm",chargerInfo.getSocAlarm() + "");
        map.put("socSet",chargerInfo.getSocSet() + "");
        map.put("autoRun", chargerInfo.getAutoRun() + "");
        map.put("autoSet",chargerInfo.getAutoSet() + "");
        map.put("token", PushAgent.getInstance(MyApp.getApp()).getRegistrationId() + "");
        addNetworkObservable(apiStores.deviceReplace(map), new BaseObserver<String>(mView) {
            @Override
            public void onResponseSuccess(HttpResponse<String> httpResponse) {
                if( httpResponse.isSuccess() ) {
                    // The stored value keeps the milliseconds, so later requests built from
                    // chargerInfo divide it again and send the same seconds value.
                    chargerInfo.setDailyTimestamp(dailyTimestamp);
                    ChargerInfoDao.getInstance().replace(chargerInfo);
                }else{
                    // On failure the label is rebuilt from the still-unchanged stored time,
                    // formatted by TimeUtils.getHHmmTime into the notify_daily string.
                    if(notifyDaily != null) {
                        notifyDaily.setText(MyApp.getApp().getString(R.string.notify_daily, TimeUtils.getHHmmTime(chargerInfo.getDailyTimestamp())));
                    }
                }
            }
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if(notifyDaily != null) {
                    notifyDaily.setText(MyApp.getApp().getString(R.string.notify_daily, TimeUtils.getHHmmTime(chargerInfo.getDailyTimestamp())));
                }

            }
        });
    }


    /**
     * Boolean switches are sent and stored as 1 or 0, and reading them back compares with 1, so
     * any other stored value shows as off.
     */
    public void deviceSettingReplaceDailyNotice(ChargerInfo chargerInfo,SwitchButton dailySwitch, boolean isDailyNotice){
        Map<String,String> map = new HashMap<>();
        map.put("serialNo", chargerInfo.getMac().replaceAll(":",""));
        map.put("dailyNotice",(isDailyNotice ? 1 : 0) + "");
        map.put("dailyTimestamp",chargerInfo.getDailyTimestamp() / 1000 + "");
        map.put("abnormalNotice",chargerInfo.getAbnormalNotice() + "");
        map.put("socAlarm",chargerInfo.getSocAlarm() + "");
        map.put("socSet",chargerInfo.getSocSet() + "");
        map.put("autoRun", chargerInfo.getAutoRun() + "");
        map.put("autoSet",chargerInfo.getAutoSet() + "");
        map.put("token", PushAgent.getInstance(MyApp.getApp()).getRegistrationId() + "");
        addNetworkObservable(apiStores.deviceReplace(map), new BaseObserver<String>(mView) {
            @Override
            public void onResponseSuccess(HttpResponse<String> httpResponse) {
                if( httpResponse.isSuccess() ) {
                    chargerInfo.setDailyNotice(isDailyNotice ? 1 : 0);
                    ChargerInfoDao.getInstance().replace(chargerInfo);
                }else{
                    // setCheckedNoEvent reverts the switch without firing its change listener, so
                    // the rollback does not start another update request.
                    if(dailySwitch != null) {
                        dailySwitch.setCheckedNoEvent(chargerInfo.getDailyNotice() == 1);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if(dailySwitch != null) {
                    dailySwitch.setCheckedNoEvent(chargerInfo.getDailyNotice() == 1);
                }
            }
        });
    }


    /**
     * Same pattern for the abnormal-condition notice: abnormalNotice is sent as 1 or 0, committed
     * only on success and reverted on the switch otherwise.
     */
    public void deviceSettingReplaceAbnormalNotice(ChargerInfo chargerInfo, SwitchButton exceptionSwitch,boolean isAbnormalNotice){
        Map<String, String> map = new HashMap<>();
        map.put("serialNo", chargerInfo.getMac().replaceAll(":", ""));
        map.put("dailyNotice", chargerInfo.getDailyNotice() + "");
        map.put("dailyTimestamp", chargerInfo.getDailyTimestamp() / 1000 + "");
        map.put("abnormalNotice", (isAbnormalNotice ? 1 : 0) + "");
        map.put("socAlarm", chargerInfo.getSocAlarm() + "");
        map.put("socSet", chargerInfo.getSocSet() + "");
        map.put("autoRun", chargerInfo.getAutoRun() + "");
        map.put("autoSet", chargerInfo.getAutoSet() + "");
        map.put("token", PushAgent.getInstance(MyApp.getApp()).getRegistrationId() + "");
        addNetworkObservable(apiStores.deviceReplace(map), new BaseObserver<String>(mView) {
            @Override
            public void onResponseSuccess(HttpResponse<String> httpResponse) {
                if (httpResponse.isSuccess()) {
                    chargerInfo.setAbnormalNotice(isAbnormalNotice ? 1 : 0);
                    ChargerInfoDao.getInstance().replace(chargerInfo);
                }else{
                    // Rollback reads abnormalNotice, which was not modified because the success
                    // branch did not run.
                    if(exceptionSwitch != null){
                        exceptionSwitch.setCheckedNoEvent(chargerInfo.getAbnormalNotice() == 1);
                    }
                }
            }
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if(exceptionSwitch != null){
                    exceptionSwitch.setCheckedNoEvent(chargerInfo.getAbnormalNotice() == 1);
                }
            }
        });
    }


    /**
     * Toggles the socAlarm flag, which also controls whether the threshold slider is shown.
     */
    public void deviceSettingReplacePower(ChargerInfo chargerInfo, SwitchButton powerSwitch ,final MySeekBar powerSeekBar,boolean isPower){
        Map<String,String> map = new HashMap<>();
        map.put("serialNo", chargerInfo.getMac().replaceAll(":",""));
        map.put("dailyNotice",chargerInfo.getDailyNotice() + "");
        map.put("dailyTimestamp",chargerInfo.getDailyTimestamp() / 1000 + "");
        map.put("abnormalNotice",chargerInfo.getAbnormalNotice() + "");
        map.put("socAlarm",(isPower ? 1 : 0) + "");
        map.put("socSet",chargerInfo.getSocSet() + "");
        map.put("autoRun", chargerInfo.getAutoRun() + "");
        map.put("autoSet",chargerInfo.getAutoSet() + "");
        map.put("token", PushAgent.getInstance(MyApp.getApp()).getRegistrationId() + "");
        addNetworkObservable(apiStores.deviceReplace(map), new BaseObserver<String>(mView) {
            @Override
            public void onResponseSuccess(HttpResponse<String> httpResponse) {
                if( httpResponse.isSuccess() ) {
                    chargerInfo.setSocAlarm(isPower ? 1 : 0);
                    ChargerInfoDao.getInstance().replace(chargerInfo);
                }else{
                    // Only powerSwitch is null-checked, yet powerSeekBar is also used here, so a
                    // caller passing the switch must pass the slider too. The slider is visible
                    // exactly when the confirmed socAlarm is 1.
                    if(powerSwitch != null) {
                        powerSeekBar.setVisibility(chargerInfo.getSocAlarm() == 1 ? View.VISIBLE : View.GONE);
                        powerSwitch.setCheckedNoEvent(chargerInfo.getSocAlarm() == 1);
                    }
                }
            }
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if(powerSwitch != null) {
                    powerSeekBar.setVisibility(chargerInfo.getSocAlarm() == 1 ? View.VISIBLE : View.GONE);
                    powerSwitch.setCheckedNoEvent(chargerInfo.getSocAlarm() == 1);
                }
            }
        });
    }



    /**
     * Toggles autoRun the same way the socAlarm flag is toggled. The slider for autoSet is shown
     * or hidden to match the flag on rollback.
     */
    public void deviceSettingReplaceCharger(ChargerInfo chargerInfo, SwitchButton chargerSwitch, final MySeekBar chargerSeekBar,boolean isCharger){
        Map<String,String> map = new HashMap<>();
        map.put("serialNo", chargerInfo.getMac().replaceAll(":",""));
        map.put("dailyNotice",chargerInfo.getDailyNotice() + "");
        map.put("dailyTimestamp",chargerInfo.getDailyTimestamp() / 1000 + "");
        map.put("abnormalNotice",chargerInfo.getAbnormalNotice() + "");
        map.put("socAlarm",chargerInfo.getSocAlarm() + "");
        map.put("socSet",chargerInfo.getSocSet() + "");
        map.put("autoRun",(isCharger ? 1 : 0) + "");
        map.put("autoSet",chargerInfo.getAutoSet() + "");
        map.put("token", PushAgent.getInstance(MyApp.getApp()).getRegistrationId() + "");
        addNetworkObservable(apiStores.deviceReplace(map), new BaseObserver<String>(mView) {
            @Override
            public void onResponseSuccess(HttpResponse<String> httpResponse) {
                if( httpResponse.isSuccess() ) {
                    chargerInfo.setAutoRun(isCharger ? 1 : 0);
                    ChargerInfoDao.getInstance().replace(chargerInfo);
                }else{
                    // Only chargerSwitch is null-checked, so chargerSeekBar must be non-null
                    // whenever chargerSwitch is passed.
                    if(chargerSwitch != null) {
                        chargerSeekBar.setVisibility(chargerInfo.getAutoRun() == 1 ? View.VISIBLE : View.GONE);
                        chargerSwitch.setCheckedNoEvent(chargerInfo.getAutoRun() == 1);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if(chargerSwitch != null) {
                    chargerSeekBar.setVisibility(chargerInfo.getAutoRun() == 1 ? View.VISIBLE : View.GONE);
                    chargerSwitch.setCheckedNoEvent(chargerInfo.getAutoRun() == 1);
                }
            }
        });
    }



    /**
     * Unlike the setting updates, this request sends only the serial number and the new name; the
     * other settings fields are left out of the map.
     */
    public void deviceReplaceName(ChargerInfo chargerInfo,String deviceName,TextView batteryName){
        Map<String, String> map = new HashMap<>();
        map.put("serialNo", chargerInfo.getMac().replaceAll(":",""));
        map.put("deviceName", deviceName);
        addNetworkObservable(apiStores.deviceReplace(map), new BaseObserver<String>(mView) {
            @Override
            public void onResponseSuccess(HttpResponse<String> httpResponse) {
                if( httpResponse.isSuccess() ) {
                    // The name is stored as the nickname, and the cache is updated before the
                    // event is posted. This way, a subscriber reading the DAO in response sees the
                    // new name.
                    chargerInfo.setNickName(deviceName);
                    ChargerInfoDao.getInstance().replace(chargerInfo);
                    // event 6: device name changed
                    EventBus.getDefault().post(new MsgEvent<String>(6,chargerInfo.getNickName()));
                }else{
                    // On failure the text view goes back to the confirmed nickname, undoing
                    // whatever the user typed.
                    if(batteryName != null) {
                        batteryName.setText(chargerInfo.getNickName());
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if(batteryName != null) {
                    batteryName.setText(chargerInfo.getNickName());
                }
            }
        });
    }


    /**
     * Asks the server to unbind the charger identified by its colon-stripped mac. Errors are left
     * entirely to BaseObserver's default handling.
     */
    public void deviceRemove(ChargerInfo chargerInfo){
        addNetworkObservable(apiStores.deviceRemove(chargerInfo.getMac().replaceAll(":", "")), new BaseObserver<String>(mView) {
            @Override
            public void onResponseSuccess(HttpResponse<String> response) {
                // The view receives the result whether or not the server reports success, so it
                // decides how to react to a failed removal.
                mView.removeResult(response.isSuccess(),chargerInfo);
                // The event carries the mac with its colons, unlike the serial sent to the server,
                // so subscribers must match on that form.
                if(response.isSuccess()) {
                    // event 8: device removed
                    EventBus.getDefault().post(new MsgEvent<String>(8, chargerInfo.getMac()));
                }
            }
        });
    }
}
