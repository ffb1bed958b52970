/*
 * Runs the test page and the test history screens on the data loaded from tests.json into a
 * StubServer. setUp signs in with the server's mail code, builds MainActivity, taps the tab
 * labelled tab_test and waits for the first charger's battery line. historyOfMay2024 and openFirst
 * then walk from that page to a month's list and a detail screen, building each activity from the
 * intent recorded on the application. Tests check the page after a charger switch, the month
 * counts and lists of each kind, and a delete confirmed on a detail screen, both when it goes
 * through and when the server refuses it.
 */
package com.dc.wifi.charger.mvp.view.test;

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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dc.wifi.charger.R;
import com.dc.wifi.charger.TestSupport;
import com.dc.wifi.charger.app.MyApp;
import com.dc.wifi.charger.mvp.db.BatteryTestHistoryDao;
import com.dc.wifi.charger.mvp.db.CrankTestHistoryDao;
import com.dc.wifi.charger.mvp.main.MainModel;
import com.dc.wifi.charger.mvp.main.activity.MainActivity;
import com.dc.wifi.charger.mvp.model.UserInfo;
import com.dc.wifi.charger.mvp.view.history.activity.BatteryDetailActivity;
import com.dc.wifi.charger.mvp.view.history.activity.ChargingDetailActivity;
import com.dc.wifi.charger.mvp.view.history.activity.CrankDetailActivity;
import com.dc.wifi.charger.mvp.view.history.activity.TestHistoryActivity;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import stubs.server.StubServer;

/**
 * The test screens run as a user would, on src/test/resources/tests.json: battery, charging and
 * cranking tests of April and May 2024 for the chargers A2F4 and Garage, none for Spare, and two
 * charges of A2F4 in the same months.
 */
@RunWith(RobolectricTestRunner.class)
public class TestJobsTest {

