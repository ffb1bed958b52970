/*
 * Shows and deletes one history record by test id. loadHistoryAsync reads the local record on an
 * IO thread and shows it on the main thread. If that record's data list is empty, fetchHistory
 * asks the server, saves the reply and shows it. When no local record exists, the view gets null
 * and no request is made, so callers that need server data call fetchHistory directly.
 */
package app.presenter;

import com.dc.wifi.charger.mvp.model.HistoryBean;
import com.dc.wifi.charger.mvp.model.HttpResponse;

import contract.HistoryView;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import base.BaseObserver;
import base.BasePresenter;

import app.charger.db.HistoryDao;

public class HistoryPresenter extends BasePresenter<HistoryView> {

    public HistoryPresenter(HistoryView view) {
        super(view);
    }

    public void loadHistoryAsync(String testId) {
        // The success lambda keeps testId so the loaded callback can request the same record from
        // the server.
        disposables.add(Observable.create((ObservableOnSubscribe<HistoryBean>) emitter -> {
            //查询数据库
            HistoryBean historyBean = HistoryDao.getInstance().queryById(testId);
            if (historyBean != null) {
                emitter.onNext(historyBean);
            } else {
                emitter.onError(new Throwable());
            }

        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(historyBean -> onHistoryLoaded(testId, historyBean), this::onHistoryError));
    }

    public final void fetchHistory(String testId) {
        subscribe(api.getHistory(testId), new BaseObserver(view) {
            @Override
            public void onResponse(HttpResponse response) {
                if (response.isSuccess()) {
                    HistoryBean data = (HistoryBean) response.getData();
                    HistoryDao.getInstance().save(data);
                    view.showHistory(data);
                }
            }
        });
    }

    private void onHistoryLoaded(String testId, HistoryBean historyBean) throws Exception {
        view.showHistory(historyBean);
        // The local record is shown either way; only an empty data list triggers the server fetch.
        if (historyBean.getDataList().size() == 0) {
            fetchHistory(testId);
        }
    }

    private void onHistoryError(Throwable throwable) throws Exception {
        view.showHistory(null);
    }

    public void deleteHistory(String testId) {
        subscribe(api.deleteHistory(testId), new BaseObserver(view) {
            @Override
            public void onResponse(HttpResponse response) {
                if (response.isSuccess()) {
                    HistoryDao.getInstance().deleteById(testId);
                }
                // Reported for every response, while the local row is deleted only on success.
                view.onDeleteResult(response.isSuccess());
            }
        });
    }
}
