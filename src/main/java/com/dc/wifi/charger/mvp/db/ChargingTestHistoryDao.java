/*
 * Stores charging test results in charging_history_table through a lazily created singleton over
 * DbManager's database. replace writes each ChargingTestBean as a Java-serialized blob in data.
 * Alongside it go mac, testId, a month string derived from its time, and the raw time in timeLong.
 * Every reader selects only data and deserializes it back. Lookups are by testId, by mac with a
 * month string, or by mac for the latest entry, with timeLong giving newest-first order.
 * replaceAll wraps replace calls in one transaction, and the delete methods remove rows by mac, by
 * testId or all at once.
 */
package com.dc.wifi.charger.mvp.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.dc.wifi.charger.mvp.model.ChargingTestBean;
import com.dc.wifi.charger.util.TimeUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ChargingTestHistoryDao {

    /**
     * The holder class is initialised only on the first getInstance call, giving lazy, thread-safe
     * creation of the single instance.
     */
    private static class DaoHolder {
        private static ChargingTestHistoryDao dao = new ChargingTestHistoryDao();
    }

    public static ChargingTestHistoryDao getInstance() {
        return ChargingTestHistoryDao.DaoHolder.dao;
    }


    /**
     * get charging test history by testId
     */
    public ChargingTestBean getChargingTestData(String testId) {
        if (TextUtils.isEmpty(testId)) {
            return null;
        }
        ChargingTestBean info = null;
        String[] columns = {"data"};
        String selection = "testId = ?";
        String[] selectionArgs = {testId};
        // Only the first row matching testId is deserialized; if none match or deserialization
        // fails, null is returned.
        Cursor cursor = DbManager.getInstance().getDb().query("charging_history_table", columns, selection, selectionArgs, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                byte[] byteInfo = cursor.getBlob(cursor.getColumnIndex("data"));
                ByteArrayInputStream byteIn = new ByteArrayInputStream(byteInfo);
                ObjectInputStream ois = null;
                try {
                    ois = new ObjectInputStream(byteIn);
                    info = (ChargingTestBean) ois.readObject();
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
            }
            // Exceptions from query or getBlob are not caught in this method and propagate to the
            // caller.
            cursor.close();
        }
        return info;
    }

    /**
     * get list by mac and month, newest first
     */
    public List<ChargingTestBean> getChargingTestList(String mac, String time) {
        if (TextUtils.isEmpty(mac)) {
            // An empty mac gives null, while a valid mac with no matching rows gives an empty
            // list.
            return null;
        }
        String[] columns = {"data"};
        // time must equal the month string that replace stores, which is the output of
        // TimeUtils.getyyyyMMTimeForCN for the test's time, not the raw timeLong value.
        String selection = "mac = ? and time =?";
        String[] selectionArgs = {mac, time};
        Cursor cursor = DbManager.getInstance().getDb().query("charging_history_table", columns, selection, selectionArgs, null, null, "timeLong DESC");
        List<ChargingTestBean> infos = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                byte[] byteInfo = cursor.getBlob(cursor.getColumnIndex("data"));
                ByteArrayInputStream byteIn = new ByteArrayInputStream(byteInfo);
                ObjectInputStream ois = null;
                try {
                    ois = new ObjectInputStream(byteIn);
                    ChargingTestBean info = (ChargingTestBean) ois.readObject();
                    // A row whose blob fails to deserialize is skipped, so the list can be shorter
                    // than the number of matching rows.
                    infos.add(info);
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
            }
            cursor.close();
        }
        return infos;
    }

    /**
     * get last charging test info
     */
    public ChargingTestBean getLastChargingTest(String mac) {
        if (TextUtils.isEmpty(mac)) {
            return null;
        }
        ChargingTestBean info = null;
        String[] columns = {"data"};
        String selection = "mac= ?";
        String[] selectionArgs = {mac};
        // Sorting by timeLong descending and taking the first row yields the test with the largest
        // time value for this mac.
        Cursor cursor = DbManager.getInstance().getDb().query("charging_history_table", columns, selection, selectionArgs, null, null, "timeLong DESC");
        if (cursor != null) {
            if (cursor.moveToNext()) {
                byte[] byteInfo = cursor.getBlob(cursor.getColumnIndex("data"));
                ByteArrayInputStream byteIn = new ByteArrayInputStream(byteInfo);
                ObjectInputStream ois = null;
                try {
                    ois = new ObjectInputStream(byteIn);
                    info = (ChargingTestBean) ois.readObject();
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
            }
            cursor.close();
        }
        return info;
    }

    /**
     * insert or replace data
     */
    public void replace(ChargingTestBean chargingTestBean) {
        if (chargingTestBean == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("mac", chargingTestBean.getMac());
        values.put("testId", chargingTestBean.getTestId());
        // time holds the month string used by getChargingTestList, while timeLong keeps the raw
        // value for sorting; both come from the same getTime result.
        values.put("time", TimeUtils.getyyyyMMTimeForCN(chargingTestBean.getTime()));
        values.put("timeLong", chargingTestBean.getTime());
        ByteArrayOutputStream byteSo = new ByteArrayOutputStream();
        ObjectOutputStream oos = null;
        try {
            oos = new ObjectOutputStream(byteSo);
            oos.writeObject(chargingTestBean);
            oos.flush();
            byte[] byteInfo = byteSo.toByteArray();
            oos.close();
            byteSo.close();
            values.put("data", byteInfo);
        } catch (IOException e) {
            e.printStackTrace();
            // Returning here means no row is written without its data blob.
            return;
        }
        // The result of replace is discarded, so callers cannot tell whether the row was written.
        DbManager.getInstance().getDb().replace("charging_history_table", null, values);
    }

    /**
     * insert or replace list
     */
    public void replaceAll(List<ChargingTestBean> dataList) {
        if (dataList == null || dataList.size() == 0) {
            return;
        }
        try {
            // If replace() throws, the batch is rolled back and the error is only logged.
            DbManager.getInstance().getDb().beginTransaction();
            try {
                for (ChargingTestBean data : dataList) {
                    replace(data);
                }
                // Marking success before the finally block is what lets endTransaction commit; if
                // it is skipped, the transaction rolls back.
                DbManager.getInstance().getDb().setTransactionSuccessful();
            } finally {
                DbManager.getInstance().getDb().endTransaction();
            }
        } catch (Exception e) {
            LogUtils.e("ChargingTestHistoryDao replaceAll Exception:" + e.getMessage());
        }
    }


    /**
     * delete all
     */
    public boolean deleteAll() {
        try {
            // Returns false when the table was already empty as well as on error.
            int delete = DbManager.getInstance().getDb().delete("charging_history_table", null, null);
            if (delete > 0) {
                return true;
            }
        } catch (Exception e) {
            LogUtils.e("ChargingTestHistoryDao deleteAll Exception:" + e.getMessage());
        }
        return false;
    }


    /**
     * delete with mac
     */
    public boolean delete(String mac) {
        try {
            // Returns true only when at least one row for this mac was removed; no match gives
            // false, the same as an error.
            int delete = DbManager.getInstance().getDb().delete("charging_history_table", "mac=?", new String[]{mac});
            if (delete > 0) {
                return true;
            }
        } catch (Exception e) {
            LogUtils.e("ChargingTestHistoryDao delete Exception:" + e.getMessage());
        }
        return false;
    }

    /**
     * delete with testId
     */
    public boolean deleteByTestId(String testId) {
        try {
            // Returns true only when a row with this testId was removed; no match and an error
            // both give false.
            int delete = DbManager.getInstance().getDb().delete("charging_history_table", "testId=?", new String[]{testId});
            if (delete > 0) {
                return true;
            }
        } catch (Exception e) {
            LogUtils.e("ChargingTestHistoryDao deleteByTestId Exception:" + e.getMessage());
        }
        return false;
    }
}
