package com.dc.wifi.charger.mvp.view.me.interf;

import com.dc.wifi.charger.mvp.base.BaseView;

/**
 * View callbacks for the "me" page; called on the main thread by MePresenter.
 */
public interface IMe extends BaseView {
    /**
     * The number of stored chargers, shown as-is in the count label.
     */
    void getChargerSize(int count);
}
