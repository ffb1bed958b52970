/*
 * Shows, refreshes and deletes one charging test by id. fetchChargingTest first shows the stored
 * record, or null when none exists. On a successful reply it saves the server copy and shows it,
 * so the view should expect up to two calls. deleteChargingTest keeps the local row unless the
 * server confirms the delete.
 */
package app.presenter;

import com.dc.wifi.charger.mvp.model.ChargingTestBean;
import com.dc.wifi.charger.mvp.model.HttpResponse;

import contract.ChargingTestView;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import base.BaseObserver;
import base.BasePresenter;

import app.charger.db.ChargingTestHistoryDao;

public class ChargingTestPresenter extends BasePresenter<ChargingTestView> {

    public ChargingTestPresenter(ChargingTestView view) {
        super(view);
    }

    public void fetchChargingTest(String id) {
        loadChargingTestAsync(id);
        subscribe(api.getChargingTest(id), new BaseObserver(view) {
            @Override
            public void onResponse(HttpResponse response) {
                if (response.isSuccess()) {
                    ChargingTestBean data = (ChargingTestBean) response.getData();
                    // Saving before showing means a later loadChargingTestAsync finds the server
                    // copy locally.
                    ChargingTestHistoryDao.getInstance().save(data);
                    view.showChargingTest(data);
                }
            }
        });
    }

    public void deleteChargingTest(String id) {
        subscribe(api.deleteChargingTest(id), new BaseObserver(view) {
            @Override
            public void onResponse(HttpResponse response) {
                if (response.isSuccess()) {
                    ChargingTestHistoryDao.getInstance().deleteById(id);
                }
                // Called for every reply, success or not, so the view learns the outcome of any
                // delete that got a response.
                view.onDeleteResult(response.isSuccess());
            }
        });
    }

    public final void loadChargingTestAsync(String id) {
        disposables.add(Observable.create((ObservableOnSubscribe<ChargingTestBean>) emitter -> {
            //查询数据库
            ChargingTestBean bean = ChargingTestHistoryDao.getInstance().queryById(id);
            if (bean != null) {
                emitter.onNext(bean);
            } else {
                // The Throwable carries no message; the error handler ignores it and shows null.
                emitter.onError(new Throwable());
            }

        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onChargingTestLoaded, this::onChargingTestError));
    }

    private void onChargingTestLoaded(ChargingTestBean bean) throws Exception {
        view.showChargingTest(bean);
    }

    private void onChargingTestError(Throwable throwable) throws Exception {
        view.showChargingTest(null);
    }
}
