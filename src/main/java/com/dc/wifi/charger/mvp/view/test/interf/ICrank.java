/*
 * View callback that receives the latest crank test, or null when none exists.
 */
package com.dc.wifi.charger.mvp.view.test.interf;

import com.dc.wifi.charger.mvp.base.BaseView;
import com.dc.wifi.charger.mvp.model.CrankTestBean;

public interface ICrank extends BaseView {
    void getCrank(CrankTestBean crankTest);
}
