/*
 * View callback receiving a list of charger history records, or null when the local read fails.
 */
package com.dc.wifi.charger.mvp.view.history.interf;

import com.dc.wifi.charger.mvp.base.BaseView;
import com.dc.wifi.charger.mvp.model.HistoryBean;

import java.util.List;

public interface IChargerHistory extends BaseView {
    void getHistoryList(List<HistoryBean> historyList);
}
