/*
 * Base presenter that holds the view, two ApiStores clients built from RetrofitFactory's two
 * Retrofit instances, and a CompositeDisposable that collects every subscription made through
 * addNetworkObservable, so detach can cancel them together.
 */
package com.dc.wifi.charger.mvp.base;

import com.dc.wifi.charger.mvp.model.HttpResponse;
import com.dc.wifi.charger.retrofit.ApiStores;
import com.dc.wifi.charger.retrofit.RetrofitFactory;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class BasePresenter<T> {

    protected ApiStores apiStores;
    protected ApiStores apiStores1;
    public CompositeDisposable compositeDisposable;

    public T mView;

    public BasePresenter(T mView) {
        this.mView = mView;
        apiStores = RetrofitFactory.retrofit().create(ApiStores.class);
        apiStores1 = RetrofitFactory.retrofit1().create(ApiStores.class);
        compositeDisposable = new CompositeDisposable();
    }

    /**
     * 在 io 线程请求、主线程回调，并把订阅加入 compositeDisposable 以便统一取消。
     */
    protected void addNetworkObservable(Observable observable, Observer<? extends HttpResponse> observer) {
        // Requests run on the io scheduler and results arrive on the Android main thread, so
        // observers may touch views; doOnSubscribe registers each disposable as soon as the
        // subscription is made.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe((Consumer<Disposable>) disposable -> {
                    compositeDisposable.add(disposable);
                })
                .subscribe(observer);
    }

    /**
     * 解绑，对象销毁的时候取消订阅，防止异步请求过长，界面已经被销毁
     */
    public void detach() {
        if (compositeDisposable != null) {
            // clear disposes the held subscriptions but keeps the container usable, so later
            // addNetworkObservable calls still work.
            compositeDisposable.clear();
        }
    }
}
