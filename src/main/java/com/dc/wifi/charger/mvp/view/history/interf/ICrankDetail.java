/*
 * View callbacks for a crank test detail screen, receiving a delete outcome and one loaded test.
 */
package com.dc.wifi.charger.mvp.view.history.interf;

import com.dc.wifi.charger.mvp.base.BaseView;
import com.dc.wifi.charger.mvp.model.CrankTestBean;

public interface ICrankDetail extends BaseView {
    void deleteResult(boolean isSuccess);

    void getCrank(CrankTestBean crankTest);
}
