/*
 * View callbacks for a charger list screen: the charger list, or null, and the outcome of removing
 * a device.
 */
package com.dc.wifi.charger.mvp.view.me.interf;

import com.dc.wifi.charger.mvp.base.BaseView;
import com.dc.wifi.charger.mvp.model.ChargerInfo;

import java.util.List;

public interface ICharger extends BaseView {
    void getChargerList(List<ChargerInfo> chargerInfoList);
    void removeResult(boolean success,ChargerInfo chargerInfo);
}
