package com.dc.wifi.charger.mvp.view.charger.activity;

import com.dc.wifi.charger.mvp.model.HistoryBean;

/**
 * The charging steps of the last charge record, opened from the charger screen while the charger
 * is offline with the record in the extra "historyBean" (may be null).
 */
public class ChargeStepDetailActivity2 extends ChargeStepDetailActivity {

    @Override
    protected int getStage() {
        HistoryBean historyBean = (HistoryBean) getIntent().getSerializableExtra("historyBean");
        // A missing record gives 0, the same as no reading on the live screen.
        return historyBean == null ? 0 : historyBean.getStage();
    }
}