    private StubServer server;
    private ActivityController<MainActivity> mainController;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = new StubServer(TestSupport.PORT, "src/test/resources/tests.json");
        server.start();
        // The user info is the server's login reply parsed as UserInfo, using the code mailed to
        // EMAIL, so the app holds a session the server knows.
        MainModel.getInstance().setUserInfo(new Gson().fromJson(server.state().login(EMAIL, server.state().mailCode(EMAIL)), UserInfo.class));
        // the main screen selects the first charger (A2F4); the test page shows its tests
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
        LinearLayout tabs = main.findViewById(R.id.tabs);
        // Finds the tab by its visible label rather than its position, so the tab order doesn't
        // matter.
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (((TextView) tabs.getChildAt(i)).getText().toString().equals(main.getString(R.string.tab_test))) {
                tabs.getChildAt(i).performClick();
            }
        }
        // 12.64 V is A2F4's latest battery test, so setUp returns only once the test page shows
        // data.
        waitFor(() -> text(main, R.id.battery_test).contains("12.64 V"));
    }

    @After
    public void tearDown() {
        TestSupport.stop(server);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<String> shown(AbsListView list) {
        List<String> items = new ArrayList<>();
        // A null list yields an empty list because list is checked first; items come from the
        // adapter, not from visible rows, so nothing needs to be laid out.
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            items.add((String) list.getAdapter().getItem(i));
        }
        return items;
    }

    private Intent nextStarted() {
        return shadowOf(MyApp.getApp()).getNextStartedActivity();
    }

    private void selectCharger(int position) {
        ListView chargers = main.findViewById(R.id.charger_list);
        // Waits for all three chargers before clicking; positions 0, 1 and 2 are A2F4, Garage and
        // Spare in the tests below.
        waitFor(() -> chargers.getAdapter().getCount() == 3);
        // performItemClick with a null view is enough to fire the list's item click listener.
        chargers.performItemClick(null, position, position);
    }

    /** Test history as the page opens it, on May 2024 of the given kind. */
    private ActivityController<TestHistoryActivity> historyOfMay2024(int kind) {
        main.findViewById(R.id.test_history).performClick();
        ActivityController<TestHistoryActivity> controller = Robolectric.buildActivity(TestHistoryActivity.class, nextStarted()).setup();
        TestHistoryActivity history = controller.get();
        // The history opens on the charger selected on the main page, A2F4.
        waitFor(() -> text(history, R.id.charger).contains("A2F4"));
        history.findViewById(kind).performClick();
        // Steps back one year per tap until 2024 shows; month rows are indexed by zero-based
        // Calendar months, so Calendar.MAY picks the fifth row.
        while (!text(history, R.id.year).equals("2024")) {
            history.findViewById(R.id.prev_year).performClick();
        }
        ((AbsListView) history.findViewById(R.id.months)).performItemClick(null, Calendar.MAY, Calendar.MAY);
        return controller;
    }

    /** Taps the first test of the month's list and opens the detail screen it starts. */
    private <A extends Activity> ActivityController<A> openFirst(TestHistoryActivity history, Class<A> detail, String expected) {
        // Waits until the first row holds the expected value, so a list left from the previous
        // kind is never tapped.
        waitFor(() -> shown(history.findViewById(R.id.tests)).size() > 0 && shown(history.findViewById(R.id.tests)).get(0).contains(expected));
        ((ListView) history.findViewById(R.id.tests)).performItemClick(null, 0, 0);
        ActivityController<A> controller = Robolectric.buildActivity(detail, nextStarted()).setup();
        return controller;
    }

    @Test
    public void thePageShowsTheLatestTestOfEachKindAndFollowsTheChargerSwitch() {
        // A2F4's latest tests are 14.35 V for charging and 850 ms for cranking, next to the 12.64
        // V battery test that setUp waited for.
        waitFor(() -> text(main, R.id.charging_test).contains("14.35 V") && text(main, R.id.crank_test).contains("850 ms"));
        assertTrue(text(main, R.id.charger).contains("A2F4"));
        assertTrue(text(main, R.id.battery_test).contains("SOH): 92%"));

        // Position 1 is Garage; all three lines must change to Garage's values before the charger
        // name is checked.
        selectCharger(1);
        waitFor(() -> text(main, R.id.battery_test).contains("Bad, replace") && text(main, R.id.charging_test).contains("15.02 V")
                && text(main, R.id.crank_test).contains("1480 ms"));
        assertTrue(text(main, R.id.charger).contains("Garage"));
    }

    @Test
    public void aChargerWithoutTestsSaysSoRatherThanShowingAnothersTests() {
        // Spare has no tests, so each line must show its empty text rather than values kept from
        // A2F4.
        selectCharger(2);
        waitFor(() -> text(main, R.id.charger).contains("Spare") && text(main, R.id.battery_test).equals("No battery test yet")
                && text(main, R.id.charging_test).equals("No charging test yet") && text(main, R.id.crank_test).equals("No cranking test yet"));
    }

    @Test
    public void historyShowsEachKindsMonthsAndTheListOfThePickedMonth() {
        TestHistoryActivity history = historyOfMay2024(R.id.kind_charge).get();
        AbsListView months = history.findViewById(R.id.months);
        // Charge months end with a count and a total: May has one charge of 8000 mAh and April one
        // of 12000 mAh.
        waitFor(() -> shown(months).get(Calendar.MAY).endsWith("1 charges\n8000 mAh") && shown(history.findViewById(R.id.records)).size() == 1);
        assertTrue(shown(months).get(Calendar.APRIL).endsWith("1 charges\n12000 mAh"));
        assertTrue(shown(history.findViewById(R.id.records)).get(0).contains("8000 mAh"));

        history.findViewById(R.id.kind_battery).performClick();
        // Switching to battery recounts the months (two tests in May, one in April, none in June),
        // and May's list has two rows, the first at 12.64 V.
        waitFor(() -> shown(months).get(Calendar.MAY).endsWith("2 tests") && shown(history.findViewById(R.id.tests)).size() == 2);
        assertTrue(shown(months).get(Calendar.APRIL).endsWith("1 tests"));
        assertTrue(shown(months).get(Calendar.JUNE).endsWith("0 tests"));
        assertTrue(shown(history.findViewById(R.id.tests)).get(0).contains("12.64 V"));

        // Picking April changes the list to April's single test at 12.31 V.
        months.performItemClick(null, Calendar.APRIL, Calendar.APRIL);
        waitFor(() -> shown(history.findViewById(R.id.tests)).size() == 1 && shown(history.findViewById(R.id.tests)).get(0).contains("12.31 V"));

        // The picked month, April, is kept across the kind switch: 14.21 V is April's charging
        // test, while May's first charging test is 14.35 V.
        history.findViewById(R.id.kind_charging).performClick();
        waitFor(() -> shown(history.findViewById(R.id.tests)).size() == 1 && shown(history.findViewById(R.id.tests)).get(0).contains("14.21 V")
                && shown(months).get(Calendar.MAY).endsWith("1 tests"));
        history.findViewById(R.id.kind_crank).performClick();
        waitFor(() -> shown(history.findViewById(R.id.tests)).size() == 1 && shown(history.findViewById(R.id.tests)).get(0).contains("10.15 V"));
    }

    @Test
    public void aTestOfEachKindOpensWithItsValuesAndADeleteGoesEverywhere() {
        ActivityController<TestHistoryActivity> controller = historyOfMay2024(R.id.kind_battery);
        TestHistoryActivity history = controller.get();
        // Each kind's first May test opens its own detail screen: battery at 12.64 V with CCA 540
        // A, charging at 14.35 V, crank at 850 ms.
        Activity battery = openFirst(history, BatteryDetailActivity.class, "12.64 V").get();
        waitFor(() -> text(battery, R.id.detail).contains("CCA: 540 A"));
        history.findViewById(R.id.kind_charging).performClick();
        Activity charging = openFirst(history, ChargingDetailActivity.class, "14.35 V").get();
        waitFor(() -> text(charging, R.id.detail).contains("Charging voltage: 14.35 V"));
        history.findViewById(R.id.kind_crank).performClick();
        Activity crank = openFirst(history, CrankDetailActivity.class, "10.42 V").get();
        waitFor(() -> text(crank, R.id.detail).contains("Cranking time: 850 ms"));

        // Deleting crank test k-a-may16 and confirming must remove it from the DAO and the server
        // and finish the detail screen.
        crank.findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        waitFor(crank::isFinishing);
        assertNull(CrankTestHistoryDao.getInstance().getCrankTestData("k-a-may16"));
        assertNull(server.state().test("crankingTest", "k-a-may16"));
        // Both screens are paused and resumed before the check, which expects May to show no crank
        // tests and the page to show the next crank test at 10.15 V.
        controller.pause().resume();
        mainController.pause().resume();
        waitFor(() -> shown(history.findViewById(R.id.tests)).isEmpty() && shown(history.findViewById(R.id.months)).get(Calendar.MAY).endsWith("0 tests")
                && text(main, R.id.crank_test).contains("10.15 V"));
    }

    @Test
    public void aDeleteTheServerRefusesKeepsTheTest() {
        TestHistoryActivity history = historyOfMay2024(R.id.kind_battery).get();
        Activity battery = openFirst(history, BatteryDetailActivity.class, "12.64 V").get();
        // failNext is given 1 for batteryTest/remove, and the wait below expects the toast text
        // refused.
        server.failNext("batteryTest/remove", 1);
        battery.findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        waitFor(() -> "refused".equals(TestSupport.toastText()));

        // A refused delete keeps the detail screen open and keeps b-a-may18 in both the DAO and
        // the server.
        assertFalse(battery.isFinishing());
        assertNotNull(BatteryTestHistoryDao.getInstance().getBatteryTestData("b-a-may18"));
        assertEquals("b-a-may18", server.state().test("batteryTest", "b-a-may18").get("testId").getAsString());
    }
}
