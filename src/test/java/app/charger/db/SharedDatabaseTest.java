package app.charger.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dc.wifi.charger.mvp.db.BatteryTestHistoryDao;
import com.dc.wifi.charger.mvp.db.DbManager;
import com.dc.wifi.charger.mvp.model.BatteryTestBean;
import com.dc.wifi.charger.mvp.model.ChargerInfo;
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

    private static final String MAC = "AA:BB:CC:DD:EE:FF";
    private final Gson gson = new Gson();

    @After
    public void tearDown() {
        DatabaseManager.getInstance().release();
        DbManager.getInstance().closeDb();
    }

    @Test
    public void rowsWrittenByOneSideAreReadAndRemovedByTheOther() {
        com.dc.wifi.charger.mvp.db.ChargerInfoDao.getInstance()
                .replace(new ChargerInfo("Garage", MAC, null, "DC-10", "Home", null));
        assertEquals("Garage", ChargerInfoDao.getInstance().getByMac(MAC).getNickName());

        long start = 1_710_000_000_000L;
        HistoryDao.getInstance().save(gson.fromJson(
                "{\"chargingId\":\"c1\",\"mac\":\"" + MAC + "\",\"startTimestamp\":" + start + "}",
                HistoryBean.class));
        List<HistoryBean> month = com.dc.wifi.charger.mvp.db.HistoryDao.getInstance()
                .getHistoryList(MAC, TimeUtils.getyyyyMMTimeForCN(start));
        assertEquals("c1", month.get(0).getChargingId());

        BatteryTestHistoryDao.getInstance().replace(gson.fromJson(
                "{\"testId\":\"t1\",\"mac\":\"" + MAC + "\",\"time\":" + start + "}", BatteryTestBean.class));
        assertTrue(ChargerInfoDao.getInstance().deleteByMac(MAC));
        assertNull(BatteryTestHistoryDao.getInstance().getBatteryTestData("t1"));
        assertNull(com.dc.wifi.charger.mvp.db.HistoryDao.getInstance().getHistoryData("c1"));
        assertTrue(com.dc.wifi.charger.mvp.db.ChargerInfoDao.getInstance().getChargerInfoList().isEmpty());
    }
}
