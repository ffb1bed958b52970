/*
 * Loads and deletes one crank test by id through CrankTestHistoryDao and the server. The stored
 * test is shown first, then the server's test is saved with replace and shown, so getCrank may be
 * called twice. Deletion removes the local record only when the server reports success.
 */
package com.dc.wifi.charger.mvp.view.history.presenter;

import com.dc.wifi.charger.mvp.base.BaseObserver;
import com.dc.wifi.charger.mvp.base.BasePresenter;
import com.dc.wifi.charger.mvp.db.CrankTestHistoryDao;
import com.dc.wifi.charger.mvp.model.CrankTestBean;
import com.dc.wifi.charger.mvp.model.HttpResponse;
import com.dc.wifi.charger.mvp.view.history.interf.ICrankDetail;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class CrankDetailPresenter extends BasePresenter<ICrankDetail> {
    public CrankDetailPresenter(ICrankDetail iView) {
        super(iView);
    }

    /**
     * The view always learns the server's answer here. A false answer leaves the stored test
     * untouched.
     */
    public void deleteCrankTest(String testId) {
        addNetworkObservable(apiStores.removeCrankTest(testId), new BaseObserver(mView) {
            @Override
            public void onResponseSuccess(HttpResponse entity) {
                if (entity.isSuccess()) {
                    CrankTestHistoryDao.getInstance().deleteByTestId(testId);
                }
                mView.deleteResult(entity.isSuccess());
            }
        });
    }

    /**
     * The DAO read happens on the io scheduler and the result is delivered on the main thread. A
     * null record becomes an error that surfaces as getCrank(null).
     */
    private void getCrankTest(String testId) {
        compositeDisposable.add(Observable.create(new ObservableOnSubscribe<CrankTestBean>() {
            @Override
            public void subscribe(ObservableEmitter<CrankTestBean> emitter) throws Exception {
                CrankTestBean bean = CrankTestHistoryDao.getInstance().getCrankTestData(testId);
                if (bean != null) {
                    emitter.onNext(bean);
                } else {
                    emitter.onError(new Throwable());
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bean -> mView.getCrank(bean), throwable -> mView.getCrank(null)));
    }

    /**
     * The local read is started first so stored data can appear while the network call is pending.
     * The server test, if any, is saved with replace before the view receives it.
     */
    public void getCrankTestNet(String testId) {
        getCrankTest(testId);
        addNetworkObservable(apiStores.getCrankTestBean(testId), new BaseObserver(mView) {
            @Override
            public void onResponseSuccess(HttpResponse entity) {
                if (entity.isSuccess()) {
                    CrankTestBean test = (CrankTestBean) entity.getData();
                    CrankTestHistoryDao.getInstance().replace(test);
                    mView.getCrank(test);
                }
            }
        });
    }
}
