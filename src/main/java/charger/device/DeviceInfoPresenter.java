/*
 * Loads data for one charger's detail screen and reports phone details to a second server. The
 * current charger is read from the database on an io thread, using the "last_mac" preference as
 * the key, and shown on the main thread; a missing record is shown as null. Charging history comes
 * from the server and is cached in LastChargerDao, which the presenter reads when the request
 * fails. fetchLocationAndUpload tries the last known location and sends one device report through
 * the secondary Retrofit client, with or without coordinates.
 */
package charger.device;

import android.location.Location;
import android.os.Build;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.SPUtils;
import com.dc.wifi.charger.app.MyApp;
import com.dc.wifi.charger.mvp.model.ChargerInfo;
import com.dc.wifi.charger.mvp.model.HistoryBean;
import com.dc.wifi.charger.mvp.model.HttpResponse;

import app.charger.db.ChargerInfoDao;
import app.charger.db.LastChargerDao;
import app.network.ApiService;
import app.network.RetrofitClient;

import contract.ChargerView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import base.BaseObserver;
import base.BasePresenter;

import util.BatteryUtils;

public class DeviceInfoPresenter extends BasePresenter<ChargerView> {

    public DeviceInfoPresenter(ChargerView iView) {
        super(iView);
    }

    public void loadLastChargerInfo() {
        // Held in disposables with the other subscriptions; a missing record arrives at the error
        // handler, which shows null instead of leaving the view empty.
        disposables.add(Observable.create(DeviceInfoPresenter::emitLastChargerInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onLastChargerInfoLoaded, this::onLastChargerInfoError));
    }

    /**
     * Runs on the io thread and emits at most one value; a key with no stored record becomes an
     * error with no message, which onLastChargerInfoError maps to null.
     */
    public static void emitLastChargerInfo(ObservableEmitter<ChargerInfo> emitter) throws Exception {
        String lastMac = SPUtils.getInstance().getString("last_mac");
        ChargerInfo info = ChargerInfoDao.getInstance().getByMac(lastMac);
        if (info != null) {
            emitter.onNext(info);
        } else {
            emitter.onError(new Throwable());
        }
    }

    private void onLastChargerInfoLoaded(ChargerInfo info) throws Exception {
        view.showLastChargerInfo(info);
    }

    private void onLastChargerInfoError(Throwable th) throws Exception {
        view.showLastChargerInfo(null);
    }

    public void loadHistory(String mac) {
        // The server is queried with colons removed, but the cache fallback below looks up mac as
        // passed, colons kept; this observer is built with a null view.
        subscribe(apiService.getCurrentRecord(mac.replaceAll(":", "")), new BaseObserver(null) {
            @Override
            public void onSuccess(HttpResponse result) {
                HistoryBean hb = (HistoryBean) result.getData();
                // Each successful fetch is cached before display, so a later failed request can
                // still show this copy.
                LastChargerDao.getInstance().save(hb);
                view.showHistory(hb);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // 尝试从数据库获取
                HistoryBean hb = LastChargerDao.getInstance().findByMac(mac);
                // hb is null when nothing was cached, and showHistory receives it as is.
                view.showHistory(hb);
            }
        });
    }

    public void fetchLocationAndUpload(String mac, String brand) {
        // Without a connection nothing is subscribed and no report is sent, not even the one
        // without a location.
        if (!NetworkUtils.isConnected()) {
            return;
        }
        // Both handlers stay on io threads; a missing location takes the error path and still
        // sends a report, just without coordinates.
        disposables.add(Observable.create(DeviceInfoPresenter::emitLocation)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(location -> this.uploadMacInfo(mac, brand, location),
                        throwable -> this.uploadMacInfoWithoutLocation(mac, brand, throwable)));
    }

    public static void emitLocation(ObservableEmitter<Location> emitter) throws Exception {
        Location location = BatteryUtils.getLastLocation();
        if (location != null) {
            emitter.onNext(location);
        } else {
            emitter.onError(new Throwable());
        }
    }

    /**
     * Coordinates go out as decimal strings, e.g. 22.5 becomes "22.5"; longitude comes before
     * latitude in the argument list.
     */
    private void uploadMacInfo(String mac, String brand, Location location) throws Exception {
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        // Latitude and longitude are resolved to an address string on the io thread, since the
        // lookup blocks.
        String address = BatteryUtils.getAddress(MyApp.getInstance(), location.getLatitude(), location.getLongitude());

        // Built from the secondary Retrofit client rather than the presenter's apiService, so this
        // report goes to a different endpoint.
        ApiService service2 = RetrofitClient.getSecondaryRetrofit().create(ApiService.class);
        subscribe(service2.sendDeviceInfo("uploadMacInfo", mac, AppUtils.getAppVersionCode() + "", Build.VERSION.RELEASE + "",
                AppUtils.getAppVersionName(), "1.0", "YOUR_APP_KEY",
                Build.BRAND + " " + Build.MODEL, longitude + "", latitude + "", address, brand), new UploadSuccessCallback(this, null));
    }

    /**
     * The throwable is ignored; coordinates are sent as "0.0", the address as an empty string, and
     * the reply goes to UploadFallbackCallback.
     */
    private void uploadMacInfoWithoutLocation(String mac, String brand, Throwable t) throws Exception {
        ApiService service2 = RetrofitClient.getSecondaryRetrofit().create(ApiService.class);
        subscribe(service2.sendDeviceInfo("uploadMacInfo", mac, AppUtils.getAppVersionCode() + "", Build.VERSION.RELEASE + "",
                AppUtils.getAppVersionName(), "1.0", "YOUR_APP_KEY",
                Build.BRAND + " " + Build.MODEL, "0.0", "0.0", "", brand), new UploadFallbackCallback(this, null));
    }
}
