/*
 * View callbacks for a test history screen, receiving a list of months and a charger's info as
 * separate results.
 */
package com.dc.wifi.charger.mvp.view.history.interf;

import com.dc.wifi.charger.mvp.base.BaseView;
import com.dc.wifi.charger.mvp.model.ChargerInfo;
import com.dc.wifi.charger.mvp.model.MonthBean;

import java.util.List;

public interface ITestHistory extends BaseView {
    void getMonthList(List<MonthBean> monthList);

    void getChargerInfo(ChargerInfo chargerInfo);
}
