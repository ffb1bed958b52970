/*
 * View callback receiving a month of charging tests, or null when the local read fails.
 */
package com.dc.wifi.charger.mvp.view.history.interf;

import com.dc.wifi.charger.mvp.base.BaseView;
import com.dc.wifi.charger.mvp.model.ChargingTestBean;

import java.util.List;

public interface IChargingHistory extends BaseView {
    void getChargingTestList(List<ChargingTestBean> chargingTestList);
}
