/*
 * Cranking test detail screen. It plugs the title, presenter, load and delete calls for a cranking
 * test into TestDetailActivity, and renders the test the presenter returns through values.
 */
package com.dc.wifi.charger.mvp.view.history.activity;

import android.content.Context;

import com.dc.wifi.charger.R;
import com.dc.wifi.charger.mvp.model.CrankTestBean;
import com.dc.wifi.charger.mvp.view.history.interf.ICrankDetail;
import com.dc.wifi.charger.mvp.view.history.presenter.CrankDetailPresenter;
import com.dc.wifi.charger.util.TimeUtils;

/**
 * One cranking test (extra "testId", holding the test's crankId): time, lowest voltage, cranking
 * time and verdict; delete.
 */
public class CrankDetailActivity extends TestDetailActivity<CrankDetailPresenter> implements ICrankDetail {

    @Override
    protected int titleRes() {
        return R.string.crank_test_title;
    }

    @Override
    protected CrankDetailPresenter createPresenter() {
        return new CrankDetailPresenter(this);
    }

    @Override
    protected void load() {
        // testId here holds the cranking test's crankId, read in the base onCreate.
        presenter.getCrankTestNet(testId);
    }

    @Override
    protected void delete() {
        presenter.deleteCrankTest(testId);
    }

    @Override
    public void getCrank(CrankTestBean crankTest) {
        // A null test makes show leave the current text in place.
        show(crankTest == null ? null : values(this, crankTest));
    }

    /**
     * Formats the time, lowest voltage and cranking time, and maps the result code through the
     * crank verdict array. The test must be non-null.
     */
    public static String values(Context context, CrankTestBean test) {
        return context.getString(R.string.crank_test_values, TimeUtils.getyyyyMMddHHmmTime(test.getTime()),
                test.getVol(), test.getCrankTime(), verdict(context, R.array.crank_test_result, test.getResult()));
    }
}
