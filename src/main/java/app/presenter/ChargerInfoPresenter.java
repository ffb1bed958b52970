/*
 * Loads chart series for a charger from the server, and the last used charger's details from the
 * local database. The four fetch methods call different endpoints with the same arguments and all
 * pass the reply list to showChartData. As a result, the view is not told which series a list
 * holds. loadChargerInfoAsync shows the device stored under the last_mac preference key, or null.
 */
package app.presenter;

import com.blankj.utilcode.util.SPUtils;
import com.dc.wifi.charger.mvp.model.ChargerInfo;
import com.dc.wifi.charger.mvp.model.HttpResponse;

import contract.ChargerInfoView;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import base.BaseObserver;
import base.BasePresenter;

import app.charger.db.ChargerInfoDao;

import util.TimeUtils;

public class ChargerInfoPresenter extends BasePresenter<ChargerInfoView> {

    public ChargerInfoPresenter(ChargerInfoView view) {
        super(view);
    }

    public void fetchVoltageData(String mac, long timeMillis) {
        // The address is sent without colons and the day as TimeUtils.formatDate of timeMillis.
        // BaseObserver gets no view here, and a reply that is not a success shows nothing.
        subscribe(api.getVoltageData(mac.replaceAll(":", ""), TimeUtils.formatDate(timeMillis)), new BaseObserver(null) {//NOSONAR
            @Override
            public void onResponse(HttpResponse response) {
                if (response.isSuccess()) {
                    List data = (List) response.getData();
                    view.showChartData(data);
                }
            }
        });
    }

    public void fetchCurrentData(String mac, long timeMillis) {
        subscribe(api.getCurrentData(mac.replaceAll(":", ""), TimeUtils.formatDate(timeMillis)), new BaseObserver(null) {//NOSONAR
            @Override
            public void onResponse(HttpResponse response) {
                if (response.isSuccess()) {
                    List data = (List) response.getData();
                    view.showChartData(data);
                }
            }
        });
    }

    public void fetchPowerData(String mac, long timeMillis) {
        subscribe(api.getPowerData(mac.replaceAll(":", ""), TimeUtils.formatDate(timeMillis)), new BaseObserver(null) {//NOSONAR
            @Override
            public void onResponse(HttpResponse response) {
                if (response.isSuccess()) {
                    List data = (List) response.getData();
                    view.showChartData(data);
                }
            }
        });
    }

    public void fetchTemperatureData(String mac, long timeMillis) {
        subscribe(api.getTemperatureData(mac.replaceAll(":", ""), TimeUtils.formatDate(timeMillis)), new BaseObserver(null) {//NOSONAR
            @Override
            public void onResponse(HttpResponse response) {
                if (response.isSuccess()) {
                    List data = (List) response.getData();
                    view.showChartData(data);
                }
            }
        });
    }

    public void loadChargerInfoAsync() {
        disposables.add(Observable.create((ObservableOnSubscribe<ChargerInfo>) emitter -> {
            // The address comes from SPUtils preferences, so this shows whichever charger was
            // stored there last, not one chosen by the caller.
            ChargerInfo chargerInfoBean = ChargerInfoDao.getInstance().getByMac(SPUtils.getInstance().getString("last_mac"));
            if (chargerInfoBean != null) {
                emitter.onNext(chargerInfoBean);
            } else {
                // When there is no match or the query fails, onChargerInfoError runs and the view
                // receives null.
                emitter.onError(new Throwable());
            }

        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onChargerInfoLoaded, this::onChargerInfoError));
    }

    private void onChargerInfoLoaded(ChargerInfo chargerInfoBean) throws Exception {
        view.showChargerInfo(chargerInfoBean);
    }

    private void onChargerInfoError(Throwable throwable) throws Exception {
        view.showChargerInfo(null);
    }
}
