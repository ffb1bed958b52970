/*
 * View callback that receives the remembered charger's details, or null when not cached.
 */
package com.dc.wifi.charger.mvp.view.test.interf;

import com.dc.wifi.charger.mvp.base.BaseView;
import com.dc.wifi.charger.mvp.model.ChargerInfo;

public interface ITest extends BaseView {
    void getChargerInfo(ChargerInfo chargerInfo);
}
