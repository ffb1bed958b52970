/*
 * Shows the user's chargers from the local store and keeps that store in line with the server.
 * loadChargers reads ChargerInfoDao on an io thread and hands the list to the view on the main
 * thread. refreshChargers fetches the server list, replaces the whole local store and fixes the
 * "last_mac" preference if that charger is gone. It then reloads locally. removeCharger unbinds
 * one charger on the server and posts an EventBus event when that succeeds.
 */
package app.charger.presenter;

import com.blankj.utilcode.util.SPUtils;
import com.dc.wifi.charger.mvp.model.ChargerInfo;
import com.dc.wifi.charger.mvp.model.HttpResponse;
import com.dc.wifi.charger.mvp.model.MsgEvent;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import base.BaseObserver;
import base.BasePresenter;
import app.charger.db.ChargerInfoDao;
import view.ChargerView;

public class ChargerListPresenter extends BasePresenter<ChargerView> {

    public ChargerListPresenter(ChargerView view) {
        super(view);
    }

    /**
     * A null list from the DAO becomes an error, and the error path gives the view null. An empty
     * list is still passed on through onNext.
     */
    public static void loadLocalChargers(ObservableEmitter<List<ChargerInfo>> e) throws Exception {
        List<ChargerInfo> result = ChargerInfoDao.getInstance().getAll();
        if (result != null) {
            e.onNext(result);
        } else {
            e.onError(new Throwable());
        }
    }

    private void onChargersLoaded(List<ChargerInfo> result) throws Exception {
        view.showChargers(result);
    }

    private void onChargersLoadFailed(Throwable throwable) throws Exception {
        // On failure the view gets null rather than keeping its old list, so showChargers must
        // accept null.
        view.showChargers(null);
    }

    public void removeCharger(final ChargerInfo info) {
        // The server takes the MAC without colons, so "AA:BB:CC" is sent as "AABBCC".
        subscribe(model.unbind(info.getMac().replaceAll(":", "")), new BaseObserver(view) {
            @Override
            public void onSuccess(HttpResponse result) {
                // The view hears the outcome either way, but the MsgEvent 8 carrying the colon
                // form of the MAC is posted only on success.
                view.onRemoveResult(result.isSuccess(), info);
                if (result.isSuccess()) {
                    EventBus.getDefault().post(new MsgEvent<>(8, info.getMac()));
                }
            }
        });
    }

    /**
     * With load true the cached list is shown at once, so the view receives showChargers twice:
     * once from the cache and once after the server reply.
     */
    public void refreshChargers(boolean load) {
        if (load) {
            loadChargers();
        }
        subscribe(model.getChargers(), new BaseObserver(view) {
            @Override
            public void onSuccess(HttpResponse result) {
                if (result.isSuccess()) {
                    List<ChargerInfo> chargers = (List<ChargerInfo>) result.getData();
                    // The store is emptied before the server list is written, so chargers removed
                    // on the server disappear locally too.
                    ChargerInfoDao.getInstance().deleteAll();
                    ChargerInfoDao.getInstance().replaceAll(chargers);
                    EventBus.getDefault().post(new MsgEvent<>(7));

                    String lastMac = SPUtils.getInstance().getString("last_mac");
                    // The match is made with a ChargerInfo built from the stored MAC alone, so it
                    // depends on how ChargerInfo.equals compares.
                    if (!chargers.contains(new ChargerInfo(lastMac))) {
                        // If the remembered charger is no longer bound, the first charger in
                        // server order becomes the current one. With an empty list, "last_mac" is
                        // set to "" and MsgEvent 5 carries null.
                        if (chargers.size() > 0) {
                            ChargerInfo connected = chargers.get(0);
                            SPUtils.getInstance().put("last_mac", connected.getMac());
                            EventBus.getDefault().post(new MsgEvent<>(5, connected));
                        } else {
                            SPUtils.getInstance().put("last_mac", "");
                            EventBus.getDefault().post(new MsgEvent<>(5, null));
                        }
                    }
                    // Reloads from the store after it was rewritten, so the view shows the
                    // server's copy.
                    loadChargers();
                }
            }
        });
    }

    public void loadChargers() {
        // Kept in disposables so this work can be disposed together with the presenter's other
        // subscriptions.
        disposables.add(Observable.create((ObservableEmitter<List<ChargerInfo>> e) -> loadLocalChargers(e))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onChargersLoaded, this::onChargersLoadFailed));
    }
}
