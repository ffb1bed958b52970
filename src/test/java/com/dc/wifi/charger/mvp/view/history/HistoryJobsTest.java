/*
 * Runs the charge history screens against a stub server loaded with a data file. The default time
 * zone is forced to UTC for each test and restored afterwards. setUp signs the user in directly on
 * the server's state and stores the user, so each test starts signed in without passing through
 * the login screen. Tests add fresh records with chargeNow so they fall in the current month. They
 * then check month totals, the record list, the detail screen, deletion and its refusal, reading
 * from the local database while offline, and the month a record is filed under.
 */
package com.dc.wifi.charger.mvp.view.history;

import static com.dc.wifi.charger.TestSupport.EMAIL;
import static com.dc.wifi.charger.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.SPUtils;
import com.dc.wifi.charger.R;
import com.dc.wifi.charger.TestSupport;
import com.dc.wifi.charger.app.MyApp;
import com.dc.wifi.charger.mvp.db.HistoryDao;
import com.dc.wifi.charger.mvp.main.MainModel;
import com.dc.wifi.charger.mvp.main.activity.MainActivity;
import com.dc.wifi.charger.mvp.model.HistoryBean;
import com.dc.wifi.charger.mvp.model.UserInfo;
import com.dc.wifi.charger.mvp.view.history.activity.HistoryActivity;
import com.dc.wifi.charger.mvp.view.history.activity.HistoryDetailActivity;
import com.dc.wifi.charger.mvp.view.history.frag.ChargerHistoryFragment;
import com.dc.wifi.charger.util.TimeUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import stubs.server.StubServer;

