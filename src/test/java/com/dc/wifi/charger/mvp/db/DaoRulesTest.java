/*
 * Runs each DAO singleton against the real local database. Beans are built from JSON with Gson, so
 * only the fields the rules look at are set: mac "A", an id, a time and a number. The tests save
 * rows, overwrite some by key, then check counts, newest-first order, month filtering and what
 * deletes return. One test overwrites stored blobs with unreadable bytes to see how reads degrade,
 * and the last checks DbManager's open count. tearDown clears the database and settings, so rows
 * never carry over into the next test.
 */
package com.dc.wifi.charger.mvp.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.dc.wifi.charger.TestSupport;
import com.dc.wifi.charger.app.MyApp;
import com.dc.wifi.charger.mvp.model.BatteryTestBean;
import com.dc.wifi.charger.mvp.model.ChargerInfo;
import com.dc.wifi.charger.mvp.model.ChargingTestBean;
import com.dc.wifi.charger.mvp.model.CrankTestBean;
import com.dc.wifi.charger.mvp.model.HistoryBean;
import com.dc.wifi.charger.mvp.model.RealDataNet;
import com.dc.wifi.charger.util.TimeUtils;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * The local cache rules: one row per key holding the newest save, lists filtered by mac and month
 * and newest first, and deletes that report whether anything went.
 */
@RunWith(RobolectricTestRunner.class)
public class DaoRulesTest {

    /**
     * T is a fixed instant. MONTH is computed from T with the same TimeUtils method the month
     * queries use, so both follow the same zone.
     */
    private static final long T = 1_700_000_000_000L;
    /**
     * The two-row assertions require T + DAY to share T's month. T + 40 * DAY always falls in a
     * later month, since no month has 40 days.
     */
    private static final long DAY = 86_400_000L;
    private static final String MONTH = TimeUtils.getyyyyMMTimeForCN(T);

    @After
    public void tearDown() {
        TestSupport.stop(null);
    }

    /** A bean of the given class on charger "A" at time t with the given id field and number field. */
    private static <B> B bean(Class<B> type, String idField, String id, String timeField, long t, String numField, int n) {
        // The id is quoted as a string, while the time and the number are bare JSON numbers.
        String json = "{\"mac\":\"A\",\"" + idField + "\":\"" + id + "\",\"" + timeField + "\":" + t + ",\"" + numField + "\":" + n + "}";
        return new Gson().fromJson(json, type);
    }

    @Test
    public void chargersKeepOneRowPerMacListedNewestCreatedFirst() {
        ChargerInfoDao dao = ChargerInfoDao.getInstance();
        ChargerInfo old = new Gson().fromJson("{\"mac\":\"A\",\"createTime\":\"100\",\"nickName\":\"old\"}", ChargerInfo.class);
        ChargerInfo other = new Gson().fromJson("{\"mac\":\"B\",\"createTime\":\"200\"}", ChargerInfo.class);
        // Saving mac A again with createTime 300 replaces its row. The list then holds two rows,
        // newest createTime first: A at 300, then B at 200.
        dao.replaceAll(Arrays.asList(old, other));
        assertTrue(dao.replace(new Gson().fromJson("{\"mac\":\"A\",\"createTime\":\"300\",\"nickName\":\"new\"}", ChargerInfo.class)));

        List<ChargerInfo> list = dao.getChargerInfoList();
        assertEquals(2, dao.getCount());
        assertEquals("new", list.get(0).getNickName());
        assertEquals("B", list.get(1).getMac());
        assertEquals("new", dao.getChargerInfoInfo("A").getNickName());
        assertTrue(dao.isExist("A"));
        // deleteAll returns true when rows went and false on an empty table.
        assertTrue(dao.deleteAll());
        assertFalse(dao.isExist("A"));
        assertFalse(dao.deleteAll());
        assertNull(dao.getChargerInfoInfo("A"));
    }

