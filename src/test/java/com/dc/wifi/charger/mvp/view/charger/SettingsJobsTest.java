/*
 * Drives the charger settings screen through its controls against a stub server. Each change is
 * checked in three places: the local ChargerInfo row, the server's copy of the charger, and the
 * text on screen. Each test signs in through DeviceScreens in setUp and reaches SettingsActivity
 * from the Me page's charger list. tearDown closes every opened screen and the server. A refusal
 * is staged with failNext before the action it should hit. Checks poll with waitFor rather than
 * asserting at once, because the saved values only appear after the requests complete.
 */
package com.dc.wifi.charger.mvp.view.charger;

import static com.dc.wifi.charger.TestSupport.EMAIL;
import static com.dc.wifi.charger.TestSupport.waitFor;
import static com.dc.wifi.charger.mvp.view.me.DeviceScreens.chargerPage;
import static com.dc.wifi.charger.mvp.view.me.DeviceScreens.rows;
import static com.dc.wifi.charger.mvp.view.me.DeviceScreens.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.dc.wifi.charger.R;
import com.dc.wifi.charger.mvp.db.BatteryTestHistoryDao;
import com.dc.wifi.charger.mvp.db.ChargerInfoDao;
import com.dc.wifi.charger.mvp.db.ChargingTestHistoryDao;
import com.dc.wifi.charger.mvp.db.CrankTestHistoryDao;
import com.dc.wifi.charger.mvp.db.HistoryDao;
import com.dc.wifi.charger.mvp.db.LastChargerDao;
import com.dc.wifi.charger.mvp.db.RealDao;
import com.dc.wifi.charger.mvp.main.activity.MainActivity;
import com.dc.wifi.charger.mvp.model.BatteryTestBean;
import com.dc.wifi.charger.mvp.model.ChargerInfo;
import com.dc.wifi.charger.mvp.model.ChargingTestBean;
import com.dc.wifi.charger.mvp.model.CrankTestBean;
import com.dc.wifi.charger.mvp.model.HistoryBean;
import com.dc.wifi.charger.mvp.model.RealDataNet;
import com.dc.wifi.charger.mvp.view.charger.activity.SettingsActivity;
import com.dc.wifi.charger.mvp.view.charger.presenter.SettingsPresenter;
import com.dc.wifi.charger.mvp.view.me.DeviceScreens;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.kyleduo.switchbutton.SwitchButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.function.IntSupplier;

