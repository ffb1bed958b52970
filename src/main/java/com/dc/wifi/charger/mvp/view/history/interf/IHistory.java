/*
 * View callbacks for a history screen that receives three separate results: a list of months, a
 * charger's info and a list of history records.
 */
package com.dc.wifi.charger.mvp.view.history.interf;

import com.dc.wifi.charger.mvp.base.BaseView;
import com.dc.wifi.charger.mvp.model.ChargerInfo;
import com.dc.wifi.charger.mvp.model.HistoryBean;
import com.dc.wifi.charger.mvp.model.MonthBean;

import java.util.List;

public interface IHistory extends BaseView {
    void getMonthList(List<MonthBean> monthList);

    void getChargerInfo(ChargerInfo chargerInfo);

    void getHistoryList(List<HistoryBean> historyList);
}
