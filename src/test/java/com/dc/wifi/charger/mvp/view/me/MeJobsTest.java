/*
 * Exercises the Me page through DeviceScreens, which builds a signed-in MainActivity and the
 * screens it starts. Each job is checked in several places at once: the Me page and the charger
 * switcher on the main screen, the last_mac preference, and the server's copy read through
 * screens.cloud. Tests that add or remove a charger wait for last_mac to reach the expected value
 * before asserting on the lists. Logout is checked by the stored user going to null, the server
 * session ending, and every table in DeviceScreens.TABLES being empty.
 */
package com.dc.wifi.charger.mvp.view.me;

import static com.dc.wifi.charger.TestSupport.EMAIL;
import static com.dc.wifi.charger.TestSupport.waitFor;
import static com.dc.wifi.charger.mvp.view.me.DeviceScreens.chargerPage;
import static com.dc.wifi.charger.mvp.view.me.DeviceScreens.rows;
import static com.dc.wifi.charger.mvp.view.me.DeviceScreens.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.dc.wifi.charger.R;
import com.dc.wifi.charger.mvp.db.HistoryDao;
import com.dc.wifi.charger.mvp.main.MainModel;
import com.dc.wifi.charger.mvp.main.activity.MainActivity;
import com.dc.wifi.charger.mvp.model.HistoryBean;
import com.dc.wifi.charger.mvp.view.charger.activity.AddNetActivity;
import com.dc.wifi.charger.mvp.view.history.activity.HistoryActivity;
import com.dc.wifi.charger.mvp.view.login.activity.LoginActivity;
import com.dc.wifi.charger.mvp.view.me.activity.ChargerListActivity;
import com.dc.wifi.charger.mvp.view.me.activity.FeedBackActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The Me page's jobs as a user runs them: the charger count and the demo charger, adding chargers
 * by hand, removing one from the list, the way on to history and feedback, and logout.
 */
@RunWith(RobolectricTestRunner.class)
public class MeJobsTest {

    /**
     * For the EMAIL user the switcher shows two chargers, DEMO and GARAGE; the other address used
     * below starts with none, and add_demo gives it DEMO.
     */
    private static final String DEMO = "84:F7:03:13:A2:F4";
    private static final String GARAGE = "84:F7:03:0B:5C:19";

    private DeviceScreens screens;

    @Before
    public void setUp() throws Exception {
        screens = new DeviceScreens();
    }

    @After
    public void tearDown() {
        screens.close();
    }

    /**
     * Reads the last_mac preference; the add and removal steps below wait on it changing.
     */
    private static String lastMac() {
        return SPUtils.getInstance().getString("last_mac");
    }

    @Test
    public void meCountsChargersAndAddsTheDemoCharger() {
        MainActivity main = screens.signedIn("new@example.com");
        TextView count = screens.me(main);
        // A new account must read 0 before the demo is added, so that the later 1 shows the add
        // took effect.
        waitFor(() -> "0".contentEquals(count.getText()));

        main.findViewById(R.id.add_demo).performClick();
        // Waits for both the count to rise to 1 and last_mac to move to DEMO.
        waitFor(() -> "1".contentEquals(count.getText()) && DEMO.equals(lastMac()));
        DeviceScreens.started(MainActivity.class);
        assertNotNull(screens.cloud(DEMO));
        ListView switcher = main.findViewById(R.id.charger_list);
        waitFor(() -> switcher.getCount() == 1);
        assertTrue(shown(switcher).contains(DEMO));
        // The only charger is checked at position 0, and the charger page shows A2F4, the last
        // characters of DEMO.
        assertEquals(0, switcher.getCheckedItemPosition());
        waitFor(() -> "A2F4".contentEquals(chargerPage(main).getText()));
    }

    /**
     * Fills the add screen with MAC, name and Wi-Fi name, taps add, and waits for last_mac to
     * differ from its value before the tap.
     */
    private void add(ChargerListActivity list, String mac, String name, String wifi) {
        list.findViewById(R.id.add).performClick();
        AddNetActivity addNet = screens.next(AddNetActivity.class);
        ((EditText) addNet.findViewById(R.id.mac)).setText(mac);
        ((EditText) addNet.findViewById(R.id.name)).setText(name);
        ((EditText) addNet.findViewById(R.id.wifi_name)).setText(wifi);
        String before = lastMac();
        addNet.findViewById(R.id.add).performClick();
        // Comparing with the value taken before the tap works for any MAC, so both adds below
        // share this wait.
        waitFor(() -> !before.equals(lastMac()));
        DeviceScreens.started(MainActivity.class);
    }