    @Test
    public void chargeHistoryKeepsOneRowPerChargingIdListedByMonthNewestFirst() {
        HistoryDao dao = HistoryDao.getInstance();
        dao.replaceAll(Arrays.asList(bean(HistoryBean.class, "chargingId", "c1", "startTimestamp", T, "soc", 1),
                bean(HistoryBean.class, "chargingId", "c2", "startTimestamp", T + DAY, "soc", 2),
                bean(HistoryBean.class, "chargingId", "c3", "startTimestamp", T + 40 * DAY, "soc", 3)));
        // Saving c1 again at the same time with soc 9 overwrites its row. This month lists c2 (T +
        // DAY) first, then c1 with soc 9, while c3 falls in a later month.
        dao.replace(bean(HistoryBean.class, "chargingId", "c1", "startTimestamp", T, "soc", 9));

        List<HistoryBean> month = dao.getHistoryList("A", MONTH);
        assertEquals(2, month.size());
        assertEquals("c2", month.get(0).getChargingId());
        assertEquals(9, month.get(1).getSoc());
        assertTrue(dao.getHistoryList("B", MONTH).isEmpty());
        // Mac B gives an empty list, but an empty mac gives null.
        assertNull(dao.getHistoryList("", MONTH));
        assertTrue(dao.deleteByChargingId("c2"));
        // A second delete of the same id finds nothing and returns false.
        assertFalse(dao.deleteByChargingId("c2"));
        assertNull(dao.getHistoryData("c2"));

        LastChargerDao last = LastChargerDao.getInstance();
        // Both beans are on mac A, so the later save replaces the earlier one and c1 is what
        // remains.
        last.replace(month.get(0));
        last.replace(month.get(1));
        assertEquals("c1", last.getLastCharger("A").getChargingId());
        assertTrue(last.deleteAll());
        assertNull(last.getLastCharger("A"));
    }

    @Test
    public void testHistoriesKeepOneRowPerTestIdListedByMonthNewestFirst() {
        BatteryTestHistoryDao battery = BatteryTestHistoryDao.getInstance();
        ChargingTestHistoryDao charging = ChargingTestHistoryDao.getInstance();
        // The ids cycle t0, t1, t2, t0, so the fourth save overwrites t0 at time T with result 3.
        // The month lists t1, then t0 with result 3, and excludes t2, which is 40 days later.
        long[] times = {T, T + DAY, T + 40 * DAY, T};
        for (int i = 0; i < times.length; i++) {
            String id = "t" + (i % 3);
            battery.replace(bean(BatteryTestBean.class, "testId", id, "time", times[i], "result", i));
            charging.replaceAll(Arrays.asList(bean(ChargingTestBean.class, "testId", id, "time", times[i], "result", i)));
        }

        List<BatteryTestBean> batteryMonth = battery.getBatteryTestList("A", MONTH);
        List<ChargingTestBean> chargingMonth = charging.getChargingTestList("A", MONTH);
        assertEquals(2, batteryMonth.size());
        assertEquals("t1", batteryMonth.get(0).getTestId());
        assertEquals(3, batteryMonth.get(1).getResult());
        assertEquals(2, chargingMonth.size());
        assertEquals(3, chargingMonth.get(1).getResult());
        // The last test is the newest overall, t2, whatever its month.
        assertEquals("t2", battery.getLastBatteryTest("A").getTestId());
        assertTrue(charging.deleteByTestId("t0"));
        assertNull(charging.getChargingTestData("t0"));
        assertTrue(battery.deleteAll());
        assertFalse(battery.deleteAll());
    }

    @Test
    public void crankReplaceOverwritesByIdButServerListKeepsAStoredTestOfTheSameTime() {
        CrankTestHistoryDao dao = CrankTestHistoryDao.getInstance();
        dao.replace(bean(CrankTestBean.class, "crankId", "k1", "time", T, "result", 1));
        dao.replace(bean(CrankTestBean.class, "crankId", "k1", "time", T, "result", 2));
        // k9 has the same time T as the stored k1, so it is not added, and k1 keeps result 2. k2,
        // a day later, is stored.
        dao.replaceAllNotSaveList(Arrays.asList(bean(CrankTestBean.class, "crankId", "k9", "time", T, "result", 3),
                bean(CrankTestBean.class, "crankId", "k2", "time", T + DAY, "result", 4)));

        List<CrankTestBean> month = dao.getCrankTestList("A", MONTH);
        assertEquals(2, month.size());
        assertEquals("k2", dao.getLastCrankTest("A").getCrankId());
        assertEquals(2, dao.getCrankTestData("k1").getResult());
        assertNull(dao.getCrankTestData("k9"));
        assertTrue(dao.deleteByTestId("k1"));
        assertTrue(dao.deleteAll());
    }