/**
 * Charge history run as a user would, on src/test/resources/history.json: records of April and May
 * 2024 (UTC) for both chargers of the demo user, among them one at 20:00 on 30 April.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryJobsTest {

    private static final String A2F4 = "84:F7:03:13:A2:F4";
    private static final String GARAGE = "84:F7:03:0B:5C:19";

    /**
     * The default zone found before the test, put back in tearDown so later tests do not inherit
     * UTC.
     */
    private StubServer server;
    private TimeZone zone;

    @Before
    public void setUp() throws Exception {
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC")); // the zone the data file's times are chosen in
        server = new StubServer(TestSupport.PORT, "src/test/resources/history.json");
        server.start();
        // Takes the code straight from the server's state, so no login screen is involved.
        JsonObject user = server.state().login(EMAIL, server.state().mailCode(EMAIL));
        MainModel.getInstance().setUserInfo(new Gson().fromJson(user, UserInfo.class));
    }

    @After
    public void tearDown() {
        TestSupport.stop(server);
        TimeZone.setDefault(zone);
    }

    /** The main screen stores the chargers; tapping the second one selects it, as the app does. */
    private void selectGarage() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ListView chargers = main.findViewById(R.id.charger_list);
        waitFor(() -> chargers.getAdapter().getCount() == 2);
        // Taps position 1 on the assumption that GARAGE is listed second; the assertion below
        // fails if it is not.
        chargers.performItemClick(null, 1, 1);
        assertEquals(GARAGE, SPUtils.getInstance().getString("last_mac"));
    }

    /** A charge that just finished, with two readings, as the simulated charger reports it. */
    private void chargeNow(String mac, String id, int chargeCap) {
        // Start and end are both now, so the record falls in the current year and month. Its two
        // readings are what the detail screen later lists.
        long now = System.currentTimeMillis();
        server.state().addRecord(new Gson().fromJson("{\"mac\":\"" + mac + "\",\"chargingId\":\"" + id
                + "\",\"startTimestamp\":" + now + ",\"endTimestamp\":" + now + ",\"total\":600,\"chargeCap\":" + chargeCap
                + ",\"soc\":100,\"vol\":13.6,\"cur\":500,\"bType\":3,\"dataList\":[{\"time\":" + now
                + ",\"vol\":12.8,\"cur\":3000,\"soc\":70},{\"time\":" + now + ",\"vol\":13.6,\"cur\":500,\"soc\":100}]}", JsonObject.class));
    }

    private static HistoryActivity openHistory() {
        // Built from an explicit intent so the activity starts the same way as when the app opens
        // it.
        return Robolectric.buildActivity(HistoryActivity.class, new Intent(MyApp.getApp(), HistoryActivity.class)).setup().get();
    }

    private static List<String> shown(AbsListView list) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            items.add((String) list.getAdapter().getItem(i));
        }
        return items;
    }

    /**
     * True only when there are 12 month cells and every one ends with total.
     */
    private static boolean allMonths(AbsListView months, String total) {
        List<String> cells = shown(months);
        return cells.size() == 12 && cells.stream().allMatch(c -> c.endsWith(total));
    }

    @Test
    public void historyShowsTheYearsMonthsAndTheSelectedChargersRecords() {
        selectGarage();
        chargeNow(GARAGE, "g-now", 1500);
        // A2F4's 900 mAh charge shares the month. The month cell showing only 1500 mAh proves that
        // records of the unselected charger are left out.
        chargeNow(A2F4, "a-now", 900);
        HistoryActivity history = openHistory();
        AbsListView months = history.findViewById(R.id.months);
        ListView records = history.findViewById(R.id.records);
        TextView year = history.findViewById(R.id.year);
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        int thisMonth = Calendar.getInstance().get(Calendar.MONTH);

        // A month cell's text ends with its count of charges, a newline, then the charged mAh.
        waitFor(() -> shown(months).get(thisMonth).endsWith("1 charges\n1500 mAh") && records.getCount() == 1);
        assertTrue(((TextView) history.findViewById(R.id.charger)).getText().toString().contains("Garage"));
        assertEquals(String.valueOf(thisYear), year.getText().toString());
        assertTrue(shown(records).get(0).contains("1500 mAh"));

        // a year without records: every month is there with nothing in it
        history.findViewById(R.id.next_year).performClick();
        waitFor(() -> allMonths(months, "0 charges\n0 mAh") && records.getCount() == 0);

        // Steps back a year at a time until 2024 is shown, the year of the data file's records.
        while (!year.getText().toString().equals("2024")) {
            history.findViewById(R.id.prev_year).performClick();
        }
        // Tapping April must switch the record list to April's one record while the May cell keeps
        // its own total.
        months.performItemClick(null, Calendar.APRIL, Calendar.APRIL);
        waitFor(() -> shown(months).get(Calendar.MAY).endsWith("1 charges\n8000 mAh") && records.getCount() == 1);
        assertTrue(shown(months).get(Calendar.APRIL).endsWith("1 charges\n7000 mAh"));
        assertTrue(shown(records).get(0).contains("7000 mAh"));
    }

    @Test
    public void eveningOfAMonthsLastDayShowsInThatMonth() {
        // The fragment is built directly for A2F4, April 2024, in a plain host activity, with no
        // charger selection and no HistoryActivity.
        ChargerHistoryFragment fragment = ChargerHistoryFragment.newInstance(A2F4, 2024, Calendar.APRIL);
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ListView records = fragment.requireView().findViewById(R.id.records);

        // Records are listed newest first.
        waitFor(() -> records.getCount() == 2);
        assertTrue(shown(records).get(0).startsWith("Apr 30/2024 20:00"));
        assertTrue(shown(records).get(1).startsWith("Apr 01/2024 00:00"));
        // the window sent ends with the month: the record at May's first instant is not fetched
        assertTrue(HistoryDao.getInstance().getHistoryList(A2F4, "2024-05").isEmpty());
    }

    /** From the history screen, taps the charge that just finished and opens its detail. */
    private HistoryDetailActivity openChargeNow(HistoryActivity history) {
        // Taps the only record, then opens the detail screen from the intent that tap started.
        ListView records = history.findViewById(R.id.records);
        waitFor(() -> records.getCount() == 1);
        records.performItemClick(null, 0, 0);
        // The detail is started for a result, which is what later lets the test hand a result back
        // to the history screen.
        Intent open = shadowOf(history).getNextStartedActivityForResult().intent;
        assertEquals("g-now", open.getStringExtra("chargingId"));
        HistoryDetailActivity detail = Robolectric.buildActivity(HistoryDetailActivity.class, open).setup().get();
        ListView points = detail.findViewById(R.id.points);
        waitFor(() -> points.getCount() == 2); // the list held no readings: they come from the server
        assertTrue(((TextView) detail.findViewById(R.id.detail)).getText().toString().contains("Charged: 1500 mAh"));
        return detail;
    }

    /**
     * Taps delete, then the confirm dialog's sure button; nothing is removed without the second
     * tap.
     */
    private static void confirmDelete(HistoryDetailActivity detail) {
        detail.findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
    }

    @Test
    public void openedRecordShowsItsReadingsAndDeleteRemovesItEverywhere() {
        selectGarage();
        chargeNow(GARAGE, "g-now", 1500);
        HistoryActivity history = openHistory();
        HistoryDetailActivity detail = openChargeNow(history);

        confirmDelete(detail);
        // The record must be gone from both the local table and the server before the detail
        // screen finishes.
        waitFor(detail::isFinishing);
        assertNull(HistoryDao.getInstance().getHistoryData("g-now"));
        assertNull(server.state().record("g-now"));

        // The result is handed back as the finished detail screen would, so the history screen
        // reloads the record list and the month totals.
        shadowOf(history).receiveResult(new Intent(history, HistoryDetailActivity.class), Activity.RESULT_OK, null);
        ListView records = history.findViewById(R.id.records);
        AbsListView months = history.findViewById(R.id.months);
        int thisMonth = Calendar.getInstance().get(Calendar.MONTH);
        waitFor(() -> records.getCount() == 0 && shown(months).get(thisMonth).endsWith("0 charges\n0 mAh"));
    }

    @Test
    public void deleteRefusedByTheServerKeepsTheRecord() {
        selectGarage();
        chargeNow(GARAGE, "g-now", 1500);
        HistoryDetailActivity detail = openChargeNow(openHistory());

        // The stub server refuses one record/remove request, and the toast must show its message.
        server.failNext("record/remove", 1);
        confirmDelete(detail);
        waitFor(() -> "refused".equals(TestSupport.toastText()));
        assertFalse(detail.isFinishing());
        assertNotNull(HistoryDao.getInstance().getHistoryData("g-now"));
        assertNotNull(server.state().record("g-now"));
    }

    @Test
    public void storedRecordsShowWhileTheServerIsUnreachable() {
        selectGarage();
        chargeNow(GARAGE, "g-now", 1500);
        // The first opening fetches the record and stores it in the local table.
        ListView first = openHistory().findViewById(R.id.records);
        waitFor(() -> first.getCount() == 1);

        // With the server stopped, the second opening can only show what the local table holds.
        // The toast is the failed request's message.
        server.stop();
        ListView records = openHistory().findViewById(R.id.records);
        waitFor(() -> TestSupport.toastText() != null);
        assertEquals(1, records.getCount());
        assertTrue(shown(records).get(0).contains("1500 mAh"));
    }

    @Test
    public void recordIsFiledUnderTheMonthItStartsInAndFoundByThatMonth() {
        Gson gson = new Gson();
        // The two records are one millisecond apart, one on each side of a month boundary.
        HistoryDao.getInstance().replace(gson.fromJson("{\"mac\":\"" + A2F4 + "\",\"chargingId\":\"last\",\"startTimestamp\":1714521599999}", HistoryBean.class));
        HistoryDao.getInstance().replace(gson.fromJson("{\"mac\":\"" + A2F4 + "\",\"chargingId\":\"next\",\"startTimestamp\":1714521600000}", HistoryBean.class));
        Calendar april = Calendar.getInstance();
        april.clear();
        // clear zeroes every field first, so this is the first instant of 1 April in the default
        // zone, which setUp made UTC.
        april.set(2024, Calendar.APRIL, 1);

        // The month key comes from TimeUtils, the same helper the app uses to file records. Only
        // the earlier record must match it.
        List<HistoryBean> found = HistoryDao.getInstance().getHistoryList(A2F4, TimeUtils.getyyyyMMTimeForCN(april.getTimeInMillis()));
        assertEquals(1, found.size());
        assertEquals("last", found.get(0).getChargingId());
    }
}
