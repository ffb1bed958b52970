/*
 * Binds a charger on the server, stores it locally and makes it the current charger. It also
 * counts the chargers kept in the local store and handles logout. registerDevice sends the
 * charger's fields as a map. On success it writes the charger to ChargerInfoDao, updates the
 * "last_mac" preference, posts EventBus events and opens MainActivity. loadStoredDevices reads the
 * count on an io thread and shows it on the main thread. logout clears the Wi-Fi info and restarts
 * at LoginActivity.
 */
package app.charger.presenter;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.dc.wifi.charger.R;
import com.dc.wifi.charger.mvp.main.activity.MainActivity;
import com.dc.wifi.charger.mvp.model.ChargerInfo;
import com.dc.wifi.charger.mvp.model.HttpResponse;
import com.dc.wifi.charger.mvp.model.MsgEvent;
import com.dc.wifi.charger.mvp.view.login.activity.LoginActivity;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import base.BaseObserver;
import base.BasePresenter;
import app.charger.db.ChargerInfoDao;
import view.DeviceBindView;
import wifi.WifiInfoProvider;

public class DeviceBindPresenter extends BasePresenter<DeviceBindView> {

    public DeviceBindPresenter(DeviceBindView view) {
        super(view);
    }

    /**
     * Emits the count once and never completes. It runs on the io scheduler set in
     * loadStoredDevices.
     */
    public static void emitStoredDevices(ObservableEmitter<Integer> e) throws Exception {
        e.onNext(ChargerInfoDao.getInstance().count());
    }

    public void registerDevice() {
        final ChargerInfo info = new ChargerInfo("A2F4", "02:00:00:00:00:01", null,
                "BC801","Example_K2P", "www.vendor.example");
        HashMap<String, String> params = new HashMap<>();
        // serialNo is the MAC with its colons removed, so "02:00:00:00:00:01" becomes
        // "020000000001".
        params.put("serialNo", info.getMac().replaceAll(":", ""));
        params.put("deviceName", info.getNickName());
        params.put("wifiName", info.getWifiName());
        params.put("model", info.getModel());
        subscribe(model.bindDevice(params), new BaseObserver(view) {
            @Override
            public void onSuccess(HttpResponse result) {
                if (result.isSuccess()) {
                    // MsgEvent 7 is posted even when the local insert fails, so listeners refresh
                    // in both cases.
                    boolean success = ChargerInfoDao.getInstance().insertOrReplace(info);
                    EventBus.getDefault().post(new MsgEvent<>(7));
                    if (!success) {
                        ToastUtils.showShort(R.string.register_failure);
                        return;
                    }
                    // Only after a successful insert is the charger saved as "last_mac", announced
                    // with MsgEvent 5 and the main screen opened.
                    ToastUtils.showShort(R.string.register_ok);
                    SPUtils.getInstance().put("last_mac", info.getMac());
                    EventBus.getDefault().post(new MsgEvent<>(5, info));
                    ActivityUtils.startActivity(MainActivity.class);
                }
            }

        });
    }


    /**
     * The count goes to the view on the main thread. Any error shows 0 instead of leaving the
     * value unset.
     */
    public void loadStoredDevices() {
        disposables.add(Observable.create((ObservableEmitter<Integer> e) ->
                emitStoredDevices(e))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onStoredDeviceCount, this::onStoredDeviceError));
    }

    private void onStoredDeviceCount(Integer integer) throws Exception {
        view.setStoredDeviceCount(integer);
    }

    private void onStoredDeviceError(Throwable throwable) throws Exception {
        view.setStoredDeviceCount(0);
    }


    public void logout() {
        subscribe(model.logout(), new BaseObserver(view) {
            @Override
            public void onSuccess(HttpResponse result) {
                if (result.isSuccess()) {
                    // Local state is cleared only when the server accepts the logout. A failed
                    // reply leaves the user signed in.
                    WifiInfoProvider.getInstance().setWifiInfo(null);
                    // All activities are finished before LoginActivity starts, so back navigation
                    // cannot return to a signed-in screen.
                    ActivityUtils.finishAllActivities();
                    ActivityUtils.startActivity(LoginActivity.class);
                }
            }
        });
    }
}
