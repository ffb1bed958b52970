/*
 * Robolectric tests that build MainActivity from a sign-in intent, take the ChargerFragment from
 * its container and check what the page shows, opens and uploads. Each test starts a StubServer in
 * setUp. Every activity built through open is kept in mains, so tearDown can take each one through
 * pause, stop and destroy before the server is stopped. Live charger events are produced by
 * posting MsgEvent objects on the default EventBus rather than through a broker. Picker dialogs
 * are checked by reading their RecyclerView adapter data back as strings.
 */
package com.dc.wifi.charger.mvp.view.charger;

import static com.dc.wifi.charger.TestSupport.click;
import static com.dc.wifi.charger.TestSupport.text;
import static com.dc.wifi.charger.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SPUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dc.wifi.charger.R;
import com.dc.wifi.charger.TestSupport;
import com.dc.wifi.charger.app.MyApp;
import com.dc.wifi.charger.mvp.db.LastChargerDao;
import com.dc.wifi.charger.mvp.main.activity.MainActivity;
import com.dc.wifi.charger.mvp.model.ChargerInfo;
import com.dc.wifi.charger.mvp.model.HistoryBean;
import com.dc.wifi.charger.mvp.model.MsgEvent;
import com.dc.wifi.charger.mvp.model.PickerBean;
import com.dc.wifi.charger.mvp.model.RealDataNet;
import com.dc.wifi.charger.mvp.model.StatusBean;
import com.dc.wifi.charger.mvp.model.TypeBean;
import com.dc.wifi.charger.mvp.view.charger.activity.ChargeStepDetailActivity2;
import com.dc.wifi.charger.mvp.view.charger.frag.ChargerFragment;
import com.dc.wifi.charger.util.TimeUtils;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.server.StubServer;

/**
 * The charger page as MainActivity hosts it after an email sign-in, against the stand-in cloud
 * (demo charger A2F4 with two records, the latest rec-0002; charger Garage with none).
 */
@RunWith(RobolectricTestRunner.class)
public class ChargerPageTest {

    /**
     * The charger signIn waits for. The last-record and upload checks look it up by this key.
     */
    private static final String MAC = "84:F7:03:13:A2:F4";
    /**
     * The second charger on the account. The switcher test finds its row by checking whether the
     * row text contains this value.
     */
    private static final String GARAGE = "84:F7:03:0B:5C:19";

