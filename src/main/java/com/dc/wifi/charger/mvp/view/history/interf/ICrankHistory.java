/*
 * View callback receiving a month of crank tests, or null when the local read fails.
 */
package com.dc.wifi.charger.mvp.view.history.interf;

import com.dc.wifi.charger.mvp.base.BaseView;
import com.dc.wifi.charger.mvp.model.CrankTestBean;

import java.util.List;

public interface ICrankHistory extends BaseView {
    void getCrankTestList(List<CrankTestBean> crankTestList);
}
