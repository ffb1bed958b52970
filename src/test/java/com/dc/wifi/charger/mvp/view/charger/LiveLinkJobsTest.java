/*
 * Robolectric tests that sign in through MainActivity, create MyMqttService by hand from the
 * service intent the activity asked for, and drive a SimulatedCharger held by the StubServer. They
 * check how the charger page follows live status, commands, faults and logout. setUp starts the
 * server and takes the simulated charger for MAC. tearDown destroys the service if a test still
 * holds it, then the activity, then stops the server. Commands sent from the page are checked on
 * the simulated charger's status, btype and setcur. Dialogs are answered by clicking buttons on
 * the latest dialog.
 */
package com.dc.wifi.charger.mvp.view.charger;

import static com.dc.wifi.charger.TestSupport.click;
import static com.dc.wifi.charger.TestSupport.text;
import static com.dc.wifi.charger.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.dc.wifi.charger.R;
import com.dc.wifi.charger.TestSupport;
import com.dc.wifi.charger.app.MyApp;
import com.dc.wifi.charger.mvp.main.MainModel;
import com.dc.wifi.charger.mvp.main.activity.MainActivity;
import com.dc.wifi.charger.mvp.model.RealDataNet;
import com.dc.wifi.charger.mvp.view.charger.activity.ChargeStepDetailActivity;
import com.dc.wifi.charger.mvp.view.charger.frag.ChargerFragment;
import com.dc.wifi.charger.service.MyMqttService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.charger.SimulatedCharger;
import stubs.server.StubServer;

