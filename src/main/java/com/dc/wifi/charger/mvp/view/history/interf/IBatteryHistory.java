/*
 * View callback that receives a list of battery tests, or null when the local read fails.
 */
package com.dc.wifi.charger.mvp.view.history.interf;

import com.dc.wifi.charger.mvp.base.BaseView;
import com.dc.wifi.charger.mvp.model.BatteryTestBean;

import java.util.List;

public interface IBatteryHistory extends BaseView {
    void getBatteryTestList(List<BatteryTestBean> batteryTestList);
}
