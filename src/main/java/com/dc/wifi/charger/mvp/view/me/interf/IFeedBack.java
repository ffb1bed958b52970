/*
 * View callback that reports whether a feedback submission succeeded.
 */
package com.dc.wifi.charger.mvp.view.me.interf;

import com.dc.wifi.charger.mvp.base.BaseView;

public interface IFeedBack extends BaseView {
    void result(boolean success);
}
