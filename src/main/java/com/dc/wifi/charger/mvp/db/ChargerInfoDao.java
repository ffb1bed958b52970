/*
 * Persists charger records in charger_info_table through a lazily created singleton that works on
 * DbManager's database. Each record is written as mac, userId and createTime columns plus a
 * Java-serialized copy of the whole object in a data blob. getContentValues builds that row, and
 * the private cursor reader rebuilds the object from the blob alone. Lookups, deletes and
 * existence checks key on mac, and the cascading delete first clears that mac from the real-time,
 * last-charger, test-history and history DAOs. Failures are caught and logged, so callers get
 * null, false, zero or an empty list instead of exceptions.
 */
package com.dc.wifi.charger.mvp.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.dc.wifi.charger.mvp.model.ChargerInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ChargerInfoDao {

    /**
     * The holder class is initialised only on the first getInstance call, so the single instance
     * is created lazily and the JVM's class initialisation makes that creation thread-safe.
     */
    private static class DaoHolder {
        private static ChargerInfoDao dao = new ChargerInfoDao();
    }

    public static ChargerInfoDao getInstance() {
        return ChargerInfoDao.DaoHolder.dao;
    }

    /**
     * insert or replace data
     */
    public boolean replace(ChargerInfo chargerInfo) {
        if (chargerInfo == null) {
            return false;
        }
        try {
            // SQLiteDatabase.replace returns the new row id, or -1 on failure; whether an existing
            // row is overwritten depends on the table's unique constraints.
            long rowId = DbManager.getInstance().getDb().replace("charger_info_table", null, getContentValues(chargerInfo));
            if (rowId != -1) {
                return true;
            }
        } catch (Exception e) {
            LogUtils.e("ChargerInfoDao replace Exception:" + e.getMessage());
        }
        return false;
    }

    /**
     * insert or replace list
     */
    public void replaceAll(List<ChargerInfo> dataList) {
        if (dataList == null || dataList.size() == 0) {
            return;
        }
        try {
            // Running the per-item replace calls in one transaction commits them together. Because
            // replace catches its own exceptions, a single failed item only returns false and the
            // rest of the batch still commits.
            DbManager.getInstance().getDb().beginTransaction();
            for (ChargerInfo data : dataList) {
                replace(data);
            }
            DbManager.getInstance().getDb().setTransactionSuccessful();
            DbManager.getInstance().getDb().endTransaction();
        } catch (Exception e) {
            LogUtils.e("ChargerInfoDao replaceAll Exception:" + e.getMessage());
        }
    }


    /**
     * get charger info by mac
     */
    public ChargerInfo getChargerInfoInfo(String mac) {
        if (TextUtils.isEmpty(mac)) {
            return null;
        }
        ChargerInfo info = null;
        try (Cursor cursor = DbManager.getInstance().getDb().query("charger_info_table", null, "mac=?", new String[]{mac}, null, null, null)) {
            // Only the first matching row is used; null is returned when no row matches or the
            // read fails.
            if (cursor.moveToNext()) {
                info = getChargerInfoInfo(cursor);
            }
        } catch (Exception e) {
            LogUtils.e("ChargerInfoDao getChargerInfoInfo Exception:" + e.getMessage());
        }
        return info;
    }

    /**
     * delete charger_info_table with mac
     */
    public boolean deleteChargerInfo(String mac) {
        if (TextUtils.isEmpty(mac)) {
            return false;
        }
        try {
            int delete = DbManager.getInstance().getDb().delete("charger_info_table", "mac=?", new String[]{mac});
            if (delete > 0) {
                return true;
            }
        } catch (Exception e) {
            LogUtils.e("ChargerInfoDao deleteChargerInfo Exception:" + e.getMessage());
        }
        return false;
    }

    /**
     * delete charger_info_table
     */
    public boolean deleteAll() {
        try {
            int delete = DbManager.getInstance().getDb().delete("charger_info_table", null, null);
            if (delete > 0) {
                return true;
            }
        } catch (Exception e) {
            LogUtils.e("ChargerInfoDao deleteAll Exception:" + e.getMessage());
        }
        return false;
    }

    /**
     * delete charger_info_table with mac and all related records of that charger
     */
    public boolean delete(String mac) {
        // Related tables are cleared first, then the charger row. These steps are not in a
        // transaction, so rows already deleted stay deleted if a later step throws. The result
        // reflects only whether a charger_info_table row was removed.
        try {
            //real_time_table
            RealDao.getInstance().delete(mac);
            //last_charger_table
            LastChargerDao.getInstance().delete(mac);
            //BatteryTestHistoryDao
            BatteryTestHistoryDao.getInstance().delete(mac);
            //ChargingTestHistoryDao
            ChargingTestHistoryDao.getInstance().delete(mac);
            //CrankTestHistoryDao
            CrankTestHistoryDao.getInstance().delete(mac);
            //history_table
            HistoryDao.getInstance().delete(mac);
            //delete charger_info_table
            int delete = DbManager.getInstance().getDb().delete("charger_info_table", "mac=?", new String[]{mac});
            if (delete > 0) {
                return true;
            }
        } catch (Exception e) {
            LogUtils.e("ChargerInfoDao delete Exception:" + e.getMessage());
        }
        return false;
    }


    /**
     * get all charger, newest first
     */
    public List<ChargerInfo> getChargerInfoList() {
        List<ChargerInfo> chargerInfos = new ArrayList<>();
        // Ordering by createTime DESC puts the most recently created charger first.
        try (Cursor cursor = DbManager.getInstance().getDb().query("charger_info_table", null, null, null, null, null, "createTime DESC")) {
            while (cursor.moveToNext()) {
                ChargerInfo chargerInfoInfo = getChargerInfoInfo(cursor);
                chargerInfos.add(chargerInfoInfo);
            }
        } catch (Exception e) {
            LogUtils.e("ChargerInfoDao getChargerInfoList Exception:" + e.getMessage());
        }
        return chargerInfos;
    }

    /**
     * to ContentValues
     */
    private ContentValues getContentValues(ChargerInfo chargerInfo) {
        ContentValues cv = new ContentValues();
        // mac, userId and createTime are stored as plain columns so they can be used in where
        // clauses and ordering; the readers in this class never read them back.
        cv.put("mac", chargerInfo.getMac());
        cv.put("userId", chargerInfo.getUserId());
        cv.put("createTime", chargerInfo.getCreateTime());
        ByteArrayOutputStream byteSo = new ByteArrayOutputStream();
        ObjectOutputStream oos = null;
        try {
            oos = new ObjectOutputStream(byteSo);
            oos.writeObject(chargerInfo);
            oos.flush();
            byte[] byteInfo = byteSo.toByteArray();
            oos.close();
            byteSo.close();
            // If serialization throws, data is left out and the returned values carry only the
            // plain columns.
            cv.put("data", byteInfo);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return cv;
    }

    /**
     * to ChargerInfo
     */
    private ChargerInfo getChargerInfoInfo(Cursor cursor) {
        // Starts from an empty ChargerInfo, so a blob that fails to deserialize yields that empty
        // object rather than null.
        ChargerInfo chargerInfo = new ChargerInfo();
        byte[] byteInfo = cursor.getBlob(cursor.getColumnIndex("data"));
        ByteArrayInputStream byteIn = new ByteArrayInputStream(byteInfo);
        ObjectInputStream ois = null;
        try {
            ois = new ObjectInputStream(byteIn);
            chargerInfo = (ChargerInfo) ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (ois != null) {
                    ois.close();
                }
                byteIn.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return chargerInfo;
    }

    /**
     * is exist data with mac
     */
    public boolean isExist(String mac) {
        String sql = "select * from " + "charger_info_table" + " where " + "mac" + "=?";
        try (Cursor cursor = DbManager.getInstance().getDb().rawQuery(sql, new String[]{mac})) {
            // moveToFirst is false on an empty result, so any matching row makes this true.
            if (cursor != null && cursor.moveToFirst()) {
                return true;
            }
        } catch (Exception e) {
            LogUtils.e("ChargerInfoDao isExist() Exception:" + e.getMessage());
        }
        return false;
    }

    /**
     * is has charger
     */
    public boolean hasCharger() {
        return getCount() > 0;
    }

    /**
     * get count of charger
     */
    public int getCount() {
        // Counts by querying every row of the table and reading the cursor's row count; hasCharger
        // treats the 0 returned on error as no charger.
        try (Cursor cursor = DbManager.getInstance().getDb().query("charger_info_table", null, null, null, null, null, null)) {
            if (cursor != null) {
                return cursor.getCount();
            }
        } catch (Exception e) {
            LogUtils.e("ChargerInfoDao getChargerInfoType() Exception:" + e.getMessage());
        }
        return 0;
    }
}
