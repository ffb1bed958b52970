/*
 * Base RxJava observer for HTTP calls that moves a BaseView through loading, content, error and
 * no-network states and passes results on to subclasses. Building the observer shows the loading
 * state. onSubscribe cancels the request when the device is offline, onNext hands every response
 * to onResponseSuccess and then reports a failed code, and onError picks a toast by exception
 * type. With a null view, all view calls and the onError toasts are skipped, while
 * onResponseSuccess and the 401 handling and message toast in onResponseCodeError still run.
 */
package com.dc.wifi.charger.mvp.base;

import android.accounts.NetworkErrorException;
import android.text.TextUtils;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.dc.wifi.charger.R;
import com.dc.wifi.charger.app.MyApp;
import com.dc.wifi.charger.mvp.main.MainModel;
import com.dc.wifi.charger.mvp.model.HttpResponse;
import com.dc.wifi.charger.mvp.view.login.activity.DialogActivity;
import com.dc.wifi.charger.util.Utils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.net.SocketTimeoutException;

public abstract class BaseObserver<T> implements Observer<HttpResponse<T>> {

    private BaseView mBaseView;

    public BaseObserver(BaseView baseView) {
        mBaseView = baseView;
        if (mBaseView != null) {
            mBaseView.showLoading(MyApp.getApp().getString(R.string.loading));
        }
    }

    public BaseObserver(BaseView baseView, boolean showLoading) {
        mBaseView = baseView;
        if (mBaseView != null && showLoading) {
            mBaseView.showLoading(MyApp.getApp().getString(R.string.loading));
        }
    }

    @Override
    public void onSubscribe(Disposable d) {
        // When offline, the subscription is disposed before any request goes out and onError is
        // called directly; showNoNetwork comes after onError's showError, so the view ends in the
        // no-network state.
        if (!Utils.networkConnected(MyApp.getApp())) {
            d.dispose();
            onError(new NetworkErrorException());
            if (mBaseView != null) {
                mBaseView.showNoNetwork();
            }
        }
    }

    @Override
    public void onNext(HttpResponse<T> httpResponse) {
        if (mBaseView != null) {
            mBaseView.showContent();
        }
        // onResponseSuccess receives every response, including ones whose isSuccess is false, so
        // subclasses must check it themselves; the code-error handling only runs after it.
        onResponseSuccess(httpResponse);
        if (!httpResponse.isSuccess()) {
            onResponseCodeError(httpResponse.getCode(), httpResponse.getMsg());
        }
    }

    @Override
    public void onError(Throwable e) {
        LogUtils.d("onError:" + e.getMessage());
        if (mBaseView != null) {
            mBaseView.showError();
            if (e instanceof SocketTimeoutException) {
                ToastUtils.showShort(R.string.connect_timeout);
            } else if (e instanceof NetworkErrorException) {
                ToastUtils.showShort(R.string.net_error_try);
            } else {
                ToastUtils.showShort(R.string.system_error);
            }
        }
    }


    @Override
    public void onComplete() {
        LogUtils.d("onComplete");
    }

    public abstract void onResponseSuccess(HttpResponse<T> httpResponse);

    /**
     * 处理返回码错误，401 时清除用户信息并跳转登录提示。
     *
     * @param code 返回码
     * @param msg  返回的提示信息
     */
    public void onResponseCodeError(int code, String msg) {
        if (mBaseView != null) {
            mBaseView.showError();
        }
        // A 401 clears the stored user info and opens DialogActivity; the server message is still
        // shown afterwards if it is non-empty.
        if (code == 401) {
            MainModel.getInstance().setUserInfo(null);
            ActivityUtils.startActivity(DialogActivity.class);
        }
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.showShort(msg);
        }
    }

}
