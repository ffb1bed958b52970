/*
 * Supplies the charging-test details to TestListFragment, which owns the list, the pull-to-refresh
 * and the tap that opens a detail screen. This class names the presenter to create in onCreateView
 * and detach in onDestroyView, loads through it with the base's mac and month calendar, and turns
 * each test into an id, a time, a voltage and a verdict. Results arrive through
 * getChargingTestList and are passed to the base's show.
 */
package com.dc.wifi.charger.mvp.view.history.frag;

import com.dc.wifi.charger.R;
import com.dc.wifi.charger.mvp.model.ChargingTestBean;
import com.dc.wifi.charger.mvp.view.history.activity.ChargingDetailActivity;
import com.dc.wifi.charger.mvp.view.history.activity.TestDetailActivity;
import com.dc.wifi.charger.mvp.view.history.interf.IChargingHistory;
import com.dc.wifi.charger.mvp.view.history.presenter.ChargingHistoryPresenter;

import java.util.List;

/**
 * The charging tests of one charger in one month (the charging tab of TestHistoryActivity).
 */
public class ChargingHistoryFragment extends TestListFragment<ChargingTestBean> implements IChargingHistory {

    /**
     * Null until the base's onCreateView calls createPresenter.
     */
    private ChargingHistoryPresenter presenter;

    /**
     * The month counts from 0, as Calendar.MONTH does.
     */
    public static ChargingHistoryFragment newInstance(String mac, int year, int month) {
        return withArguments(new ChargingHistoryFragment(), mac, year, month);
    }

    @Override
    protected void createPresenter() {
        presenter = new ChargingHistoryPresenter(this);
    }

    @Override
    protected void detachPresenter() {
        presenter.detach();
    }

    @Override
    protected void load(boolean isRefresh) {
        // isRefresh is true for a pull and false for the reload on each resume.
        presenter.getChargingTestList(mac, calendar, isRefresh);
    }

    @Override
    protected Class<ChargingDetailActivity> detailScreen() {
        return ChargingDetailActivity.class;
    }

    @Override
    protected String testId(ChargingTestBean test) {
        // Sent to ChargingDetailActivity as the "testId" extra.
        return test.getTestId();
    }

    @Override
    protected long time(ChargingTestBean test) {
        return test.getTime();
    }

    @Override
    protected float vol(ChargingTestBean test) {
        return test.getVol();
    }

    @Override
    protected String verdict(ChargingTestBean test) {
        // The result code is given text through the charging_test_result array.
        return TestDetailActivity.verdict(requireContext(), R.array.charging_test_result, test.getResult());
    }

    @Override
    public void getChargingTestList(List<ChargingTestBean> list) {
        // A null list shows no rows.
        show(list);
    }
}
