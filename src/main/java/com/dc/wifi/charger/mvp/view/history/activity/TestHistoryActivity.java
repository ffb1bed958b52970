/*
 * Shows the same month grid as the charge history, plus a kind selector. The kind buttons, the
 * months grid and the year arrows all go through pick, which sets the kind and month and calls
 * load. load marks the chosen kind, resets the totals, asks the presenter for that kind's totals
 * and swaps in that kind's month-list fragment. The presenter answers through getChargerInfo and
 * getMonthList. Nothing loads until a mac arrives.
 */
package com.dc.wifi.charger.mvp.view.history.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dc.wifi.charger.R;
import com.dc.wifi.charger.mvp.base.BaseActivity;
import com.dc.wifi.charger.mvp.model.ChargerInfo;
import com.dc.wifi.charger.mvp.model.MonthBean;
import com.dc.wifi.charger.mvp.view.history.frag.BatteryHistoryFragment;
import com.dc.wifi.charger.mvp.view.history.frag.ChargerHistoryFragment;
import com.dc.wifi.charger.mvp.view.history.frag.ChargingHistoryFragment;
import com.dc.wifi.charger.mvp.view.history.frag.CrankHistoryFragment;
import com.dc.wifi.charger.mvp.view.history.interf.ITestHistory;
import com.dc.wifi.charger.mvp.view.history.presenter.TestHistoryPresenter;
import com.dc.wifi.charger.util.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Test history of the selected charger (the one under "last_mac"), opened from the test page: per
 * kind (charge records, battery, charging and cranking tests) the months of a year with their
 * totals, and the list of the picked month below them. Picking a kind, a month or a year loads it;
 * the totals are fetched again whenever the screen comes back (after a delete, say), as the month
 * list does itself.
 */
public class TestHistoryActivity extends BaseActivity<TestHistoryPresenter> implements ITestHistory {

    /**
     * Ids of the four kind buttons; each id also serves as the kind value compared in calculate,
     * monthList and showMonths.
     */
    private static final int[] KINDS = {R.id.kind_charge, R.id.kind_battery, R.id.kind_charging, R.id.kind_crank};

    /** The first instant of the shown month. */
    private final Calendar calendar = Calendar.getInstance();
    /**
     * Charge records are shown first.
     */
    private int kind = R.id.kind_charge;
    private String mac;
    private TextView charger;
    private TextView year;
    private GridView months;
    private ArrayAdapter<String> monthAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_history);
        setTitle(R.string.test_history_title);
        charger = findViewById(R.id.charger);
        year = findViewById(R.id.year);
        months = findViewById(R.id.months);
        monthAdapter = new ArrayAdapter<>(this, R.layout.item_month, new ArrayList<>());
        months.setAdapter(monthAdapter);
        // The grid position is the month index, and the kind and year stay the same.
        months.setOnItemClickListener((parent, view, position, id) -> pick(kind, calendar.get(Calendar.YEAR), position));
        // Steps the year and keeps the kind and month, so March 2024 becomes March 2023.
        findViewById(R.id.prev_year).setOnClickListener(v -> pick(kind, calendar.get(Calendar.YEAR) - 1, calendar.get(Calendar.MONTH)));
        findViewById(R.id.next_year).setOnClickListener(v -> pick(kind, calendar.get(Calendar.YEAR) + 1, calendar.get(Calendar.MONTH)));
        for (int id : KINDS) {
            // The clicked button's id becomes the kind, and the shown year and month are kept.
            findViewById(id).setOnClickListener(v -> pick(v.getId(), calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH)));
        }
        // Starts on the current month's first instant.
        setMonth(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));
        showMonths(null);
        presenter = new TestHistoryPresenter(this);
        // The presenter is created after the views are set up, since getChargerInfo writes to
        // them.
        presenter.getChargerInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, while mac is still null, so the first fetch
        // comes from getChargerInfo instead.
        if (mac != null) {
            // Refetches only the totals; the month-list fragment is left in place.
            calculate();
        }
    }

    private void setMonth(int y, int m) {
        // Clearing zeroes the time of day as well, so set(y, m, 1) lands on the month's first
        // instant instead of keeping the current hour.
        calendar.clear();
        calendar.set(y, m, 1);
    }

    private void pick(int k, int y, int m) {
        if (mac == null) {
            return;
        }
        kind = k;
        setMonth(y, m);
        load();
    }

    private void load() {
        for (int id : KINDS) {
            // Only the button whose id equals kind is drawn as selected.
            findViewById(id).setSelected(id == kind);
        }
        showMonths(null);
        calculate();
        // Each load commits a fresh fragment built from mac, year and month, replacing the one
        // shown before.
        getSupportFragmentManager().beginTransaction().replace(R.id.month_list, monthList()).commit();
    }

    private void calculate() {
        long time = calendar.getTimeInMillis();
        // Any kind other than the three tested here falls to the charge-record totals.
        if (kind == R.id.kind_charging) {
            presenter.calculateChargingTest(mac, time);
        } else if (kind == R.id.kind_crank) {
            presenter.calculateCrankTest(mac, time);
        } else if (kind == R.id.kind_battery) {
            presenter.calculateBatteryTest(mac, time);
        } else {
            presenter.calculateCharge(mac, time);
        }
    }

    private Fragment monthList() {
        int y = calendar.get(Calendar.YEAR);
        int m = calendar.get(Calendar.MONTH);
        if (kind == R.id.kind_charging) {
            return ChargingHistoryFragment.newInstance(mac, y, m);
        } else if (kind == R.id.kind_crank) {
            return CrankHistoryFragment.newInstance(mac, y, m);
        } else if (kind == R.id.kind_battery) {
            return BatteryHistoryFragment.newInstance(mac, y, m);
        }
        // Charge records are the fallback for any other kind.
        return ChargerHistoryFragment.newInstance(mac, y, m);
    }

    /** Fills the shown year's twelve months; those without a total from the server show "--". */
    private void showMonths(List<MonthBean> monthList) {
        Calendar month = (Calendar) calendar.clone();
        monthAdapter.clear();
        for (int i = 0; i < 12; i++) {
            month.set(Calendar.MONTH, i);
            String key = TimeUtils.getyyyyMMTimeForCN(month.getTimeInMillis());
            // Reset for every month on every call, so a month missing from monthList shows "--"
            // even if it had a total before.
            String total = getString(R.string.word_empty);
            for (MonthBean bean : monthList == null ? new ArrayList<MonthBean>() : monthList) {
                if (key.equals(bean.getMonth())) {
                    // Charge records show a count and a total; the test kinds show only the count.
                    total = kind == R.id.kind_charge ? getString(R.string.month_total, bean.getCount(), bean.getTotal())
                            : getString(R.string.month_tests, bean.getCount());
                }
            }
            monthAdapter.add(TimeUtils.getMMTime(month.getTimeInMillis()) + "\n" + total);
        }
        year.setText(TimeUtils.getYyyy(calendar.getTimeInMillis()));
        months.setItemChecked(calendar.get(Calendar.MONTH), true);
    }

    @Override
    public void getMonthList(List<MonthBean> monthList) {
        showMonths(monthList);
    }

    @Override
    public void getChargerInfo(ChargerInfo chargerInfo) {
        if (chargerInfo == null) {
            // Without a charger, mac stays null, so picks and onResume do nothing.
            charger.setText(R.string.no_charger);
            return;
        }
        mac = chargerInfo.getMac();
        charger.setText(chargerInfo.getNickName() + "  " + mac);
        // The first load happens here, once the mac is known.
        load();
    }
}
