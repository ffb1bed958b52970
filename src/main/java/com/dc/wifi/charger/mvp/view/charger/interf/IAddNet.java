package com.dc.wifi.charger.mvp.view.charger.interf;

import com.dc.wifi.charger.mvp.base.BaseView;

/**
 * View callback for adding a charger; called by AddNetPresenter with the server's verdict.
 */
public interface IAddNet extends BaseView {
    /**
     * success tells whether the server accepted the charger being added.
     */
    void addResult(boolean success);
}
