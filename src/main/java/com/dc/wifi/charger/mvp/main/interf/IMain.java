/*
 * View contract for the main screen, which receives the charger list from cache or server.
 */
package com.dc.wifi.charger.mvp.main.interf;

import com.dc.wifi.charger.mvp.base.BaseView;
import com.dc.wifi.charger.mvp.model.ChargerInfo;

import java.util.List;

public interface IMain extends BaseView {

    /**
     * 设备列表
     * @param data
     */
    void getChargerList(List<ChargerInfo> data);
}
