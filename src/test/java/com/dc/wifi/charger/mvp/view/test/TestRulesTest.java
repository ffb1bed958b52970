/*
 * Calls the test presenters directly against a StubServer, with one dynamic proxy acting as the
 * view of every presenter. Each single-argument callback stores its argument in seen under the
 * method name, and await clears that entry, runs the call and waits for it to be filled. setUp
 * signs in, sets last_mac and opens the database, and tearDown restores the default time zone that
 * one test changes. The tests cover the latest test chosen when the server's current call fails,
 * crank tests kept by crankId apart from battery tests with the same id, and the local month each
 * test is filed under.
 */
package com.dc.wifi.charger.mvp.view.test;

import static com.dc.wifi.charger.TestSupport.EMAIL;
import static com.dc.wifi.charger.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.blankj.utilcode.util.SPUtils;
import com.dc.wifi.charger.TestSupport;
import com.dc.wifi.charger.mvp.db.BatteryTestHistoryDao;
import com.dc.wifi.charger.mvp.db.ChargingTestHistoryDao;
import com.dc.wifi.charger.mvp.db.CrankTestHistoryDao;
import com.dc.wifi.charger.mvp.db.DbManager;
import com.dc.wifi.charger.mvp.main.MainModel;
import com.dc.wifi.charger.mvp.model.BatteryTestBean;
import com.dc.wifi.charger.mvp.model.ChargingTestBean;
import com.dc.wifi.charger.mvp.model.CrankTestBean;
import com.dc.wifi.charger.mvp.model.MonthBean;
import com.dc.wifi.charger.mvp.model.UserInfo;
import com.dc.wifi.charger.mvp.view.history.interf.IBatteryDetail;
import com.dc.wifi.charger.mvp.view.history.interf.IBatteryHistory;
import com.dc.wifi.charger.mvp.view.history.interf.IChargingHistory;
import com.dc.wifi.charger.mvp.view.history.interf.ICrankDetail;
import com.dc.wifi.charger.mvp.view.history.interf.ICrankHistory;
import com.dc.wifi.charger.mvp.view.history.interf.ITestHistory;
import com.dc.wifi.charger.mvp.view.history.presenter.BatteryDetailPresenter;
import com.dc.wifi.charger.mvp.view.history.presenter.BatteryHistoryPresenter;
import com.dc.wifi.charger.mvp.view.history.presenter.ChargingHistoryPresenter;
import com.dc.wifi.charger.mvp.view.history.presenter.CrankDetailPresenter;
import com.dc.wifi.charger.mvp.view.history.presenter.CrankHistoryPresenter;
import com.dc.wifi.charger.mvp.view.history.presenter.TestHistoryPresenter;
import com.dc.wifi.charger.mvp.view.test.interf.IBatteryTest;
import com.dc.wifi.charger.mvp.view.test.interf.ICharging;
import com.dc.wifi.charger.mvp.view.test.interf.ICrank;
import com.dc.wifi.charger.mvp.view.test.presenter.BatteryTestPresenter;
import com.dc.wifi.charger.mvp.view.test.presenter.ChargingPresenter;
import com.dc.wifi.charger.mvp.view.test.presenter.CrankPresenter;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import stubs.server.StubServer;

/**
 * The rules the test screens rest on, through their presenters against the stand-in cloud: which
 * test is the latest, the crank tests' own key, and the month each kind of test is filed under.
 */
@RunWith(RobolectricTestRunner.class)
public class TestRulesTest {

    private static final String MAC = "84:F7:03:13:A2:F4";
    private static final long APR_30_2330_SHANGHAI = 1714491000000L; // 2024-04-30 15:30 UTC
    private static final long HOUR = 3_600_000L;

