/*
 * View contract for the charger screen, which receives the selected charger (null when none is
 * found) and its last charging record.
 */
package com.dc.wifi.charger.mvp.view.charger.interf;

import com.dc.wifi.charger.mvp.base.BaseView;
import com.dc.wifi.charger.mvp.model.ChargerInfo;
import com.dc.wifi.charger.mvp.model.HistoryBean;

public interface ICharger extends BaseView {

    /**
     * 获得设备
     *
     * @param data
     */
    void getChargerInfo(ChargerInfo data);

    /**
     * 获得设备最后一次充电信息
     *
     * @param data
     */
    void getLastCharger(HistoryBean data);

}
