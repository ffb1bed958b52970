/*
 * View callbacks for login outcome and auth-code mail sending outcome.
 */
package com.dc.wifi.charger.mvp.view.login.interf;

import com.dc.wifi.charger.mvp.base.BaseView;

public interface ILogin extends BaseView {
    void loginResult(boolean success);

    void sendResult(boolean success, String msg);
}
