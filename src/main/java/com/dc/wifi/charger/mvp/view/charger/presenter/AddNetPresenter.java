/*
 * Registers a charger on the server under its serial number, device name and Wi-Fi name, then
 * makes it the selected device. The view always receives the success flag. Only on success is the
 * charger written to the local table, MsgEvent 7 and MsgEvent 5 posted, and last_mac updated. If
 * isFinish is set, the main screen is also started.
 */
package com.dc.wifi.charger.mvp.view.charger.presenter;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.SPUtils;
import com.dc.wifi.charger.mvp.base.BaseObserver;
import com.dc.wifi.charger.mvp.base.BasePresenter;
import com.dc.wifi.charger.mvp.db.ChargerInfoDao;
import com.dc.wifi.charger.mvp.main.activity.MainActivity;
import com.dc.wifi.charger.mvp.model.ChargerInfo;
import com.dc.wifi.charger.mvp.model.HttpResponse;
import com.dc.wifi.charger.mvp.model.MsgEvent;
import com.dc.wifi.charger.mvp.view.charger.interf.IAddNet;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class AddNetPresenter extends BasePresenter<IAddNet> {

    public AddNetPresenter(IAddNet iAddNet) {
        super(iAddNet);
    }

    public void deviceReplace(ChargerInfo chargerInfo, boolean isFinish) {
        HashMap<String, String> map = new HashMap<>();
        // The serial number is the mac with its colons removed, so "AA:BB:CC" becomes "AABBCC".
        map.put("serialNo", chargerInfo.getMac().replaceAll(":", ""));
        map.put("deviceName", chargerInfo.getNickName());
        map.put("wifiName", chargerInfo.getWifiName());

        // Unlike the other presenters' calls, this observer is given the view rather than null.
        addNetworkObservable(apiStores.deviceReplace(map), new BaseObserver(mView) {
            @Override
            public void onResponseSuccess(HttpResponse data) {
                mView.addResult(data.isSuccess());

                if (data.isSuccess()) {
                    ChargerInfoDao.getInstance().replace(chargerInfo);
                    EventBus.getDefault().post(new MsgEvent<>(7));

                    // The preference is written before event 5 is posted, so it already holds the
                    // new mac when the event goes out.
                    SPUtils.getInstance().put("last_mac", chargerInfo.getMac());
                    EventBus.getDefault().post(new MsgEvent<>(5, chargerInfo));
                    if (isFinish) {
                        ActivityUtils.startActivity(MainActivity.class);
                    }
                }
            }
        });
    }

}
