/*
 * Loads the main screen's device list, optionally showing the locally cached list first and then
 * refreshing from the server. A successful reply replaces the ChargerInfoDao table and posts
 * MsgEvent 7. It then checks the "last_mac" preference: if that device is no longer listed, it
 * selects the first device or clears the selection, and posts MsgEvent 5. The view can receive the
 * list twice per call, once from cache and once from the server.
 */
package com.dc.wifi.charger.mvp.main.presenter;

import com.blankj.utilcode.util.SPUtils;
import com.dc.wifi.charger.mvp.base.BaseObserver;
import com.dc.wifi.charger.mvp.base.BasePresenter;
import com.dc.wifi.charger.mvp.db.ChargerInfoDao;
import com.dc.wifi.charger.mvp.main.interf.IMain;
import com.dc.wifi.charger.mvp.model.ChargerInfo;
import com.dc.wifi.charger.mvp.model.HttpResponse;
import com.dc.wifi.charger.mvp.model.MsgEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MainPresenter extends BasePresenter<IMain> {

    public MainPresenter(IMain iMain) {
        super(iMain);
    }

   /**
     * 获得设备列表
     */
    public void getChargerList(boolean showLocalFirst) {

        if (showLocalFirst) {
            getLocalChargerList();
        }

        // When isSuccess is false, nothing is written and the view is not called.
        addNetworkObservable(apiStores.deviceList(), new BaseObserver(null) {

            @Override
            public void onResponseSuccess(HttpResponse data) {
                if (data.isSuccess()) {
                    // 成功，继续
                    List<ChargerInfo> chargerInfoList = (List<ChargerInfo>) data.getData();
                    // 存到数据库
                    ChargerInfoDao.getInstance().deleteAll();
                    // Deleting everything first means devices dropped on the server also disappear
                    // locally.
                    ChargerInfoDao.getInstance().replaceAll(chargerInfoList);
                    EventBus.getDefault().post(new MsgEvent<>(7));

                    // 当sp中记录的最后一次连接设备已被删除，则清空当前选中的设备并跳转到空白页
                    String mac = SPUtils.getInstance().getString("last_mac");
                    // Membership is tested through ChargerInfo equality against an instance built
                    // from the stored mac alone.
                    if (chargerInfoList.contains(new ChargerInfo(mac))) {
                        // 不处理
                    } else {
                        // For example, if the stored mac is absent and the list is [A, B], A
                        // becomes last_mac. If the list is empty, last_mac becomes "" and event 5
                        // carries null.
                        if (chargerInfoList.size() > 0) {
                            // 默认选择第一个设备
                            ChargerInfo chargerInfo = chargerInfoList.get(0);
                            SPUtils.getInstance().put("last_mac", chargerInfo.getMac());
                            EventBus.getDefault().post(new MsgEvent<>(5, chargerInfo));
                        } else {
                            SPUtils.getInstance().put("last_mac", "");
                            EventBus.getDefault().post(new MsgEvent<>(5, null));
                        }
                    }

                    mView.getChargerList(chargerInfoList);
                }
            }

        });
    }

    /**
     * Reads the cached list at once and delivers it on the main thread, ahead of any server answer
     * requested after it.
     */
    public void getLocalChargerList() {
        // There is no subscribeOn, so the DAO read runs on the calling thread during subscribe,
        // and only delivery is posted to the main thread. The stream emits once and never
        // completes.
        compositeDisposable.add(Observable.create((ObservableOnSubscribe<List<ChargerInfo>>) (e) -> {
            List<ChargerInfo> chargerInfoList = ChargerInfoDao.getInstance().getChargerInfoList();
            e.onNext(chargerInfoList);
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribe((data) -> {
                    mView.getChargerList(data);
                }));
    }

}
