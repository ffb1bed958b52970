/*
 * Robolectric tests in which the app.charger.db DAOs, used here without a package, and the
 * com.dc.wifi.charger.mvp.db DAOs work on the same tables through DatabaseManager. The first test
 * writes with one set and reads or deletes with the other. The second overwrites stored data blobs
 * with unreadable bytes and checks how each lookup reports them. The third checks that a release
 * leaves the database usable while it is still held. tearDown releases the manager and stops
 * TestSupport after every test.
 */
package app.charger.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.dc.wifi.charger.TestSupport;
import com.dc.wifi.charger.app.MyApp;
import com.dc.wifi.charger.mvp.db.BatteryTestHistoryDao;
import com.dc.wifi.charger.mvp.model.BatteryTestBean;
import com.dc.wifi.charger.mvp.model.ChargerInfo;
import com.dc.wifi.charger.mvp.model.ChargingTestBean;
import com.dc.wifi.charger.mvp.model.CrankTestBean;
import com.dc.wifi.charger.mvp.model.HistoryBean;
import com.dc.wifi.charger.util.TimeUtils;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The DAOs from the other version and the main tree's DAOs share Wifi_Charger.db and its tables. */
@RunWith(RobolectricTestRunner.class)
public class SharedDatabaseTest {

    /**
     * A mac in colon form; the raw updates below match rows on it through mac=?.
     */
    private static final String MAC = "AA:BB:CC:DD:EE:FF";
    private final Gson gson = new Gson();

    @After
    public void tearDown() {
        DatabaseManager.getInstance().release();
        TestSupport.stop(null);
    }

    @Test
    public void rowsWrittenByOneSideAreReadAndRemovedByTheOther() {
        // Written through the mvp DAO and read back through the app.charger.db DAO with the same
        // mac.
        com.dc.wifi.charger.mvp.db.ChargerInfoDao.getInstance()
                .replace(new ChargerInfo("Garage", MAC, null, "DC-10", "Home", null));
        assertEquals("Garage", ChargerInfoDao.getInstance().getByMac(MAC).getNickName());

        // Both sides derive the month key from this start with TimeUtils.getyyyyMMTimeForCN, so
        // the history query finds the row the save wrote.
        long start = 1_710_000_000_000L;
        HistoryDao.getInstance().save(gson.fromJson(
                "{\"chargingId\":\"c1\",\"mac\":\"" + MAC + "\",\"startTimestamp\":" + start + "}",
                HistoryBean.class));
        List<HistoryBean> month = com.dc.wifi.charger.mvp.db.HistoryDao.getInstance()
                .getHistoryList(MAC, TimeUtils.getyyyyMMTimeForCN(start));
        assertEquals("c1", month.get(0).getChargingId());

        // The battery test is stored through the imported mvp DAO.
        BatteryTestHistoryDao.getInstance().replace(gson.fromJson(
                "{\"testId\":\"t1\",\"mac\":\"" + MAC + "\",\"time\":" + start + "}", BatteryTestBean.class));
        // Deleting the charger through one DAO also removes its battery test and its history, as
        // the next asserts check, and leaves the mvp charger list empty.
        assertTrue(ChargerInfoDao.getInstance().deleteByMac(MAC));
        assertNull(BatteryTestHistoryDao.getInstance().getBatteryTestData("t1"));
        assertNull(com.dc.wifi.charger.mvp.db.HistoryDao.getInstance().getHistoryData("c1"));
        assertTrue(com.dc.wifi.charger.mvp.db.ChargerInfoDao.getInstance().getChargerInfoList().isEmpty());
    }

    @Test
    public void unreadableBlobsReadAsMissingAndListsKeepTheReadableRows() {
        long start = 1_710_000_000_000L;
        String month = TimeUtils.getyyyyMMTimeForCN(start);
        ChargerInfoDao.getInstance().replace(new ChargerInfo("Garage", MAC, null, "DC-10", "Home", null));
        for (int i = 1; i <= 2; i++) {
            // Rows get times start+1 and start+2 and results 1 and 2, so row 2 is the latest and
            // result tells the rows apart.
            String fields = "\"mac\":\"" + MAC + "\",\"time\":" + (start + i) + ",\"result\":" + i;
            ChargingTestHistoryDao.getInstance().replace(gson.fromJson("{\"testId\":\"t" + i + "\"," + fields + "}", ChargingTestBean.class));
            CrankTestHistoryDao.getInstance().save(gson.fromJson("{\"crankId\":\"k" + i + "\"," + fields + "}", CrankTestBean.class));
            HistoryDao.getInstance().save(gson.fromJson("{\"chargingId\":\"c" + i + "\",\"mac\":\"" + MAC
                    + "\",\"startTimestamp\":" + (start + i) + "}", HistoryBean.class));
        }
        // The last-charger entry is a copy of history row c2.
        LastChargerDao.getInstance().save(HistoryDao.getInstance().getByChargingId("c2"));
        // Three bytes that don't parse as a stored object replace the data column of the rows
        // matched below.
        ContentValues unreadable = new ContentValues();
        unreadable.put("data", new byte[]{1, 2, 3});
        // These two tables are matched by mac; the others below are matched by id.
        for (String table : new String[]{"charger_info_table", "last_charger_table"}) {
            DatabaseManager.getInstance().getDatabase().update(table, unreadable, "mac=?", new String[]{MAC});
        }
        DatabaseManager.getInstance().getDatabase().update("charging_history_table", unreadable, "testId='t2'", null);
        DatabaseManager.getInstance().getDatabase().update("crank_history_table", unreadable, "crankId='k2'", null);
        DatabaseManager.getInstance().getDatabase().update("history_table", unreadable, "chargingId='c2'", null);

        // The charger row is still listed, but its unreadable blob yields an object with a null
        // mac.
        assertNull(ChargerInfoDao.getInstance().getAll().get(0).getMac());
        assertNull(LastChargerDao.getInstance().findByMac(MAC));
        assertNull(ChargingTestHistoryDao.getInstance().getByTestId("t2"));
        // The latest row, t2, is unreadable, and the lookup returns null instead of falling back
        // to t1.
        assertNull(ChargingTestHistoryDao.getInstance().getLatestByMac(MAC));
        // The month list skips t2 and keeps only t1, whose result is 1.
        assertEquals(1, ChargingTestHistoryDao.getInstance().getByMacAndTime(MAC, month).get(0).getResult());
        assertNull(CrankTestHistoryDao.getInstance().getByCrankId("k2"));
        assertNull(CrankTestHistoryDao.getInstance().getLatestByMac(MAC));
        assertEquals(1, CrankTestHistoryDao.getInstance().queryByMacAndTime(MAC, month).get(0).getResult());
        assertNull(HistoryDao.getInstance().getByChargingId("c2"));
        // The history list likewise keeps only c1.
        assertEquals("c1", HistoryDao.getInstance().queryByMacAndTime(MAC, month).get(0).getChargingId());
    }

    @Test
    public void databaseStaysOpenWhileAnotherHolderKeepsIt() {
        // A getDatabase call and an open come before a single release.
        DatabaseManager.getInstance().getDatabase();
        DatabaseManager.getInstance().open(MyApp.getAppContext());
        DatabaseManager.getInstance().release();

        // The write and the read below must still succeed after that release.
        assertTrue(ChargerInfoDao.getInstance().replace(new ChargerInfo(MAC)));
        assertFalse(ChargerInfoDao.getInstance().getAll().isEmpty());
    }
}