/**
 * Charger settings as a user changes them (from the Me page's charger list), their refusal, and
 * the rules under them: a full settings request and a removal that leaves no row behind.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /**
     * The charger selected right after sign-in; the removal test waits for last_mac to equal it
     * before removing it.
     */
    private static final String DEMO = "84:F7:03:13:A2:F4";
    private static final String GARAGE = "84:F7:03:0B:5C:19"; // daily 0, abnormal 1, alarm 1 at 20, auto 1 at 90

    /**
     * Owns the stub server and every screen opened in a test; closing it in tearDown ends both.
     */
    private DeviceScreens screens;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        screens = new DeviceScreens();
        main = screens.signedIn(EMAIL);
    }

    @After
    public void tearDown() {
        screens.close();
    }

    /**
     * Opens the Me page's charger list, taps the row for mac, then opens the SettingsActivity the
     * app started from that tap.
     */
    private SettingsActivity openSettings(String mac) {
        ListView items = screens.chargerList(main).findViewById(R.id.list);
        waitFor(() -> items.getCount() == 2);
        // The list must hold exactly two chargers: the row whose text ends with mac is tapped,
        // otherwise the other one, so the server's ordering does not matter.
        items.performItemClick(null, ((String) items.getItemAtPosition(0)).endsWith(mac) ? 0 : 1, 0);
        SettingsActivity settings = screens.next(SettingsActivity.class);
        // The controls are only read or changed once settings_content is visible, so the later
        // assertions compare against this charger's loaded values.
        waitFor(() -> settings.findViewById(R.id.settings_content).getVisibility() == View.VISIBLE);
        return settings;
    }

    /**
     * Reads GARAGE's row afresh on every call, which lets expect poll until a change has been
     * saved locally.
     */
    private static ChargerInfo stored() {
        return ChargerInfoDao.getInstance().getChargerInfoInfo(GARAGE);
    }

    private void slide(SeekBar bar, int progress) {
        bar.setProgress(progress);
        // Setting progress from code never calls onStopTrackingTouch, so the registered listener
        // is called directly to act as the finger lifting off the bar.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    /**
     * Taps the daily report text, sets the time picker it opened and confirms it. Returns today at
     * that hour and minute in the default zone as epoch milliseconds.
     */
    private static long pickTime(SettingsActivity settings, int hour, int minute) {
        settings.findViewById(R.id.notify_daily).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, hour);
        today.set(Calendar.MINUTE, minute);
        // Seconds and milliseconds are zeroed so the returned value can equal the stored timestamp
        // exactly, for example 07:30:00.000 today.
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        return today.getTimeInMillis();
    }

    /**
     * Waits until the supplier yields value; the supplier is re-evaluated on each poll.
     */
    private static void expect(IntSupplier actual, int value) {
        waitFor(() -> actual.getAsInt() == value);
    }

    @Test
    public void eachSettingReachesTheServerAndShows() {
        // Selecting GARAGE on the main screen first makes the charger page show its new name at
        // the end of the test.
        ListView switcher = main.findViewById(R.id.charger_list);
        waitFor(() -> switcher.getCount() == 2);
        switcher.performItemClick(null, ((String) switcher.getItemAtPosition(0)).endsWith(GARAGE) ? 0 : 1, 0);
        SettingsActivity settings = openSettings(GARAGE);
        SeekBar powerBar = settings.findViewById(R.id.power_seek_bar);
        SeekBar chargerBar = settings.findViewById(R.id.charger_seek_bar);

        slide(powerBar, 35);
        expect(() -> stored().getSocSet(), 35);
        slide(chargerBar, 70);
        expect(() -> stored().getAutoSet(), 70);
        // From the starting values in GARAGE's comment, each click flips one flag: daily 0 to 1,
        // abnormal 1 to 0, alarm 1 to 0, auto 1 to 0.
        settings.findViewById(R.id.daily_switch).performClick();
        expect(() -> stored().getDailyNotice(), 1);
        settings.findViewById(R.id.exception_switch).performClick();
        expect(() -> stored().getAbnormalNotice(), 0);
        settings.findViewById(R.id.power_switch).performClick();
        expect(() -> stored().getSocAlarm(), 0);
        settings.findViewById(R.id.charger_switch).performClick();
        expect(() -> stored().getAutoRun(), 0);
        long time = pickTime(settings, 7, 30);
        waitFor(() -> stored().getDailyTimestamp() == time);
        ((EditText) settings.findViewById(R.id.battery_name)).setText("Van");
        settings.findViewById(R.id.rename).performClick();
        // The switcher shows a charger as its name, two spaces, then its mac.
        waitFor(() -> shown(switcher).contains("Van  " + GARAGE));

        JsonObject cloud = screens.cloud(GARAGE);
        assertEquals("Van", cloud.get("nickName").getAsString());
        assertEquals(time, cloud.get("dailyTimestamp").getAsLong());
        // The six numbers are joined into one string so a single assertion reports them all:
        // socSet, autoSet, dailyNotice, abnormalNotice, socAlarm, autoRun.
        assertEquals("[35, 70, 1, 0, 0, 0]", "[" + cloud.get("socSet") + ", " + cloud.get("autoSet") + ", " + cloud.get("dailyNotice")
                + ", " + cloud.get("abnormalNotice") + ", " + cloud.get("socAlarm") + ", " + cloud.get("autoRun") + "]");
        assertEquals("Low battery alert below 35%", ((TextView) settings.findViewById(R.id.power_set)).getText().toString());
        assertEquals("Auto charge below 70%", ((TextView) settings.findViewById(R.id.charger_set)).getText().toString());
        assertEquals("Daily report at 07:30", ((TextView) settings.findViewById(R.id.notify_daily)).getText().toString());
        // With socAlarm and autoRun switched off, their seek bars are hidden.
        assertEquals(View.GONE, powerBar.getVisibility());
        assertEquals(View.GONE, chargerBar.getVisibility());
        assertTrue(((SwitchButton) settings.findViewById(R.id.daily_switch)).isChecked());
        assertFalse(((SwitchButton) settings.findViewById(R.id.exception_switch)).isChecked());
        waitFor(() -> "Van".contentEquals(chargerPage(main).getText()));
    }

    @Test
    public void refusedUpdatesPutTheControlsBack() {
        SettingsActivity settings = openSettings(GARAGE);
        SwitchButton powerSwitch = settings.findViewById(R.id.power_switch);
        SeekBar powerBar = settings.findViewById(R.id.power_seek_bar);
        TextView daily = settings.findViewById(R.id.notify_daily);
        EditText name = settings.findViewById(R.id.battery_name);
        // Captured before any change so the refused time pick can be compared with it afterwards.
        String dailyText = daily.getText().toString();

        // The stub server refuses one device/replace request, so each change below must be rolled
        // back.
        screens.server.failNext("device/replace", 1);
        powerSwitch.performClick();
        // socAlarm started at 1, so the refused click has to leave the switch checked and its bar
        // still shown.
        waitFor(powerSwitch::isChecked);
        assertEquals(View.VISIBLE, powerBar.getVisibility());

        screens.server.failNext("device/replace", 1);
        slide(powerBar, 55);
        // The refused slide to 55 must put the bar back to 20, GARAGE's stored alarm level.
        expect(powerBar::getProgress, 20);
        assertEquals("Low battery alert below 20%", ((TextView) settings.findViewById(R.id.power_set)).getText().toString());

        screens.server.failNext("device/replace", 1);
        // Picks 05:05 unless that is already shown, then 06:05. The pick therefore always differs
        // from the shown time, and a revert can be seen.
        pickTime(settings, dailyText.endsWith("05:05") ? 6 : 5, 5);
        waitFor(() -> dailyText.contentEquals(daily.getText()));

        screens.server.failNext("device/replace", 1);
        name.setText("Van");
        settings.findViewById(R.id.rename).performClick();
        waitFor(() -> "Garage".contentEquals(name.getText()));

        // Each refused field keeps its earlier value on the server as well.
        JsonObject cloud = screens.cloud(GARAGE);
        assertEquals(1, cloud.get("socAlarm").getAsInt());
        assertEquals(20, cloud.get("socSet").getAsInt());
        assertEquals(1712944800000L, cloud.get("dailyTimestamp").getAsLong());
        assertEquals("Garage", cloud.get("nickName").getAsString());
    }

    @Test
    public void settingsRequestCarriesEveryFieldWithOnlyTheEditedOneChanged() {
        ListView switcher = main.findViewById(R.id.charger_list);
        waitFor(() -> switcher.getCount() == 2);
        // Only the timestamp and the two levels are set. The three other flags are left at
        // whatever ChargerInfo starts with.
        ChargerInfo info = new ChargerInfo(GARAGE);
        info.setDailyTimestamp(1700000123456L);
        info.setSocSet(15);
        info.setAutoSet(60);

        // Calls the presenter directly with a null view. The assertions show that true turns
        // dailyNotice on and that the presenter writes 1 back into info.
        new SettingsPresenter(null).deviceSettingReplaceDailyNotice(info, null, true);
        expect(info::getDailyNotice, 1);

        JsonObject cloud = screens.cloud(GARAGE);
        // Only whole seconds survive the trip: the 456 ms part of the value set above is dropped.
        assertEquals(1700000123000L, cloud.get("dailyTimestamp").getAsLong()); // sent as 1700000123 s
        // GARAGE's stored row had abnormalNotice, socAlarm and autoRun at 1. These zeros show that
        // the request carries info's fields in full rather than merging them with the server's.
        assertEquals(0, cloud.get("abnormalNotice").getAsInt());
        assertEquals(0, cloud.get("socAlarm").getAsInt());
        assertEquals(0, cloud.get("autoRun").getAsInt());
        assertEquals(15, cloud.get("socSet").getAsInt());
        assertEquals(60, cloud.get("autoSet").getAsInt());
        assertTrue(cloud.has("token"));
        assertEquals(1, cloud.get("dailyNotice").getAsInt());
        assertEquals(1, stored().getDailyNotice());
    }

    /**
     * Gives the mac one row in each local table that fillTables writes, all parsed from the same
     * JSON text into each bean type.
     */
    private static void fillTables(String mac) {
        Gson gson = new Gson();
        // The c, t and k prefixes on the mac keep the charging, test and crank ids distinct
        // between the two chargers.
        String row = "{\"mac\":\"" + mac + "\",\"chargingId\":\"c" + mac + "\",\"testId\":\"t" + mac
                + "\",\"crankId\":\"k" + mac + "\",\"startTimestamp\":1714550400000,\"time\":1714550400000}";
        RealDao.getInstance().replace(gson.fromJson(row, RealDataNet.class));
        LastChargerDao.getInstance().replace(gson.fromJson(row, HistoryBean.class));
        HistoryDao.getInstance().replace(gson.fromJson(row, HistoryBean.class));
        BatteryTestHistoryDao.getInstance().replace(gson.fromJson(row, BatteryTestBean.class));
        ChargingTestHistoryDao.getInstance().replace(gson.fromJson(row, ChargingTestBean.class));
        CrankTestHistoryDao.getInstance().replace(gson.fromJson(row, CrankTestBean.class));
    }

    @Test
    public void removalFromSettingsCleansEveryTableOfThatCharger() {
        ListView switcher = main.findViewById(R.id.charger_list);
        // Waits until DEMO is the selected charger, so removing it must move the selection to
        // GARAGE.
        waitFor(() -> switcher.getCount() == 2 && DEMO.equals(SPUtils.getInstance().getString("last_mac")));
        fillTables(DEMO);
        fillTables(GARAGE);
        SettingsActivity settings = openSettings(DEMO);

        settings.findViewById(R.id.remove).performClick();
        // The removal only happens after the confirm dialog's sure button is tapped.
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        waitFor(() -> settings.isFinishing() && switcher.getCount() == 1 && GARAGE.equals(SPUtils.getInstance().getString("last_mac")));
        // TABLES also lists charger_info_table, which fillTables never writes. Its rows come from
        // loading the charger list, so GARAGE must have exactly one row in every table.
        for (String table : DeviceScreens.TABLES) {
            assertEquals(table, 0, rows(table, DEMO));
            assertEquals(table, 1, rows(table, GARAGE));
        }
        assertNull(screens.cloud(DEMO));
        assertFalse(shown(switcher).contains(DEMO));
        waitFor(() -> "Garage".contentEquals(chargerPage(main).getText()));
    }
}