    /** Overwrites the stored blob of the rows where column = value with bytes no object stream reads. */
    private static void corrupt(String table, String column, String value) {
        ContentValues cv = new ContentValues();
        // Three bytes cannot begin an object stream, so reading the blob back must fail.
        cv.put("data", new byte[]{1, 2, 3});
        // The rows are updated straight through the database, leaving each row's key columns as
        // they were.
        DbManager.getInstance().getDb().update(table, cv, column + "=?", new String[]{value});
    }

    @Test
    public void unreadableBlobsReadAsMissingAndListsKeepTheReadableRows() {
        ChargerInfoDao chargers = ChargerInfoDao.getInstance();
        chargers.replaceAll(Arrays.asList(new Gson().fromJson("{\"mac\":\"A\",\"createTime\":\"100\",\"nickName\":\"kept\"}", ChargerInfo.class),
                new Gson().fromJson("{\"mac\":\"B\",\"createTime\":\"200\"}", ChargerInfo.class)));
        CrankTestHistoryDao crank = CrankTestHistoryDao.getInstance();
        ChargingTestHistoryDao charging = ChargingTestHistoryDao.getInstance();
        HistoryDao history = HistoryDao.getInstance();
        for (int i = 1; i <= 2; i++) {
            crank.replace(bean(CrankTestBean.class, "crankId", "k" + i, "time", T + i * DAY, "result", i));
            charging.replace(bean(ChargingTestBean.class, "testId", "t" + i, "time", T + i * DAY, "result", i));
            history.replace(bean(HistoryBean.class, "chargingId", "c" + i, "startTimestamp", T + i * DAY, "soc", i));
        }
        LastChargerDao.getInstance().replace(history.getHistoryData("c2"));
        RealDao.getInstance().replace(new Gson().fromJson("{\"mac\":\"A\",\"status\":2}", RealDataNet.class));
        corrupt("charger_info_table", "mac", "B");
        corrupt("crank_history_table", "crankId", "k2");
        corrupt("charging_history_table", "testId", "t2");
        corrupt("history_table", "chargingId", "c2");
        corrupt("last_charger_table", "mac", "A");
        corrupt("real_time_table", "mac", "A");

        List<ChargerInfo> list = chargers.getChargerInfoList();
        // The unreadable B row still counts in the list, first by its newer createTime, but it
        // comes back with a null mac, while A keeps its nickname.
        assertEquals(2, list.size());
        assertNull(list.get(0).getMac());
        assertEquals("kept", list.get(1).getNickName());
        assertNull(crank.getCrankTestData("k2"));
        // When the newest row, k2, cannot be read, the last crank test is null rather than falling
        // back to k1.
        assertNull(crank.getLastCrankTest("A"));
        // The month list drops the unreadable k2 and keeps k1 with its result of 1.
        assertEquals(1, crank.getCrankTestList("A", MONTH).get(0).getResult());
        assertNull(charging.getChargingTestData("t2"));
        assertNull(charging.getLastChargingTest("A"));
        assertEquals(1, charging.getChargingTestList("A", MONTH).size());
        assertNull(history.getHistoryData("c2"));
        assertEquals("c1", history.getHistoryList("A", MONTH).get(0).getChargingId());
        // The last-charger and real-time rows were both overwritten for mac A, so both read as
        // missing.
        assertNull(LastChargerDao.getInstance().getLastCharger("A"));
        assertNull(RealDao.getInstance().getRealData("A"));
    }

    @Test
    public void databaseStaysOpenWhileAnotherUserHoldsIt() {
        // Calling init again between an open and a close must leave the database usable: the write
        // below still succeeds and getDb still reports it open.
        DbManager.getInstance().getDb();
        DbManager.getInstance().init(MyApp.getApp());
        DbManager.getInstance().closeDb();

        assertTrue(ChargerInfoDao.getInstance().replace(new Gson().fromJson("{\"mac\":\"A\"}", ChargerInfo.class)));
        assertTrue(DbManager.getInstance().getDb().isOpen());
    }
}
