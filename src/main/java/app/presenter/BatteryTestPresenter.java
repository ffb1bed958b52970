/*
 * Shows, refreshes and deletes one battery test by id. fetchBatteryTest first shows the stored
 * record, or null when none is found. On a successful reply it saves the server copy and shows it,
 * so the view can be called twice. deleteBatteryTest removes the local row only after the server
 * reports success.
 */
package app.presenter;

import com.dc.wifi.charger.mvp.model.BatteryTestBean;
import com.dc.wifi.charger.mvp.model.HttpResponse;

import app.charger.db.BatteryTestDao;
import contract.BatteryTestView;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import base.BaseObserver;
import base.BasePresenter;

public class BatteryTestPresenter extends BasePresenter<BatteryTestView> {

    public BatteryTestPresenter(BatteryTestView view) {
        super(view);
    }

    public void fetchBatteryTest(String id) {
        loadBatteryTestAsync(id);
        subscribe(api.getBatteryTest(id), new BaseObserver(view) {
            @Override
            public void onResponse(HttpResponse response) {
                if (response.isSuccess()) {
                    BatteryTestBean data = (BatteryTestBean) response.getData();
                    BatteryTestDao.getInstance().save(data);
                    // The server copy is shown directly, not reloaded from the database.
                    view.showBatteryTest(data);
                }
            }
        });
    }

    public void deleteBatteryTest(String id) {
        subscribe(api.deleteBatteryTest(id), new BaseObserver(view) {
            @Override
            public void onResponse(HttpResponse response) {
                if (response.isSuccess()) {
                    BatteryTestDao.getInstance().deleteById(id);
                }
                // The view hears the outcome of every response; after a failed delete the local
                // row is kept.
                view.onDeleteResult(response.isSuccess());
            }
        });
    }

    public final void loadBatteryTestAsync(String id) {
        disposables.add(Observable.create((ObservableOnSubscribe<BatteryTestBean>) emitter -> {
            BatteryTestBean bean = BatteryTestDao.getInstance().queryById(id);
            if (bean != null) {
                emitter.onNext(bean);
            } else {
                // A missing row and a query exception both reach onBatteryTestError, which passes
                // null to the view.
                emitter.onError(new Throwable());
            }

        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onBatteryTestLoaded, this::onBatteryTestError));
    }

    private void onBatteryTestLoaded(BatteryTestBean bean) throws Exception {
        view.showBatteryTest(bean);
    }

    private void onBatteryTestError(Throwable throwable) throws Exception {
        view.showBatteryTest(null);
    }
}
