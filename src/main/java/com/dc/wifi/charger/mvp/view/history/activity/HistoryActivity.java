/*
 * In onCreate, the screen asks the presenter for the charger. getChargerInfo stores its mac and
 * calls load, which resets the month grid to "--" and asks for the year's totals and the month's
 * records. The presenter answers through getMonthList and getHistoryList. The shared calendar
 * holds the picked month, and every pick rewrites it before load. Until a mac arrives, picks are
 * ignored.
 */
package com.dc.wifi.charger.mvp.view.history.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dc.wifi.charger.R;
import com.dc.wifi.charger.mvp.base.BaseActivity;
import com.dc.wifi.charger.mvp.model.ChargerInfo;
import com.dc.wifi.charger.mvp.model.HistoryBean;
import com.dc.wifi.charger.mvp.model.MonthBean;
import com.dc.wifi.charger.mvp.view.history.interf.IHistory;
import com.dc.wifi.charger.mvp.view.history.presenter.HistoryPresenter;
import com.dc.wifi.charger.util.TimeUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Charge history of the selected charger (the one under "last_mac"), reached from the Me page:
 * the months of a year with their totals, and the records of the picked month, the stored ones
 * first, then the server's. Picking a month or a year loads it; a pull fetches the month again; a
 * tap opens the record.
 */
public class HistoryActivity extends BaseActivity<HistoryPresenter> implements IHistory {

    /**
     * Request code that onActivityResult matches to know the detail screen is returning.
     */
    private static final int REQUEST_DETAIL = 1;

    /** The first instant of the shown month: the presenter takes its month key and time window from it. */
    private final Calendar calendar = Calendar.getInstance();
    /**
     * Index 0..11 holds January..December. showMonths(null) resets every entry to "--". A later
     * list only overwrites the months it names; the others keep their previous text, which is why
     * load clears them first.
     */
    private final String[] monthTotals = new String[12];
    /**
     * Kept in the same order as recordAdapter's rows, so a tapped position indexes straight into
     * it.
     */
    private final List<HistoryBean> records = new ArrayList<>();
    /**
     * Null until getChargerInfo delivers a charger; pickMonth and onActivityResult check it before
     * loading.
     */
    private String mac;
    private TextView charger;
    private TextView year;
    private GridView months;
    private ArrayAdapter<String> monthAdapter;
    private ArrayAdapter<String> recordAdapter;
    private SmartRefreshLayout refresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        setTitle(R.string.history_title);
        charger = findViewById(R.id.charger);
        year = findViewById(R.id.year);
        months = findViewById(R.id.months);
        monthAdapter = new ArrayAdapter<>(this, R.layout.item_month, new ArrayList<>());
        months.setAdapter(monthAdapter);
        // The grid position 0..11 is the month index, and the year stays as shown.
        months.setOnItemClickListener((parent, view, position, id) -> pickMonth(calendar.get(Calendar.YEAR), position));
        // Keeps the month and steps the year, so March 2024 becomes March 2023.
        findViewById(R.id.prev_year).setOnClickListener(v -> pickMonth(calendar.get(Calendar.YEAR) - 1, calendar.get(Calendar.MONTH)));
        findViewById(R.id.next_year).setOnClickListener(v -> pickMonth(calendar.get(Calendar.YEAR) + 1, calendar.get(Calendar.MONTH)));
        ListView recordList = findViewById(R.id.records);
        recordAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        recordList.setAdapter(recordAdapter);
        recordList.setEmptyView(findViewById(R.id.empty));
        // The tapped row's position picks the record whose chargingId the detail screen receives.
        recordList.setOnItemClickListener((parent, view, position, id) -> startActivityForResult(
                new Intent(this, HistoryDetailActivity.class).putExtra("chargingId", records.get(position).getChargingId()),
                REQUEST_DETAIL));
        refresh = findViewById(R.id.refresh);
        // Starts on the current month, moved to its first instant by setMonth.
        setMonth(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));
        // Shows twelve "--" months before any data arrives.
        showMonths(null);
        presenter = new HistoryPresenter(this);
        // The presenter is created after the views because the callbacks it triggers fill them.
        presenter.getChargerInfo();
    }

    private void setMonth(int y, int m) {
        // Clearing first zeroes the time of day as well, so the calendar is exactly the month's
        // first instant. Without the clear, set(y, m, 1) would keep the current hour and minute.
        calendar.clear();
        calendar.set(y, m, 1);
    }

    private void pickMonth(int y, int m) {
        if (mac == null) {
            return;
        }
        setMonth(y, m);
        load();
    }

    private void load() {
        showMonths(null);
        // calculate answers through getMonthList, and getHistoryList answers with the records.
        presenter.calculate(mac, calendar);
        presenter.getHistoryList(mac, calendar);
    }

    /** Fills the shown year's twelve months; those without a total from the server show "--". */
    private void showMonths(List<MonthBean> monthList) {
        // Works on a copy, so stepping through the months does not move the shown month.
        Calendar month = (Calendar) calendar.clone();
        monthAdapter.clear();
        for (int i = 0; i < 12; i++) {
            // Every month has a day 1, so setting only the month never rolls into the next one.
            month.set(Calendar.MONTH, i);
            String key = TimeUtils.getyyyyMMTimeForCN(month.getTimeInMillis());
            if (monthList == null) {
                monthTotals[i] = getString(R.string.word_empty);
            }
            // A null list gives an empty loop, which leaves the "--" set above.
            for (MonthBean bean : monthList == null ? new ArrayList<MonthBean>() : monthList) {
                if (key.equals(bean.getMonth())) {
                    monthTotals[i] = getString(R.string.month_total, bean.getCount(), bean.getTotal());
                }
            }
            monthAdapter.add(TimeUtils.getMMTime(month.getTimeInMillis()) + "\n" + monthTotals[i]);
        }
        year.setText(TimeUtils.getYyyy(calendar.getTimeInMillis()));
        // Highlights the picked month in the grid.
        months.setItemChecked(calendar.get(Calendar.MONTH), true);
    }

    @Override
    public void getMonthList(List<MonthBean> monthList) {
        showMonths(monthList);
    }

    @Override
    public void getChargerInfo(ChargerInfo chargerInfo) {
        if (chargerInfo == null) {
            return;
        }
        mac = chargerInfo.getMac();
        charger.setText(chargerInfo.getNickName() + "  " + mac);
        // Registered only once a mac is known, so a pull always has a charger to fetch for.
        refresh.setOnRefreshListener(layout -> presenter.refresh(mac, calendar));
        load();
    }

    @Override
    public void getHistoryList(List<HistoryBean> historyList) {
        // Stops the pull indicator whether the list came from a pull or from load.
        refresh.finishRefresh();
        records.clear();
        recordAdapter.clear();
        for (HistoryBean bean : historyList == null ? new ArrayList<HistoryBean>() : historyList) {
            records.add(bean);
            recordAdapter.add(itemText(this, bean));
        }
    }

    /** A record's line in a month list: start time, charged capacity and charging time. */
    public static String itemText(Context context, HistoryBean bean) {
        // The total is multiplied by 1000 as a long before formatting, so 3600 becomes 3,600,000
        // with no int overflow.
        return context.getString(R.string.history_item, TimeUtils.getyyyyMMddHHmmTime(bean.getStartTimestamp()),
                bean.getChargeCap(), TimeUtils.getCountTimeByLong(bean.getTotal() * 1000L));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // a record was deleted: the month and its total change
        if (requestCode == REQUEST_DETAIL && resultCode == RESULT_OK && mac != null) {
            load();
        }
    }
}
