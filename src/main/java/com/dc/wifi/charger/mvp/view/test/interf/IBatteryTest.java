/*
 * View callback that receives the latest battery test, or null when none exists.
 */
package com.dc.wifi.charger.mvp.view.test.interf;

import com.dc.wifi.charger.mvp.base.BaseView;
import com.dc.wifi.charger.mvp.model.BatteryTestBean;

public interface IBatteryTest extends BaseView {
    void getBatteryTest(BatteryTestBean batteryTest);
}
