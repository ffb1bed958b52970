/*
 * Signs the user in with an emailed code or a third-party token, and asks the server to mail a
 * login code. Every request carries the push registration id that PushAgent reports at call time.
 * On a successful login, the returned UserInfo is stored in MainModel before loginResult is
 * called, so the view can read the user as soon as it is told the login worked.
 */
package com.dc.wifi.charger.mvp.view.login.presenter;

import com.dc.wifi.charger.app.MyApp;
import com.dc.wifi.charger.mvp.base.BaseObserver;
import com.dc.wifi.charger.mvp.base.BasePresenter;
import com.dc.wifi.charger.mvp.main.MainModel;
import com.dc.wifi.charger.mvp.model.HttpResponse;
import com.dc.wifi.charger.mvp.model.UserInfo;
import com.dc.wifi.charger.mvp.view.login.interf.ILogin;
import com.umeng.message.PushAgent;

public class LoginPresenter extends BasePresenter<ILogin> {
    public LoginPresenter(ILogin o) {
        super(o);
    }

    public void emailLogin(String mail, String code) {
        String registrationId = PushAgent.getInstance(MyApp.getApp()).getRegistrationId();
        // The same registration id fills two parameters of emailLogin.
        addNetworkObservable(apiStores.emailLogin(mail, code, registrationId, registrationId),
                new BaseObserver(mView) {
                    @Override
                    public void onResponseSuccess(HttpResponse httpResponse) {
                        if (httpResponse.isSuccess()) {
                            UserInfo data = (UserInfo) httpResponse.getData();
                            // The user is stored before the view is notified. If this order were
                            // reversed, a handler for loginResult(true) could find no user in
                            // MainModel.
                            MainModel.getInstance().setUserInfo(data);
                        }
                        // The view always hears the outcome, including false when the server
                        // rejects the code.
                        LoginPresenter.this.mView.loginResult(httpResponse.isSuccess());
                    }
                });
    }

    public void sendLoginAuthCodeMail(String mail) {
        String registrationId = PushAgent.getInstance(MyApp.getApp()).getRegistrationId();
        addNetworkObservable(apiStores.sendLoginAuthCodeMail(mail, registrationId),
                new BaseObserver(mView) {
                    @Override
                    public void onResponseSuccess(HttpResponse httpResponse) {
                        // The server message is passed on for both success and failure, so the
                        // view can show the reason a send failed.
                        LoginPresenter.this.mView.sendResult(httpResponse.isSuccess(), httpResponse.getMsg());
                    }
                });
    }

    public void signInThird(String userKey, String idToken, String grantType, String tokenSecret, String name) {
        // Five of the arguments come straight from the caller. Only the registration id is added
        // here.
        addNetworkObservable(apiStores.signInThird(userKey, idToken, grantType, tokenSecret, name, PushAgent.getInstance(MyApp.getApp()).getRegistrationId()),
                new BaseObserver(mView) {
                    @Override
                    public void onResponseSuccess(HttpResponse httpResponse) {
                        if (httpResponse.isSuccess()) {
                            UserInfo data = (UserInfo) httpResponse.getData();
                            MainModel.getInstance().setUserInfo(data);
                        }
                        // This follows the same order as emailLogin: the user is stored first,
                        // then the result goes to loginResult.
                        LoginPresenter.this.mView.loginResult(httpResponse.isSuccess());
                    }
                });
    }

}
