/*
 * View callback that receives the latest charging test, or null when none exists.
 */
package com.dc.wifi.charger.mvp.view.test.interf;

import com.dc.wifi.charger.mvp.base.BaseView;
import com.dc.wifi.charger.mvp.model.ChargingTestBean;

public interface ICharging extends BaseView {
    void getCharging(ChargingTestBean chargingTest);
}
