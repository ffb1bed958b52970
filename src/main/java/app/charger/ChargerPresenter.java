/*
 * Loads the charger list for a ChargerListView from the remote api and, when asked, first from the
 * local ChargerInfoDao. A successful remote result replaces the stored rows and posts a MsgEvent
 * with code 7. It then keeps the saved "last_mac" pointing at a charger in the list and shows the
 * list.
 */
package app.charger;

import com.blankj.utilcode.util.SPUtils;
import com.dc.wifi.charger.mvp.model.ChargerInfo;
import com.dc.wifi.charger.mvp.model.HttpResponse;
import com.dc.wifi.charger.mvp.model.MsgEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import view.ChargerListView;
import org.greenrobot.eventbus.EventBus;
import base.BaseObserver;
import base.BasePresenter;

import app.charger.db.ChargerInfoDao;

/**
 * 充电器列表
 */

public class ChargerPresenter extends BasePresenter<ChargerListView> {
    public ChargerPresenter(ChargerListView view) {
        super(view);
    }

    /**
     * With isLocal set, the local read and the remote call both run, so showChargers can be called
     * twice.
     */
    public void loadChargers(boolean isLocal){
        if (isLocal)
            loadLocalChargers();

        addSubscription(api.getChargerList(), new BaseObserver<List<ChargerInfo>>(null) {
            @Override
            public void onSuccess(HttpResponse<List<ChargerInfo>> value) {
                // A response that is not a success leaves both the view and the stored rows
                // unchanged.
                if(value.isSuccess()){
                    List<ChargerInfo> list = value.getData();
                    // All rows are deleted before the new list is written, so chargers missing
                    // from the server response also disappear locally.
                    ChargerInfoDao.getInstance().deleteAll();
                    ChargerInfoDao.getInstance().replaceAll(list);
                    EventBus.getDefault().post(new MsgEvent<>(7));
                    String mac = SPUtils.getInstance().getString("last_mac");
                    // If the saved mac is not in the list, the selection moves to the first
                    // charger and a code 5 event carries it; for an empty list an empty mac is
                    // stored and the event carries null. A saved mac that is present causes no
                    // write and no event.
                    if(!list.contains(new ChargerInfo(mac))){
                        if(list.size() > 0) {
                            ChargerInfo chargerInfo = list.get(0);
                            SPUtils.getInstance().put("last_mac", chargerInfo.getMac());
                            EventBus.getDefault().post(new MsgEvent<>(5, chargerInfo));
                        }else {
                            SPUtils.getInstance().put("last_mac", "");
                            EventBus.getDefault().post(new MsgEvent<>(5, null));
                        }
                    }
                    view.showChargers(list);
                }
            }
        });
    }

    public void loadLocalChargers(){
        // The DAO read runs on the io scheduler, and the list is delivered on the main thread,
        // where the view is touched; the Disposable goes into the shared disposables.
        disposables.add(Observable.create(new ObservableOnSubscribe<List<ChargerInfo>>() {
            @Override
            public void subscribe(ObservableEmitter<List<ChargerInfo>> e) throws Exception {
                List<ChargerInfo> list = ChargerInfoDao.getInstance().getAll();
                e.onNext(list);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<ChargerInfo>>() {
                    @Override
                    public void accept(List<ChargerInfo> chargers) throws Exception {
                        view.showChargers(chargers);
                    }
                }));
    }

}