    @Test
    public void addsChargersByMacNameAndWifiName() {
        MainActivity main = screens.signedIn("new@example.com");
        ChargerListActivity list = screens.chargerList(main);
        add(list, "84f703000001", "Boat", "Marina"); // bare, as on the charger's label
        // The bare 12-digit address is stored in colon-separated upper-case pairs: 84f703000001
        // becomes 84:F7:03:00:00:01.
        assertEquals("84:F7:03:00:00:01", lastMac());
        add(list, "84:F7:03:00:00:02", "Shed", "Home");

        ListView items = list.findViewById(R.id.list);
        ListView switcher = main.findViewById(R.id.charger_list);
        waitFor(() -> items.getCount() == 2 && switcher.getCount() == 2);
        // A list row reads the nickname, two spaces, then the MAC.
        assertTrue(shown(items).contains("Boat  84:F7:03:00:00:01"));
        assertTrue(shown(items).contains("Shed  84:F7:03:00:00:02"));
        JsonObject shed = screens.cloud("84:F7:03:00:00:02");
        assertEquals("Shed", shed.get("nickName").getAsString());
        assertEquals("Home", shed.get("wifiName").getAsString());
        // The charger added last is the one checked in the switcher and shown on the charger page.
        assertTrue(((String) switcher.getItemAtPosition(switcher.getCheckedItemPosition())).contains("Shed"));
        waitFor(() -> "Shed".contentEquals(chargerPage(main).getText()));
    }

    @Test
    public void removingFromTheListRemovesItHereOnTheServerAndFromTheSwitcher() {
        MainActivity main = screens.signedIn(EMAIL);
        ListView switcher = main.findViewById(R.id.charger_list);
        waitFor(() -> switcher.getCount() == 2 && DEMO.equals(lastMac()));
        ListView items = screens.chargerList(main).findViewById(R.id.list);
        waitFor(() -> items.getCount() == 2);

        // The test doesn't rely on list order, so the demo row's position is found from the end of
        // its text.
        int demo = ((String) items.getItemAtPosition(0)).endsWith(DEMO) ? 0 : 1;
        // Calls the long-click listener directly with a null view; the confirm dialog it opens is
        // answered with sure.
        items.getOnItemLongClickListener().onItemLongClick(items, null, demo, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        // After the removal only GARAGE is left, so last_mac moves to it and the switcher checks
        // it at position 0.
        waitFor(() -> items.getCount() == 1 && switcher.getCount() == 1 && GARAGE.equals(lastMac()));
        assertFalse(shown(items).contains(DEMO));
        assertFalse(shown(switcher).contains(DEMO));
        assertNull(screens.cloud(DEMO));
        assertEquals(0, switcher.getCheckedItemPosition());
        waitFor(() -> "Garage".contentEquals(chargerPage(main).getText()));
    }

    @Test
    public void leadsToHistoryAndFeedbackAndLogsOutWithEmptyTables() {
        MainActivity main = screens.signedIn(EMAIL);
        // Both chargers must be in charger_info_table before logout, so the emptiness check below
        // runs on a table that held rows.
        waitFor(() -> rows("charger_info_table", null) == 2);
        // A history row is added for the same reason, so the history table also has data to lose
        // on logout.
        HistoryDao.getInstance().replace(new Gson().fromJson(
                "{\"mac\":\"" + DEMO + "\",\"chargingId\":\"c1\",\"startTimestamp\":1714550400000}", HistoryBean.class));
        screens.me(main);
        main.findViewById(R.id.charge_history).performClick();
        DeviceScreens.started(HistoryActivity.class);
        main.findViewById(R.id.feedback).performClick();
        DeviceScreens.started(FeedBackActivity.class);

        // Logout clears the stored user, ends the server session for this ssid, starts login and
        // finishes the main screen.
        main.findViewById(R.id.logout).performClick();
        waitFor(() -> MainModel.getInstance().getUserInfo() == null);
        DeviceScreens.started(LoginActivity.class);
        assertTrue(main.isFinishing());
        assertFalse(screens.server.state().hasSession(screens.ssid()));
        for (String table : DeviceScreens.TABLES) {
            assertEquals(table, 0, rows(table, null));
        }
    }
}
