/*
 * Supplies the battery-test details to TestListFragment, which does the shared work. It says which
 * presenter to create and detach, how to load the month, which detail screen to open, and how each
 * test becomes an id, a time, a voltage and a verdict. The base creates the presenter in
 * onCreateView, calls load(false) on each resume and load(true) on a pull. The presenter answers
 * through getBatteryTestList, which hands the list to the base's show.
 */
package com.dc.wifi.charger.mvp.view.history.frag;

import com.dc.wifi.charger.R;
import com.dc.wifi.charger.mvp.model.BatteryTestBean;
import com.dc.wifi.charger.mvp.view.history.activity.BatteryDetailActivity;
import com.dc.wifi.charger.mvp.view.history.activity.TestDetailActivity;
import com.dc.wifi.charger.mvp.view.history.interf.IBatteryHistory;
import com.dc.wifi.charger.mvp.view.history.presenter.BatteryHistoryPresenter;

import java.util.List;

/**
 * The battery tests of one charger in one month (the battery tab of TestHistoryActivity).
 */
public class BatteryHistoryFragment extends TestListFragment<BatteryTestBean> implements IBatteryHistory {

    /**
     * Set in createPresenter, which the base calls from onCreateView, so it is null until the view
     * exists; it is detached in onDestroyView.
     */
    private BatteryHistoryPresenter presenter;

    /**
     * The month counts from 0, as Calendar.MONTH does, so January is newInstance(mac, year, 0).
     */
    public static BatteryHistoryFragment newInstance(String mac, int year, int month) {
        return withArguments(new BatteryHistoryFragment(), mac, year, month);
    }

    @Override
    protected void createPresenter() {
        presenter = new BatteryHistoryPresenter(this);
    }

    @Override
    protected void detachPresenter() {
        presenter.detach();
    }

    @Override
    protected void load(boolean isRefresh) {
        // calendar holds the first instant of the month that the base set from the arguments.
        presenter.getBatteryTestList(mac, calendar, isRefresh);
    }

    @Override
    protected Class<BatteryDetailActivity> detailScreen() {
        return BatteryDetailActivity.class;
    }

    @Override
    protected String testId(BatteryTestBean test) {
        // The base puts this value in the "testId" extra of the detail screen's intent.
        return test.getTestId();
    }

    @Override
    protected long time(BatteryTestBean test) {
        return test.getTime();
    }

    @Override
    protected float vol(BatteryTestBean test) {
        return test.getVol();
    }

    @Override
    protected String verdict(BatteryTestBean test) {
        // The numeric result is given text through the battery_test_result array.
        return TestDetailActivity.verdict(requireContext(), R.array.battery_test_result, test.getResult());
    }

    @Override
    public void getBatteryTestList(List<BatteryTestBean> list) {
        // show finishes the pull animation and rebuilds the rows; a null list clears them.
        show(list);
    }
}
