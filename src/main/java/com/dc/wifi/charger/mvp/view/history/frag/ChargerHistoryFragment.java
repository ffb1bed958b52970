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
import com.dc.wifi.charger.mvp.model.HistoryBean;
import com.dc.wifi.charger.mvp.view.history.activity.HistoryActivity;
import com.dc.wifi.charger.mvp.view.history.activity.HistoryDetailActivity;
import com.dc.wifi.charger.mvp.view.history.interf.IChargerHistory;
import com.dc.wifi.charger.mvp.view.history.presenter.ChargerHistoryPresenter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The charge records of one charger in one month (the charge tab of the test-history screen):
 * the stored ones first, then the server's; a pull fetches them again, a tap opens the record.
 * Loading and its end are shown by the hosting screen when it is a BaseView (a BaseActivity).
 */
public class ChargerHistoryFragment extends HostedFragment implements IChargerHistory {

    /**
     * Tells this fragment's detail request apart from other results that reach onActivityResult.
     */
    private static final int REQUEST_DETAIL = 1;

    /** The first instant of the month: the presenter takes its month key and time window from it. */
    private final Calendar calendar = Calendar.getInstance();
    private final List<HistoryBean> records = new ArrayList<>();
    private ChargerHistoryPresenter presenter;
    private String mac;
    private ArrayAdapter<String> adapter;
    private SmartRefreshLayout refresh;

    /**
     * @param mac   the charger's MAC as stored (ChargerInfo.getMac())
     * @param month as Calendar.MONTH counts it: 0 is January
     */
    public static ChargerHistoryFragment newInstance(String mac, int year, int month) {
        Bundle args = new Bundle();
        args.putString("mac", mac);
        args.putInt("year", year);
        args.putInt("month", month);
        ChargerHistoryFragment fragment = new ChargerHistoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_charger_history, container, false);
        mac = requireArguments().getString("mac");
        // clear() first, because getInstance() carries the current time of day. Without it, set()
        // would keep those hours and minutes. With it, month 0 gives the 1st of January at
        // 00:00:00.000 local time.
        calendar.clear();
        calendar.set(requireArguments().getInt("year"), requireArguments().getInt("month"), 1);
        ListView list = view.findViewById(R.id.records);
        adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        list.setEmptyView(view.findViewById(R.id.empty));
        // position indexes records, which getHistoryList keeps in step with the adapter rows.
        list.setOnItemClickListener((parent, v, position, id) -> startActivityForResult(
                new Intent(requireContext(), HistoryDetailActivity.class).putExtra("chargingId", records.get(position).getChargingId()),
                REQUEST_DETAIL));
        refresh = view.findViewById(R.id.refresh);
        presenter = new ChargerHistoryPresenter(this);
        // A pull passes true. The first load and the reload after the detail screen use the
        // two-argument form.
        refresh.setOnRefreshListener(layout -> presenter.getHistoryList(mac, calendar, true));
        presenter.getHistoryList(mac, calendar);
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the detail screen reloads the list. A back press returns
        // RESULT_CANCELED and leaves the list as it is.
        if (requestCode == REQUEST_DETAIL && resultCode == android.app.Activity.RESULT_OK) {
            presenter.getHistoryList(mac, calendar);
        }
    }

    @Override
    public void onDestroyView() {
        // Detached before the views go, so no late result touches refresh or adapter.
        presenter.detach();
        super.onDestroyView();
    }

    @Override
    public void getHistoryList(List<HistoryBean> historyList) {
        // Called for every load, not only a pull. finishRefresh also ends a pull that was running.
        refresh.finishRefresh();
        // records and adapter are cleared and filled together, so a row's position always maps to
        // its bean.
        records.clear();
        adapter.clear();
        for (HistoryBean bean : historyList == null ? new ArrayList<HistoryBean>() : historyList) {
            records.add(bean);
            adapter.add(HistoryActivity.itemText(requireContext(), bean));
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
