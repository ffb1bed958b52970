/*
 * Subclasses assign presenter in their own onCreate; this class only reads it, so a screen that
 * never sets one skips the detach. The one dialog is made on the first request and reused after
 * that.
 */
package com.dc.wifi.charger.mvp.base;

import androidx.appcompat.app.AppCompatActivity;

import com.dc.wifi.charger.util.dialog.WaitDialog;

/**
 * Base of the screens: shows WaitDialog while a request runs and hides it on any result; the
 * presenter is detached when the screen goes.
 */
public abstract class BaseActivity<P extends BasePresenter> extends AppCompatActivity implements BaseView {

    protected P presenter;
    private WaitDialog waitDialog;

    @Override
    public void showLoading(String msg) {
        // A finishing activity cannot show a dialog window, so the request then runs with no
        // dialog.
        if (isFinishing()) {
            return;
        }
        if (waitDialog == null) {
            waitDialog = new WaitDialog(this);
        }
        waitDialog.show();
        // The message is set on every call, so a later request replaces the text of an earlier
        // one.
        waitDialog.setMessage(msg);
    }

    public void hideLoading() {
        // The check lets hideLoading run when nothing is showing, as each result callback and
        // onDestroy do.
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
    }

    @Override
    public void showContent() {
        hideLoading();
    }

    @Override
    public void showError() {
        hideLoading();
    }

    @Override
    public void showEmpty() {
        hideLoading();
    }

    @Override
    public void showNoNetwork() {
        hideLoading();
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy so its window does not outlive the
        // activity.
        hideLoading();
        if (presenter != null) {
            presenter.detach();
        }
        super.onDestroy();
    }
}
