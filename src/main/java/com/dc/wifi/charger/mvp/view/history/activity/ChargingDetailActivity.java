/*
 * Charging-system test detail screen. It supplies TestDetailActivity with the title, presenter,
 * load and delete calls for a charging test, and builds the shown text with values from the test
 * the presenter returns.
 */
package com.dc.wifi.charger.mvp.view.history.activity;

import android.content.Context;

import com.dc.wifi.charger.R;
import com.dc.wifi.charger.mvp.model.ChargingTestBean;
import com.dc.wifi.charger.mvp.view.history.interf.IChargingDetail;
import com.dc.wifi.charger.mvp.view.history.presenter.ChargingDetailPresenter;
import com.dc.wifi.charger.util.TimeUtils;

/**
 * One charging-system test (extra "testId"): time, charging voltage and verdict; delete.
 */
public class ChargingDetailActivity extends TestDetailActivity<ChargingDetailPresenter> implements IChargingDetail {

    @Override
    protected int titleRes() {
        return R.string.charging_test_title;
    }

    @Override
    protected ChargingDetailPresenter createPresenter() {
        return new ChargingDetailPresenter(this);
    }

    @Override
    protected void load() {
        // testId comes from the intent, read in the base onCreate before load.
        presenter.getChargingTestNet(testId);
    }

    @Override
    protected void delete() {
        presenter.deleteChargingTest(testId);
    }

    @Override
    public void getCharging(ChargingTestBean chargingTest) {
        // Null passes through to show, which then keeps the current text.
        show(chargingTest == null ? null : values(this, chargingTest));
    }

    /**
     * Formats the time and charging voltage and looks up the result code in the charging verdict
     * array. The test must be non-null.
     */
    public static String values(Context context, ChargingTestBean test) {
        return context.getString(R.string.charging_test_values, TimeUtils.getyyyyMMddHHmmTime(test.getTime()),
                test.getVol(), verdict(context, R.array.charging_test_result, test.getResult()));
    }
}
