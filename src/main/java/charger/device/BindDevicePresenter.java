/*
 * Registers a charger with the server and, on success, makes it the current device. bindDevice
 * sends the MAC without colons, the nickname and the Wi-Fi name through replaceDevice, and the
 * view always hears the outcome. Four further steps run only when the server reports success, in
 * this order: the database write, event 7, the "last_mac" preference, and event 5 carrying the
 * charger.
 */
package charger.device;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.SPUtils;
import com.dc.wifi.charger.mvp.main.activity.MainActivity;
import com.dc.wifi.charger.mvp.model.ChargerInfo;
import com.dc.wifi.charger.mvp.model.HttpResponse;
import com.dc.wifi.charger.mvp.model.MsgEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;

import base.BaseObserver;
import base.BasePresenter;
import contract.BindDeviceView;
import app.charger.db.ChargerInfoDao;

public class BindDevicePresenter extends BasePresenter<BindDeviceView> {


    public BindDevicePresenter(BindDeviceView view) {
        super(view);
    }

    public void bindDevice(ChargerInfo info, boolean openMain) {
        HashMap<String, String> params = new HashMap<>();
        // Colons are stripped, so "AA:BB:CC:DD:EE:FF" goes out as "AABBCCDDEEFF"; the "last_mac"
        // preference below keeps the colon form.
        params.put("serialNo", info.getMac().replaceAll(":", ""));
        params.put("deviceName", info.getNickName());
        params.put("wifiName", info.getWifiName());

        subscribe(apiService.replaceDevice(params), new BaseObserver(view) {
            @Override
            public void onSuccess(HttpResponse result) {
                view.onBindResult(result.isSuccess());
                if (result.isSuccess()) {
                    ChargerInfoDao.getInstance().replace(info);
                    EventBus.getDefault().post(new MsgEvent<>(7));

                    //设置当前设备
                    SPUtils.getInstance().put("last_mac", info.getMac());
                    EventBus.getDefault().post(new MsgEvent<>(5, info));
                    // openMain is checked last, so the main screen starts only after the database,
                    // the preference and both events are updated.
                    if (openMain) {
                        ActivityUtils.startActivity(MainActivity.class);
                    }
                }
            }
        });
    }
}
