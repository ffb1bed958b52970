package com.dc.wifi.charger.mvp.view.history.frag;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;


import com.dc.wifi.charger.R;
import com.dc.wifi.charger.mvp.base.HostedFragment;
import com.dc.wifi.charger.mvp.view.history.activity.TestDetailActivity;
import com.dc.wifi.charger.util.TimeUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Base of the month lists of the three kinds of test (the test tabs of TestHistoryActivity): the
 * tests of one charger in one month, the stored ones first, then the server's; a pull fetches them
 * again, a tap opens the test's detail screen, and the list is loaded again whenever the screen
 * comes back (after a delete, say). Loading and its end are shown by the hosting screen when it is
 * a BaseView (a BaseActivity).
 */
public abstract class TestListFragment<T> extends HostedFragment {

    /** The first instant of the month: the presenter takes its month key and time window from it. */
    protected final Calendar calendar = Calendar.getInstance();
    protected String mac;
    private final List<T> tests = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private SmartRefreshLayout refresh;

    /**
     * @param mac   the charger's MAC as stored (ChargerInfo.getMac())
     * @param month as Calendar.MONTH counts it: 0 is January
     */
    protected static <F extends TestListFragment<?>> F withArguments(F fragment, String mac, int year, int month) {
        Bundle args = new Bundle();
        args.putString("mac", mac);
        args.putInt("year", year);
        args.putInt("month", month);
        fragment.setArguments(args);
        return fragment;
    }

    protected abstract void createPresenter();

    protected abstract void detachPresenter();

    /** Asks the presenter for the month's tests; isRefresh shows the loading dialog. */
    protected abstract void load(boolean isRefresh);

    protected abstract Class<? extends TestDetailActivity<?>> detailScreen();

    /** The id the detail screen and its presenter take: testId, or crankId for a cranking test. */
    protected abstract String testId(T test);

    protected abstract long time(T test);

    protected abstract float vol(T test);

    /** The verdict of the test, see TestDetailActivity.verdict. */
    protected abstract String verdict(T test);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_test_list, container, false);
        mac = requireArguments().getString("mac");
        // clear() first, because getInstance() carries the current time of day. With it, month 0
        // gives the 1st of January at 00:00:00.000 local time.
        calendar.clear();
        calendar.set(requireArguments().getInt("year"), requireArguments().getInt("month"), 1);
        ListView list = view.findViewById(R.id.tests);
        adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        list.setEmptyView(view.findViewById(R.id.empty));
        // Plain startActivity with no result: the list is reloaded in onResume when the detail
        // screen closes.
        list.setOnItemClickListener((parent, v, position, id) -> startActivity(
                new Intent(requireContext(), detailScreen()).putExtra("testId", testId(tests.get(position)))));
        refresh = view.findViewById(R.id.refresh);
        // A pull calls load(true). The resume load passes false.
        refresh.setOnRefreshListener(layout -> load(true));
        // The first load comes from onResume, not from here, so the presenter only has to exist by
        // then.
        createPresenter();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume: the first load, and again after a detail screen that may have
        // deleted a test.
        load(false);
    }

    @Override
    public void onDestroyView() {
        // Detached before the views go, so no late result touches refresh or adapter.
        detachPresenter();
        super.onDestroyView();
    }

    /** Shows the month's tests, newest first as the presenter gives them; null shows none. */
    protected void show(List<T> list) {
        // Also ends a pull when the load did not come from one.
        refresh.finishRefresh();
        // tests and adapter are cleared and filled together, so a tap position always maps to its
        // test.
        tests.clear();
        adapter.clear();
        for (T test : list == null ? new ArrayList<T>() : list) {
            tests.add(test);
            // test_item takes the formatted time, the voltage and the verdict, in that order.
            adapter.add(getString(R.string.test_item, TimeUtils.getyyyyMMddHHmmTime(time(test)), vol(test), verdict(test)));
        }
    }

    @Override
    public void showError() {
        // Error paths end the pull too; otherwise its spinner keeps turning.
        refresh.finishRefresh();
        super.showError();
    }

    @Override
    public void showNoNetwork() {
        refresh.finishRefresh();
        super.showNoNetwork();
    }
}
