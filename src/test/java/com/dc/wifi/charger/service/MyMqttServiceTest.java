/*
 * Drives MyMqttService under Robolectric against a StubServer with simulated chargers, and checks
 * both the events it posts on EventBus and the connection state it keeps in its static hashMap.
 * setUp starts the server, stores A as the only charger and as last_mac, and registers for events
 * before create(), so the service starts with that list and none of its early events are missed.
 * It then waits until hashMap shows A connected, so each test begins with the link up.
 */
package com.dc.wifi.charger.service;

import static com.dc.wifi.charger.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.blankj.utilcode.util.SPUtils;
import com.dc.wifi.charger.TestSupport;
import com.dc.wifi.charger.mvp.db.ChargerInfoDao;
import com.dc.wifi.charger.mvp.db.RealDao;
import com.dc.wifi.charger.mvp.model.ChargerInfo;
import com.dc.wifi.charger.mvp.model.MsgEvent;
import com.dc.wifi.charger.mvp.model.RealDataNet;
import com.dc.wifi.charger.mvp.model.StatusBean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import stubs.charger.SimulatedCharger;
import stubs.server.StubServer;

/**
 * MyMqttService against the stand-in broker and simulated chargers: the user has stored charger A
 * only (and selected it); B is online too but not the user's.
 */
@RunWith(RobolectricTestRunner.class)
public class MyMqttServiceTest {

    private static final String A = "84:F7:03:13:A2:F4";
    private static final String B = "84:F7:03:0B:5C:19";

    /**
     * EventBus may deliver from threads other than the test's, so both adding and reading lock
     * this list.
     */
    private final List<MsgEvent<?>> events = new ArrayList<>();
    private StubServer server;
    private ServiceController<MyMqttService> service;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        ChargerInfoDao.getInstance().replace(new ChargerInfo(A));
        SPUtils.getInstance().put("last_mac", A);
        EventBus.getDefault().register(this);
        service = Robolectric.buildService(MyMqttService.class).create();
        // Without this wait, the assertions below could run before the service has connected at
        // all.
        waitFor(() -> online(A));
    }

    @After
    public void tearDown() {
        // Unregistering first keeps events posted while the service shuts down out of the list.
        EventBus.getDefault().unregister(this);
        service.destroy();
        TestSupport.stop(server);
    }

    @Subscribe
    public void onMsgEvent(MsgEvent<?> event) {
        synchronized (events) {
            events.add(event);
        }
    }

    /**
     * True when any recorded event has this type and passes the test; the type check runs first,
     * so a test that casts data, such as said(), only sees events of that type.
     */
    private boolean seen(int type, Predicate<MsgEvent<?>> test) {
        synchronized (events) {
            return events.stream().anyMatch(e -> e.type == type && test.test(e));
        }
    }

    /** Event 2 says mac is online (true), offline (false), or nothing of it (null). */
    private static Boolean said(MsgEvent<?> event, String mac) {
        // Type-2 data is a Map from MAC to StatusBean, so a MAC the event does not mention gives
        // null here.
        StatusBean status = (StatusBean) ((Map<?, ?>) event.data).get(mac);
        return status == null ? null : status.isConnected();
    }

    /**
     * Reads the service's map, not the events; a MAC with no entry counts as offline.
     */
    private static boolean online(String mac) {
        StatusBean status = MyMqttService.hashMap.get(mac);
        return status != null && status.isConnected();
    }

    @Test
    public void malformedPayloadsAreDropped() {
        SimulatedCharger charger = server.charger(A);
        charger.publish("data", "not json", false);
        charger.publish("data", "{\"status\":9}", false);
        charger.publish("status", "{}", true);
        charger.fault(6); // arrives after the others: the link is still up
        // A's event 18 comes from the fault sent last, so by then the three bad payloads have had
        // their chance to produce events, and the checks below are not passing merely because
        // nothing was handled yet.
        waitFor(() -> seen(18, e -> A.equals(e.mac)));

        assertFalse(seen(3, e -> ((RealDataNet) e.data).getStatus() == 9));
        assertTrue(online(A));
    }

    @Test
    public void followsOnlyTheUsersChargersAsTheListChanges() {
        server.charger(B).fault(6);
        // B faults first; once A's event 18 shows up, an event from B would have arrived too.
        server.charger(A).fault(6);
        waitFor(() -> seen(18, e -> A.equals(e.mac)));
        assertFalse(seen(18, e -> B.equals(e.mac)));
        assertNull(MyMqttService.hashMap.get(B));

        ChargerInfoDao.getInstance().replace(new ChargerInfo(B)); // the list changed: event 7
        EventBus.getDefault().post(new MsgEvent<>(7));
        // All three must hold: B is connected and has stored real data, and a type-3 event was
        // posted for the selected charger A.
        waitFor(() -> online(B) && RealDao.getInstance().getRealData(B) != null
                && seen(3, e -> A.equals(((RealDataNet) e.data).getMac())));
        assertFalse(seen(3, e -> B.equals(((RealDataNet) e.data).getMac()))); // B is not the selected one
        assertEquals("4", RealDao.getInstance().getRealData(A).getRealData().getSetcur());

        EventBus.getDefault().post(new MsgEvent<>(8, B)); // B removed
        assertNull(MyMqttService.hashMap.get(B));
    }

    @Test
    public void losingTheBrokerShowsEveryChargerOffline() {
        server.stop();
        // Both must hold: hashMap marks A disconnected, and a type-2 event names A as false; an
        // event that leaves A out gives null and does not count.
        waitFor(() -> !online(A) && seen(2, e -> Boolean.FALSE.equals(said(e, A))));
    }
}
