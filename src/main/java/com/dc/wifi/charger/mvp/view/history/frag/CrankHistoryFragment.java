/*
 * Supplies the cranking-test details to TestListFragment, which builds the month list, reloads it
 * on each resume and on a pull, and opens a detail screen on a tap. This class chooses the
 * presenter and the detail screen and maps each test to its row fields. A cranking test gives its
 * crankId where the other kinds give a testId. The presenter's answer comes back through
 * getCrankTestList, which passes it to show.
 */
package com.dc.wifi.charger.mvp.view.history.frag;

import com.dc.wifi.charger.R;
import com.dc.wifi.charger.mvp.model.CrankTestBean;
import com.dc.wifi.charger.mvp.view.history.activity.CrankDetailActivity;
import com.dc.wifi.charger.mvp.view.history.activity.TestDetailActivity;
import com.dc.wifi.charger.mvp.view.history.interf.ICrankHistory;
import com.dc.wifi.charger.mvp.view.history.presenter.CrankHistoryPresenter;

import java.util.List;

/**
 * The cranking tests of one charger in one month (the cranking tab of TestHistoryActivity); their
 * id is the crankId.
 */
public class CrankHistoryFragment extends TestListFragment<CrankTestBean> implements ICrankHistory {

    /**
     * Created from the base's onCreateView and detached in its onDestroyView.
     */
    private CrankHistoryPresenter presenter;

    public static CrankHistoryFragment newInstance(String mac, int year, int month) {
        // The month counts from 0, as Calendar.MONTH does.
        return withArguments(new CrankHistoryFragment(), mac, year, month);
    }

    @Override
    protected void createPresenter() {
        presenter = new CrankHistoryPresenter(this);
    }

    @Override
    protected void detachPresenter() {
        presenter.detach();
    }

    @Override
    protected void load(boolean isRefresh) {
        // Uses the mac and first-of-month calendar that the base read from the arguments.
        presenter.getCrankTestList(mac, calendar, isRefresh);
    }

    @Override
    protected Class<CrankDetailActivity> detailScreen() {
        return CrankDetailActivity.class;
    }

    @Override
    protected String testId(CrankTestBean test) {
        // The crankId still travels under the "testId" extra, because the base uses that key for
        // every kind of test.
        return test.getCrankId();
    }

    @Override
    protected long time(CrankTestBean test) {
        return test.getTime();
    }

    @Override
    protected float vol(CrankTestBean test) {
        return test.getVol();
    }

    @Override
    protected String verdict(CrankTestBean test) {
        // The result code is given text through the crank_test_result array.
        return TestDetailActivity.verdict(requireContext(), R.array.crank_test_result, test.getResult());
    }

    @Override
    public void getCrankTestList(List<CrankTestBean> list) {
        // show clears the old rows first, so a reload replaces the list rather than adding to it.
        show(list);
    }
}
