/*
 * If the model already holds a user, this screen opens MainActivity and finishes before it loads a
 * layout. Otherwise it fills the email field with the stored email and wires three buttons:
 * sending a code, logging in with email and code, and starting a WeChat sign-in. The email buttons
 * check their fields before calling LoginPresenter. The WeChat answer arrives as EventBus event 21
 * and goes to signInThird. A successful login by either path opens MainActivity and finishes this
 * screen.
 */
package com.dc.wifi.charger.mvp.view.login.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.dc.wifi.charger.R;
import com.dc.wifi.charger.mvp.base.BaseActivity;
import com.dc.wifi.charger.mvp.main.MainModel;
import com.dc.wifi.charger.mvp.main.activity.MainActivity;
import com.dc.wifi.charger.mvp.model.MsgEvent;
import com.dc.wifi.charger.mvp.view.login.interf.ILogin;
import com.dc.wifi.charger.mvp.view.login.presenter.LoginPresenter;
import com.dc.wifi.charger.util.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The launcher: signs in with an emailed code or with WeChat; with a stored user it goes straight
 * on to the main screen.
 */
public class LoginActivity extends BaseActivity<LoginPresenter> implements ILogin {

    private EditText emailEt;
    private EditText codeEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This early exit returns before setContentView, the presenter and the EventBus
        // registration, so none of them exist on this path.
        if (MainModel.getInstance().getUserInfo() != null) {
            ActivityUtils.startActivity(MainActivity.class);
            finish();
            return;
        }
        setContentView(R.layout.activity_login);
        presenter = new LoginPresenter(this);
        emailEt = findViewById(R.id.email);
        codeEt = findViewById(R.id.code);
        emailEt.setText(MainModel.getInstance().getEmail());
        findViewById(R.id.send_code).setOnClickListener(v -> {
            String mail = emailEt.getText().toString().trim();
            // An email that is empty after trimming shows a toast and sends no request.
            if (TextUtils.isEmpty(mail)) {
                ToastUtils.showShort(R.string.input_email);
                return;
            }
            presenter.sendLoginAuthCodeMail(mail);
        });
        findViewById(R.id.login).setOnClickListener(v -> {
            String mail = emailEt.getText().toString().trim();
            String code = codeEt.getText().toString().trim();
            // Both fields must be non-empty after trimming before the presenter is called.
            if (TextUtils.isEmpty(mail) || TextUtils.isEmpty(code)) {
                ToastUtils.showShort(R.string.input_email_code);
                return;
            }
            presenter.emailLogin(mail, code);
        });
        // The WeChat code does not come back here directly. It arrives as event 21 in onMsgEvent.
        findViewById(R.id.wechat_login).setOnClickListener(v -> Utils.getWeChatUserInfo(this));
        EventBus.getDefault().register(this);
    }

    /**
     * Event 21 carries the code WeChat gave WXEntryActivity; it is signed in with grant type
     * "weixin" (signInThird's third argument is the grantType the server reads).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent event) {
        // Other event types are ignored.
        if (event.type == 21) {
            presenter.signInThird((String) event.data, null, "weixin", null, null);
        }
    }

    @Override
    protected void onDestroy() {
        // The stored-user exit in onCreate finishes without registering, so this check keeps
        // onDestroy from unregistering a subscriber that was never registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public void loginResult(boolean success) {
        // On failure the screen stays as it is, and any message is left to the presenter.
        if (success) {
            ActivityUtils.startActivity(MainActivity.class);
            finish();
        }
    }

    @Override
    public void sendResult(boolean success, String msg) {
        // A null or empty message shows no toast.
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.showShort(msg);
        }
    }
}
