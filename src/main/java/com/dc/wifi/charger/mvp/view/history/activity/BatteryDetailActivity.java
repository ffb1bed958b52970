/*
 * Battery-test detail screen. It gives TestDetailActivity its title, its presenter and the load
 * and delete calls for a battery test, then turns the test the presenter returns into one text
 * through values.
 */
package com.dc.wifi.charger.mvp.view.history.activity;

import android.content.Context;

import com.dc.wifi.charger.R;
import com.dc.wifi.charger.mvp.model.BatteryTestBean;
import com.dc.wifi.charger.mvp.view.history.interf.IBatteryDetail;
import com.dc.wifi.charger.mvp.view.history.presenter.BatteryDetailPresenter;
import com.dc.wifi.charger.util.TimeUtils;

/**
 * One battery test (extra "testId"): time, voltage, CCA, health, charge and verdict; delete.
 */
public class BatteryDetailActivity extends TestDetailActivity<BatteryDetailPresenter> implements IBatteryDetail {

    @Override
    protected int titleRes() {
        return R.string.battery_test_title;
    }

    @Override
    protected BatteryDetailPresenter createPresenter() {
        return new BatteryDetailPresenter(this);
    }

    @Override
    protected void load() {
        // testId is read from the intent in the base onCreate before load runs.
        presenter.getBatteryTestNet(testId);
    }

    @Override
    protected void delete() {
        presenter.deleteBatteryTest(testId);
    }

    @Override
    public void getBatteryTest(BatteryTestBean batteryTest) {
        // A null test passes null, so show keeps whatever text is already on screen.
        show(batteryTest == null ? null : values(this, batteryTest));
    }

    /**
     * Formats the test time, voltage, CCA, health and charge, then maps the result code through
     * verdict. The test must not be null.
     */
    public static String values(Context context, BatteryTestBean test) {
        return context.getString(R.string.battery_test_values, TimeUtils.getyyyyMMddHHmmTime(test.getTime()),
                test.getVol(), test.getCca(), test.getSoh(), test.getSoc(),
                verdict(context, R.array.battery_test_result, test.getResult()));
    }
}
