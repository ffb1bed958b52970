/*
 * View contract for the charger settings screen, which receives charger details and the result of
 * removing a charger.
 */
package com.dc.wifi.charger.mvp.view.charger.interf;

import com.dc.wifi.charger.mvp.base.BaseView;
import com.dc.wifi.charger.mvp.model.ChargerInfo;

public interface ISettings extends BaseView {

    /**
     * 获取充电器信息
     */
    void getSettings(ChargerInfo data);

    /**
     * 删除充电器的结果
     * @param data
     */
    void removeResult(boolean result, ChargerInfo data);

}
