/*
 * View callbacks for a battery test detail screen, receiving a delete outcome and one loaded test.
 */
package com.dc.wifi.charger.mvp.view.history.interf;

import com.dc.wifi.charger.mvp.base.BaseView;
import com.dc.wifi.charger.mvp.model.BatteryTestBean;

public interface IBatteryDetail extends BaseView {
    void deleteResult(boolean isSuccess);

    void getBatteryTest(BatteryTestBean batteryTest);
}