    private StubServer server;
    /**
     * Holds every controller open has built, including the second activity the refresh test opens
     * after stopping the server, so none outlives its test.
     */
    private final List<ActivityController<MainActivity>> mains = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        // Each activity goes through the lifecycle in order before the server is stopped.
        for (ActivityController<MainActivity> main : mains) {
            main.pause().stop().destroy();
        }
        TestSupport.stop(server);
    }

    private ChargerFragment open(Intent intent) {
        // setup() takes the activity through create, start and resume, so the fragment's views
        // exist when it is returned.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        mains.add(main);
        // The cast assumes the container already holds a ChargerFragment once setup returns.
        return (ChargerFragment) main.get().getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Signs in as in the first issue and waits until the page shows A2F4 and its last record. */
    private ChargerFragment signIn() {
        ChargerFragment page = open(TestSupport.signIn(server));
        // Both parts matter: chargerInfo being set shows a charger is bound, and "72 %" shows its
        // last record has reached the page.
        waitFor(() -> page.chargerInfo != null && text(page.batteryPower).equals("72 %"));
        return page;
    }

    /** What MyMqttService reports when the charger comes online in standby. */
    private static void online() {
        // The status map is keyed by MAC and sent with code 2, and the parsed live reading is sent
        // with code 3. Its soc of 72 equals the last record, so the percentage on screen stays the
        // same.
        HashMap<String, StatusBean> status = new HashMap<>();
        status.put(MAC, new StatusBean(true));
        EventBus.getDefault().post(new MsgEvent<>(2, status));
        RealDataNet live = new Gson().fromJson("{\"mac\":\"" + MAC + "\",\"status\":1,\"realData\":"
                + "{\"btype\":1,\"socShow\":1,\"soc\":72,\"vol\":12.9,\"setcur\":\"4\"}}", RealDataNet.class);
        EventBus.getDefault().post(new MsgEvent<>(3, live));
    }

    private static List<String> pickerValues(Dialog dialog) {
        List<String> values = new ArrayList<>();
        RecyclerView rv = dialog.findViewById(R.id.rv);
        // The adapter data may hold PickerBean or TypeBean items. Any other type would fail the
        // TypeBean cast.
        for (Object bean : ((BaseQuickAdapter<?, ?>) rv.getAdapter()).getData()) {
            values.add(bean instanceof PickerBean ? ((PickerBean) bean).getValue() : ((TypeBean) bean).getName());
        }
        return values;
    }

    @Test
    public void pageShowsSelectedChargerAndLastRecordRefreshesAndKeepsIt() {
        ChargerFragment page = signIn();

        assertEquals("A2F4", text(page.batteryName));
        assertEquals("Motorcycle (Lead-acid)", text(page.batteryType));
        assertEquals("4A", text(page.batteryElectric));
        // The expected text is built with TimeUtils.getyyyyMMddHHmmTime, so it follows that
        // method's format instead of fixing one here.
        assertEquals("Last charge ended " + TimeUtils.getyyyyMMddHHmmTime(1717236000000L), text(page.testTime));
        assertEquals("12.90 V", text(page.batteryRealVoltage));
        assertEquals("3.80 A", text(page.batteryRealElectric));
        assertEquals("02 : 00 : 00", text(page.chargerTime));
        assertEquals("18.5 Ah", text(page.chargerCap));
        assertEquals(4, page.chargerStep.getStep());
        assertEquals("rec-0002", LastChargerDao.getInstance().getLastCharger(MAC).getChargingId());

        // Adds a later record with soc 85 and chargeCap 9000, so after a refresh both the page and
        // the LastChargerDao entry must move to rec-0003.
        server.state().addRecord(JsonParser.parseString("{\"mac\":\"" + MAC + "\",\"chargingId\":\"rec-0003\","
                + "\"startTimestamp\":1718000000000,\"endTimestamp\":1718003600000,\"soc\":85,\"cur\":2500,"
                + "\"total\":3600,\"chargeCap\":9000,\"stage\":5,\"bType\":1,\"vol\":13.1}").getAsJsonObject());
        page.refresh.autoRefresh();
        // The refresh must have finished, not just shown 85 %, before the DAO is read.
        waitFor(() -> text(page.batteryPower).equals("85 %") && !page.refresh.isRefreshing());
        assertEquals("rec-0003", LastChargerDao.getInstance().getLastCharger(MAC).getChargingId());

        // With the server down, the reopened page can only get 85 % and 9.0 Ah from what the app
        // kept locally. The plain intent carries no sign-in data. 9000 is shown as 9.0 Ah, one
        // decimal after dividing by 1000.
        server.stop();
        ChargerFragment reopened = open(new Intent(MyApp.getApp(), MainActivity.class));
        waitFor(() -> text(reopened.batteryPower).equals("85 %"));
        assertEquals("9.0 Ah", text(reopened.chargerCap));
    }

    @Test
    public void settingButtonSwitchesToTheOtherCharger() {
        ChargerFragment page = signIn();
        MainActivity main = (MainActivity) page.getActivity();
        click(page.getView().findViewById(R.id.setting));
        View panel = main.findViewById(R.id.charger_panel);
        assertEquals(View.VISIBLE, panel.getVisibility());

        ListView list = main.findViewById(R.id.charger_list);
        // Row order is not assumed: row 0 is used if it names GARAGE, otherwise row 1. This relies
        // on the list having exactly two rows.
        int garage = ((String) list.getAdapter().getItem(0)).contains(GARAGE) ? 0 : 1;
        // The click passes a null view and uses the row index as both position and id.
        list.performItemClick(null, garage, garage);
        waitFor(() -> text(page.batteryName).equals("Garage"));

        assertEquals(View.GONE, panel.getVisibility());
        // The choice is kept in the default SPUtils store under "last_mac".
        assertEquals(GARAGE, SPUtils.getInstance().getString("last_mac"));
        assertEquals("8A", text(page.batteryElectric));
        assertTrue(page.activationSwitch.isSelected());
        // Garage has no record and no live event was posted for it, so the percentage shows the
        // placeholder.
        assertEquals("-- %", text(page.batteryPower));
    }

    @Test
    public void pickersListTheirArraysAndStepDetailOpensTheRecord() {
        ChargerFragment page = signIn();
        click(page.stepDetail);
        // The detail screen is started through the application context, so the application shadow
        // records the intent.
        Intent detail = shadowOf(MyApp.getApp()).getNextStartedActivity();
        assertEquals(ChargeStepDetailActivity2.class.getName(), detail.getComponent().getClassName());
        assertEquals("rec-0002", ((HistoryBean) detail.getSerializableExtra("historyBean")).getChargingId());
        // Building the activity from that intent checks that the serialized record is enough to
        // render it. Its step 4 matches chargerStep from the sign-in test.
        ChargeStepDetailActivity2 steps = Robolectric.buildActivity(ChargeStepDetailActivity2.class, detail).setup().get();
        assertEquals("Step 4 of 8", text(steps.findViewById(R.id.step_text)));

        String[] types = page.getResources().getStringArray(R.array.type_title_list);
        // btn_setting opens a picker listing type_title_list in array order.
        click(page.getView().findViewById(R.id.btn_setting));
        assertEquals(List.of(types), pickerValues(ShadowDialog.getLatestDialog()));
        ShadowDialog.getLatestDialog().dismiss();

        click(page.getView().findViewById(R.id.battery_type2));
        TabLayout tabs = ShadowDialog.getLatestDialog().findViewById(R.id.tablayout);
        // The tab picker opens on tab 2, whose title is item 2 of auto_charger_type_list.
        assertEquals(2, tabs.getSelectedTabPosition());
        assertEquals(page.getResources().getStringArray(R.array.auto_charger_type_list)[2], tabs.getTabAt(2).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        // The type and current views are only asserted enabled after the online events have been
        // posted.
        online();
        assertTrue(page.batteryType.isEnabled() && page.batteryElectric.isEnabled());
        click(page.batteryType);
        Dialog modes = ShadowDialog.getLatestDialog();
        assertEquals(List.of(page.getResources().getStringArray(R.array.charger_mode_picker)), pickerValues(modes));
        assertTrue(((RadioButton) modes.findViewById(R.id.eg)).isChecked());
        modes.dismiss();

        click(page.batteryElectric);
        List<String> currents = new ArrayList<>();
        // The current picker lists each charger_current_picker entry with "A" appended, for
        // example "10" becomes "10A", in array order.
        for (String current : page.getResources().getStringArray(R.array.charger_current_picker)) {
            currents.add(current + "A");
        }
        assertEquals(currents, pickerValues(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void startingChargeUploadsPhoneData() {
        ChargerFragment page = signIn();
        online();
        // A start click while the charger is online must send an uploadMacInfo form. lastUpload
        // gives that form's fields for the MAC.
        click(page.chargerTv);
        waitFor(() -> server.lastUpload(MAC) != null);

        Map<String, String> upload = server.lastUpload(MAC);
        assertEquals("uploadMacInfo", upload.get("method"));
        // The phone fields are compared with android.os.Build as Robolectric reports it, not with
        // fixed strings.
        assertEquals(Build.BRAND + " " + Build.MODEL, upload.get("phoneModel"));
        assertEquals(Build.VERSION.RELEASE, upload.get("osVersion"));
        assertEquals("2.0.1", upload.get("appVersion"));
        assertEquals("Demo_K2P", upload.get("typePrefix"));
    }

    @Test
    public void startingChargeUploadsTheLastLocationWithoutWaitingForTheMainThread() throws Exception {
        ChargerFragment page = signIn();
        online();
        // Permission, an enabled GPS provider and a last-known fix are all set before the click,
        // so the upload has coordinates to send.
        shadowOf(MyApp.getApp()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) MyApp.getApp().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.25);
        here.setLongitude(121.5);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        page.chargerTv.performClick();
        // The main looper is left alone: the lookup and the upload must not wait for it.
        long end = System.currentTimeMillis() + 10_000;
        // Polls with real sleeps for at most ten seconds. Work queued on the main looper cannot
        // run during this loop, so an upload can only arrive if it is made off that looper.
        while (server.lastUpload(MAC) == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        Map<String, String> upload = server.lastUpload(MAC);
        ShadowLooper.idleMainLooper(); // ButterKnife takes clicks again once the looper has run
        assertEquals("31.25", upload.get("latitude"));
        assertEquals("121.5", upload.get("longitude"));
    }

    @Test
    public void pullToRefreshEndsAtOnceWithNoChargerBound() {
        // Signs in as another user, who has no charger. Idling the looper lets the page's start-up
        // work run, so chargerInfo staying null is meaningful.
        ChargerFragment page = open(TestSupport.signIn(server, "new@example.com"));
        ShadowLooper.idleMainLooper();
        assertNull(page.chargerInfo);

        page.refresh.autoRefresh();
        // Checked right after autoRefresh with no wait, so the refresh has to end synchronously
        // when nothing is bound.
        assertFalse(page.refresh.isRefreshing());
    }

    @Test
    public void historyBelowOneAmpAndAmpHourShowsMilliUnitsAndPaddedTime() {
        ChargerFragment page = signIn();
        page.getLastCharger(new Gson().fromJson("{\"mac\":\"" + MAC + "\",\"soc\":5,\"vol\":11.5,"
                + "\"cur\":350.7,\"total\":3725,\"chargeCap\":900,\"stage\":2}", HistoryBean.class));

        // cur 350.7 gives "350 mA", with the fraction dropped. chargeCap 900 stays below 1000 and
        // shows as mAh. total 3725 s is 1 h 2 min 5 s, so "01 : 02 : 05". stage 2 becomes step 2.
        assertEquals("350 mA", text(page.batteryRealElectric));
        assertEquals("900 mAh", text(page.chargerCap));
        assertEquals("01 : 02 : 05", text(page.chargerTime));
        assertEquals(2, page.chargerStep.getStep());
    }

    @Test
    public void padZeroPadsSingleDigitsOnly() {
        ChargerFragment page = new ChargerFragment();
        // 5 gains a leading zero. 12 and 123 already have two or more digits and come back
        // unchanged.
        assertArrayEquals(new String[]{"05", "12", "123"}, new String[]{page.padZero(5), page.padZero(12), page.padZero(123)});
    }

    @Test
    public void chargerTypeGivesBaseModeActivationAndCurrentRow() {
        ChargerFragment page = signIn();
        // In the activated rows btype equals chargeType plus 2 (7 = 5 + 2, 4 = 2 + 2). The
        // non-activated row keeps btype 6 as chargeType 6. The current row is shown for the two
        // car cases and hidden for the motorcycle lithium case.
        String[][] cases = {
                // btype, setCur, type shown, chargeType, activation, current row
                {"7", "10", "Car (Lead-acid)", "5", "true", "true"},
                {"6", "10", "Car (Lithium)", "6", "false", "true"},
                {"4", "2", "Motorcycle (Lithium)", "2", "true", "false"},
        };
        for (String[] c : cases) {
            page.bindChargerInfo(new Gson().fromJson("{\"mac\":\"" + MAC + "\",\"btype\":\"" + c[0]
                    + "\",\"setCur\":\"" + c[1] + "\"}", ChargerInfo.class));
            assertEquals(c[2], text(page.batteryType));
            assertEquals(c[1] + "A", text(page.batteryElectric));
            assertEquals(Integer.parseInt(c[3]), page.chargeType);
            assertEquals(Boolean.parseBoolean(c[4]), page.activationSwitch.isSelected());
            assertEquals(Boolean.parseBoolean(c[5]), page.current_ll.getVisibility() == View.VISIBLE);
        }
        // A ChargerInfo holding only a MAC must blank the type and current texts and clear
        // activation, not keep the previous case's values.
        page.bindChargerInfo(new Gson().fromJson("{\"mac\":\"" + MAC + "\"}", ChargerInfo.class));
        assertEquals("", text(page.batteryType));
        assertEquals("", text(page.batteryElectric));
        assertTrue(!page.activationSwitch.isSelected());
    }
}