    private StubServer server;
    private TimeZone zone;
    /** The last argument each view callback got, by method name. */
    private final Map<String, Object> seen = new HashMap<>();
    /** One view for every presenter here: it keeps what it is given. */
    private final Object view = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{IBatteryTest.class, ICharging.class,
            ICrank.class, ITestHistory.class, IBatteryHistory.class, IChargingHistory.class, ICrankHistory.class, IBatteryDetail.class,
            ICrankDetail.class}, (proxy, method, args) -> {
                // hashCode and equals are answered by identity, since returning null for them
                // would fail on unboxing to int or boolean.
                if (method.getName().equals("hashCode")) {
                    return System.identityHashCode(proxy);
                } else if (method.getName().equals("equals")) {
                    return proxy == args[0];
                }
                // Only calls with exactly one argument are recorded; calls without arguments leave
                // seen unchanged.
                if (args != null && args.length == 1) {
                    seen.put(method.getName(), args[0]);
                }
                return null;
            });

    @Before
    public void setUp() throws Exception {
        zone = TimeZone.getDefault();
        // The server gets no data file here; the tests add their data through report or the DAOs.
        server = new StubServer(TestSupport.PORT, null);
        server.start();
        MainModel.getInstance().setUserInfo(new Gson().fromJson(server.state().login(EMAIL, server.state().mailCode(EMAIL)), UserInfo.class));
        // Set before any presenter runs; the latest-test calls in the first test take no MAC
        // argument.
        SPUtils.getInstance().put("last_mac", MAC);
        DbManager.getInstance().getDb(); // opened here, so that no wait below includes opening it
    }

    @After
    public void tearDown() {
        TestSupport.stop(server);
        TimeZone.setDefault(zone);
    }

    /** A test of that kind, as the data file or the charger files it on the server. */
    private void report(String kind, String id, String mac, long time) {
        // Crank tests carry their id in crankId and the other kinds in testId; vol, crankTime and
        // result are the same for every kind.
        String idField = kind.equals("crankingTest") ? "crankId" : "testId";
        server.state().addTest(kind, new Gson().fromJson("{\"mac\":\"" + mac + "\",\"" + idField + "\":\"" + id + "\",\"time\":" + time
                + ",\"vol\":12.5,\"crankTime\":900,\"result\":1}", JsonObject.class));
    }

    private static <B> B bean(Class<B> type, String json) {
        return new Gson().fromJson(json, type);
    }

    /**
     * Removing the entry first means a value left by an earlier call can't end the wait; the value
     * returned is the one read once the entry is filled.
     */
    private Object await(String callback, Runnable call) {
        seen.remove(callback);
        call.run();
        waitFor(() -> seen.get(callback) != null);
        return seen.get(callback);
    }

    @Test
    public void whenTheServerRefusesTheLatestTheNewestStoredTestOfTheChargerShows() {
        // Three stored tests per kind for MAC: new is one hour after old and older is one hour
        // before, so new has the largest time.
        String[] ids = {"old", "new", "older"};
        long[] times = {APR_30_2330_SHANGHAI, APR_30_2330_SHANGHAI + HOUR, APR_30_2330_SHANGHAI - HOUR};
        for (int i = 0; i < ids.length; i++) {
            // One JSON carries both testId and crankId, so the same string fits all three bean
            // types.
            String json = "{\"mac\":\"" + MAC + "\",\"testId\":\"" + ids[i] + "\",\"crankId\":\"" + ids[i] + "\",\"time\":" + times[i] + "}";
            BatteryTestHistoryDao.getInstance().replace(bean(BatteryTestBean.class, json));
            ChargingTestHistoryDao.getInstance().replace(bean(ChargingTestBean.class, json));
            CrankTestHistoryDao.getInstance().replace(bean(CrankTestBean.class, json));
        }
        // A test of another charger, one hour after new, must not be picked, so the latest is
        // chosen per charger.
        String otherCharger = "{\"mac\":\"84:F7:03:0B:5C:19\",\"testId\":\"other\",\"crankId\":\"other\",\"time\":" + (times[1] + HOUR) + "}";
        BatteryTestHistoryDao.getInstance().replace(bean(BatteryTestBean.class, otherCharger));
        CrankTestHistoryDao.getInstance().replace(bean(CrankTestBean.class, otherCharger));
        // Each kind's current call fails once, so the result must come from the stored tests.
        for (String kind : new String[]{"batteryTest", "chargingTest", "crankingTest"}) {
            server.failNext(kind + "/current", 1);
        }

        assertEquals("new", ((BatteryTestBean) await("getBatteryTest", () -> new BatteryTestPresenter((IBatteryTest) view).getLastBatteryTestNet())).getTestId());
        assertEquals("new", ((ChargingTestBean) await("getCharging", () -> new ChargingPresenter((ICharging) view).getLastChargingTestNet())).getTestId());
        assertEquals("new", ((CrankTestBean) await("getCrank", () -> new CrankPresenter((ICrank) view).getLastCrankTestNet())).getCrankId());
    }

    @Test
    public void crankTestsAreKeptByCrankIdApartFromOtherKindsThoughTheApiCallsItTestId() {
        // A battery test and a crank test share the id same.
        report("batteryTest", "same", MAC, APR_30_2330_SHANGHAI);
        report("crankingTest", "same", MAC, APR_30_2330_SHANGHAI);
        // The battery detail is loaded too, and the assertions below show its test then sits in
        // the battery DAO under same.
        await("getBatteryTest", () -> new BatteryDetailPresenter((IBatteryDetail) view).getBatteryTestNet("same"));
        CrankDetailPresenter crank = new CrankDetailPresenter((ICrankDetail) view);
        assertEquals(900, ((CrankTestBean) await("getCrank", () -> crank.getCrankTestNet("same"))).getCrankTime());
        assertEquals(900, CrankTestHistoryDao.getInstance().getCrankTestData("same").getCrankTime());

        // deleteResult is received as an Object, so true is boxed and compared with equals.
        assertEquals(true, await("deleteResult", () -> crank.deleteCrankTest("same")));
        // Only the crank test goes, locally and on the server; the battery test with the same id
        // stays in both.
        assertNull(CrankTestHistoryDao.getInstance().getCrankTestData("same"));
        assertNull(server.state().test("crankingTest", "same"));
        assertNotNull(BatteryTestHistoryDao.getInstance().getBatteryTestData("same"));
        assertNotNull(server.state().test("batteryTest", "same"));
    }

    @Test
    public void eachKindFilesATestUnderTheLocalMonthOfItsTime() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai")); // UTC+8: 30 April 23:30 there is 15:30 UTC
        for (String kind : new String[]{"batteryTest", "chargingTest", "crankingTest"}) {
            // apr is half an hour before local midnight at the end of the month and may is half an
            // hour after, so only a split by local time files them in different months.
            report(kind, "apr", MAC, APR_30_2330_SHANGHAI);
            report(kind, "may", MAC, APR_30_2330_SHANGHAI + HOUR);
        }
        Calendar april = Calendar.getInstance();
        // clear() drops the current time fields, so april is local midnight on day 1 of April in
        // the default zone, which is UTC+8 here.
        april.clear();
        april.set(2024, Calendar.APRIL, 1);
        Calendar may = (Calendar) april.clone();
        may.set(Calendar.MONTH, Calendar.MAY);
        TestHistoryPresenter months = new TestHistoryPresenter((ITestHistory) view);
        List<Runnable> calcs = new ArrayList<>();
        // Each calc gets may's time; the months it yields are indexed from zero, so index 3 is
        // April and index 4 is May.
        calcs.add(() -> months.calculateBatteryTest(MAC, may.getTimeInMillis()));
        calcs.add(() -> months.calculateChargingTest(MAC, may.getTimeInMillis()));
        calcs.add(() -> months.calculateCrankTest(MAC, may.getTimeInMillis()));
        for (Runnable calc : calcs) {
            List<MonthBean> year = (List<MonthBean>) await("getMonthList", calc);
            // Each month reads as yyyy-MM followed by a count: one test in April and one in May.
            assertEquals("2024-04 1", year.get(3).getMonth() + " " + year.get(3).getCount());
            assertEquals("2024-05 1", year.get(4).getMonth() + " " + year.get(4).getCount());
        }

        BatteryHistoryPresenter battery = new BatteryHistoryPresenter((IBatteryHistory) view);
        ChargingHistoryPresenter charging = new ChargingHistoryPresenter((IChargingHistory) view);
        CrankHistoryPresenter crank = new CrankHistoryPresenter((ICrankHistory) view);
        // seen still holds the April lists during the May pass, so the single wait passes only
        // once all three lists show the current month's id.
        for (Calendar month : new Calendar[]{april, may}) {
            String id = month == april ? "apr" : "may";
            battery.getBatteryTestList(MAC, month);
            charging.getChargingTestList(MAC, month);
            crank.getCrankTestList(MAC, month);
            waitFor(() -> ids(seen.get("getBatteryTestList")).equals("[" + id + "]") && ids(seen.get("getChargingTestList")).equals("[" + id + "]")
                    && ids(seen.get("getCrankTestList")).equals("[" + id + "]"));
        }
    }

    /**
     * Maps each bean to crankId for crank beans and testId otherwise, printed as [id]; a null
     * argument gives [], so the wait can start before any list arrives.
     */
    private static String ids(Object list) {
        List<String> ids = new ArrayList<>();
        for (Object test : list == null ? new ArrayList<>() : (List<?>) list) {
            ids.add(test instanceof CrankTestBean ? ((CrankTestBean) test).getCrankId()
                    : test instanceof BatteryTestBean ? ((BatteryTestBean) test).getTestId() : ((ChargingTestBean) test).getTestId());
        }
        return ids.toString();
    }
}