/**
 * The live link as a user meets it: sign in, the charger page of the demo charger A2F4 (standby,
 * 40 %, 4 A, lead-acid) with MyMqttService as MainActivity starts it, against the stand-in broker
 * and simulated chargers.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveLinkJobsTest {

    private static final String MAC = "84:F7:03:13:A2:F4";
    private static final String GARAGE = "84:F7:03:0B:5C:19";

    private StubServer server;
    /**
     * The simulated charger for MAC. Its status reads 2 while charging and 1 in standby in the
     * tests below.
     */
    private SimulatedCharger charger;
    private ActivityController<MainActivity> main;
    /**
     * Set to null by the logout test after it destroys the service itself, so tearDown does not
     * destroy it twice.
     */
    private ServiceController<MyMqttService> service;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        charger = server.charger(MAC);
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
        // Every test calls open, directly or through signIn, so main is set here.
        main.pause().stop().destroy();
        TestSupport.stop(server);
    }

    /** Signs in, opens the charger page and the service MainActivity started; waits for live data. */
    private ChargerFragment signIn() {
        ChargerFragment page = open();
        // Waits until the page marks the charger online and holds a live reading, not just until
        // sign-in completes.
        waitFor(() -> page.batteryNet.isSelected() && page.realDataNet != null);
        return page;
    }

    private ChargerFragment open() {
        main = Robolectric.buildActivity(MainActivity.class, TestSupport.signIn(server)).setup();
        // Robolectric records startService calls without running the service. The recorded intent
        // is therefore checked and used to create the service, with startCommand flags 0 and start
        // id 1.
        Intent started = shadowOf(MyApp.getApp()).getNextStartedService();
        assertEquals(MyMqttService.class.getName(), started.getComponent().getClassName());
        service = Robolectric.buildService(MyMqttService.class, started).create().startCommand(0, 1);
        return (ChargerFragment) main.get().getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static void confirm() {
        // Used for the stop-charging, activation and fault dialogs, which all confirm through the
        // sure button.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.sure));
    }

    /** Picks a row of the picker dialog on screen and confirms it. */
    private static void pick(int position) {
        Dialog picker = ShadowDialog.getLatestDialog();
        // Idling lets the RecyclerView lay out its rows. findViewHolderForAdapterPosition returns
        // null for a row that has not been laid out.
        ShadowLooper.idleMainLooper();
        RecyclerView rv = picker.findViewById(R.id.rv);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        click(picker.findViewById(R.id.confirm));
    }

    @Test
    public void chargerGoesOnlineWithLiveReadingsAndStepDetail() {
        ChargerFragment page = signIn();
        assertEquals("Online", text(page.batteryNet));
        assertEquals("12.56 V", text(page.batteryRealVoltage));
        assertEquals("40 %", text(page.batteryPower));
        assertEquals("Start charging", text(page.chargerTv));

        // During live data the detail screen gets the RealDataNet as its extra, and a charger in
        // standby shows "Not charging".
        click(page.stepDetail);
        Intent detail = shadowOf(MyApp.getApp()).getNextStartedActivity();
        assertEquals(ChargeStepDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(MAC, ((RealDataNet) detail.getSerializableExtra("realDataNet")).getMac());
        ChargeStepDetailActivity steps = Robolectric.buildActivity(ChargeStepDetailActivity.class, detail).setup().get();
        assertEquals("Not charging", text(steps.findViewById(R.id.step_text)));
    }

    /** Picks a charger in the switcher at the page's top, as the user does. */
    private void switchTo(ChargerFragment page, String mac, String name) {
        click(page.getView().findViewById(R.id.setting));
        ListView switcher = main.get().findViewById(R.id.charger_list);
        // Clicks every row whose text contains the MAC. The wait also requires chargerTv to be
        // enabled, so the next click is not dropped.
        for (int i = 0; i < switcher.getCount(); i++) {
            if (((String) switcher.getItemAtPosition(i)).contains(mac)) {
                switcher.performItemClick(null, i, i);
            }
        }
        waitFor(() -> text(page.batteryName).equals(name) && page.chargerTv.isEnabled());
    }

    @Test
    public void startChargingSwitchChargersThenStopAfterConfirming() {
        ChargerFragment page = signIn();
        click(page.chargerTv);
        // Starting moves the charger to status 2. The shown current of 4.00 A matches the
        // charger's 4 A setting.
        waitFor(() -> page.chargerTv.isSelected() && page.chargerStep.getStep() >= 1);
        assertEquals(2, charger.status());
        assertEquals("Stop charging", text(page.chargerTv));
        assertEquals("4.00 A", text(page.batteryRealElectric));

        switchTo(page, GARAGE, "Garage");
        assertEquals("Online", text(page.batteryNet));
        // Garage is started while A2F4 is still charging, so both chargers are charging when the
        // page switches back.
        click(page.chargerTv);
        waitFor(() -> server.charger(GARAGE).status() == 2);

        switchTo(page, MAC, "A2F4");
        assertEquals("Online", text(page.batteryNet));
        // Stopping needs confirmation, so the status must stay 2 until the dialog is confirmed.
        click(page.chargerTv);
        assertEquals(2, charger.status()); // nothing is sent before the user confirms
        confirm();
        waitFor(() -> !page.chargerTv.isSelected() && text(page.chargerTv).equals("Start charging"));
        assertEquals(1, charger.status());
        // Stopping leaves a server record for MAC whose chargingId starts with "sim-".
        assertTrue(server.state().latestRecord(MAC).get("chargingId").getAsString().startsWith("sim-"));
    }

    @Test
    public void batteryTypeCurrentAndActivationReachTheChargerAndThePage() {
        ChargerFragment page = signIn();
        click(page.batteryType);
        pick(1); // lithium: mode 2
        waitFor(() -> text(page.batteryType).equals("Motorcycle (Lithium)"));
        assertEquals(2, charger.btype());

        click(page.batteryElectric);
        pick(2); // 10 A
        waitFor(() -> text(page.batteryElectric).equals("10A"));
        assertEquals("10", charger.setcur());

        click(page.activationSwitch);
        confirm();
        waitFor(() -> page.activationSwitch.isSelected());
        // Activation raises the lithium mode 2 to btype 4.
        assertEquals(4, charger.btype()); // activated: mode + 2
    }

    @Test
    public void fault6ShowsTheWarningAndConfirmingClearsIt() {
        ChargerFragment page = signIn();
        // Fault 6 makes the page show its tip dialog. Confirming it must put the charger back to
        // standby (status 1).
        charger.fault(6);
        waitFor(() -> page.tipDialog != null && page.tipDialog.isShowing());
        assertEquals("Charging fault: check the battery and its clamps", text(page.tipDialog.findViewById(R.id.tip_message)));

        confirm();
        waitFor(() -> charger.status() == 1 && text(page.chargerTv).equals("Start charging"));
    }

    @Test
    public void chargerGoingOfflineFallsBackToTheLastRecord() {
        ChargerFragment page = signIn();
        charger.powerOff();
        // Once offline, the page falls back to the last record's 72 %, shows its time and disables
        // the start button.
        waitFor(() -> !page.batteryNet.isSelected() && text(page.batteryPower).equals("72 %"));
        assertEquals("Offline, no network", text(page.batteryNet));
        assertEquals(View.VISIBLE, page.testTime.getVisibility());
        assertFalse(page.chargerTv.isEnabled());
    }

    @Test
    public void chargerPoweredOffBeforeSignInShowsOfflineAndItsLastRecord() {
        charger.powerOff();
        ChargerFragment page = open();
        // MyMqttService.hashMap gets an entry for MAC even though the charger was powered off
        // before sign-in.
        waitFor(() -> MyMqttService.hashMap.containsKey(MAC) && text(page.batteryPower).equals("72 %"));
        assertEquals("Offline, no network", text(page.batteryNet));
        assertFalse(page.chargerTv.isEnabled());
    }

    @Test
    public void logoutStopsTheService() {
        signIn();
        LinearLayout tabs = main.get().findViewById(R.id.tabs);
        // The last tab is assumed to be the one holding the logout button.
        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        main.get().findViewById(R.id.logout).performClick();
        waitFor(() -> MainModel.getInstance().getUserInfo() == null);

        assertEquals(MyMqttService.class.getName(), shadowOf(MyApp.getApp()).getNextStoppedService().getComponent().getClassName());
        // Robolectric records stopService without destroying the service, so the test destroys it
        // to reach the point where the static hashMap must be empty.
        service.destroy(); // as Android does on stopService
        service = null;
        assertTrue(MyMqttService.hashMap.isEmpty());
    }
}
