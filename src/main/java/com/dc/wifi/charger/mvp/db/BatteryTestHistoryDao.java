/*
 * Stores battery test results in the SQLite table battery_test_history_table. Each row holds the
 * whole BatteryTestBean as a Java-serialized blob, plus the mac, testId, time and timeLong columns
 * used to find it. Reads select only the data column and deserialize it, so BatteryTestBean must
 * stay serialization-compatible with rows already stored. replaceAll wraps many replace calls in
 * one transaction.
 */
package com.dc.wifi.charger.mvp.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.dc.wifi.charger.mvp.model.BatteryTestBean;
import com.dc.wifi.charger.util.TimeUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class BatteryTestHistoryDao {

    /**
     * The holder class puts off creating the single instance until getInstance first touches it;
     * JVM class initialization makes that creation happen once, even across threads.
     */
    private static class DaoHolder {
        private static BatteryTestHistoryDao dao = new BatteryTestHistoryDao();
    }

    public static BatteryTestHistoryDao getInstance() {
        return DaoHolder.dao;
    }

    /**
     * Returns null for an empty id, when no row matches, or when the blob fails to deserialize;
     * only the first matching row is read.
     */
    public BatteryTestBean getBatteryTestData(String testId) {
        if (TextUtils.isEmpty(testId)) {
            return null;
        }
        BatteryTestBean testBean = null;
        String[] columns = {"data"};
        String selection = "testId = ?";
        String[] selectionArgs = {testId};
        Cursor cursor = DbManager.getInstance().getDb().query("battery_test_history_table", columns, selection, selectionArgs, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                @SuppressLint("Range") byte[] data = cursor.getBlob(cursor.getColumnIndex("data"));
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
                ObjectInputStream objectInputStream = null;
                try {
                    objectInputStream = new ObjectInputStream(byteArrayInputStream);
                    testBean = (BatteryTestBean) objectInputStream.readObject();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (objectInputStream != null) {
                            objectInputStream.close();
                        }
                        byteArrayInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
            cursor.close();
        }
        return testBean;
    }

    /**
     * Returns rows whose time column equals the given string exactly, newest first by timeLong.
     * replace stores time as TimeUtils.getyyyyMMTimeForCN of the timestamp, so callers must pass a
     * string in that same form. An empty mac gives null rather than an empty list, and no matches
     * give an empty list.
     */
    public List<BatteryTestBean> getBatteryTestList(String mac,String time) {
        if (TextUtils.isEmpty(mac)) {
            return null;
        }
        String[] columns = {"data"};
        String selection = "mac = ? and time =?";
        String[] selectionArgs = {mac,time};
        Cursor cursor = DbManager.getInstance().getDb().query("battery_test_history_table", columns, selection, selectionArgs, null, null, "timeLong DESC");
        List<BatteryTestBean> list = new ArrayList<>();

        if (cursor != null) {
            while (cursor.moveToNext()) {
                @SuppressLint("Range") byte[] data = cursor.getBlob(cursor.getColumnIndex("data"));
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
                ObjectInputStream objectInputStream = null;
                try {
                    objectInputStream = new ObjectInputStream(byteArrayInputStream);
                    // A row that fails to deserialize is logged and skipped, so the list can be
                    // shorter than the number of matching rows.
                    list.add((BatteryTestBean) objectInputStream.readObject());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (objectInputStream != null) {
                            objectInputStream.close();
                        }
                        byteArrayInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
            cursor.close();
        }
        return list;
    }


    /**
     * Ordering by timeLong DESC puts the device's newest row first, and the first moveToNext on a
     * fresh cursor lands on it; for example, with tests stored at timeLong 100 and 200, the one at
     * 200 is returned.
     */
    public BatteryTestBean getLastBatteryTest(String mac) {
        if (TextUtils.isEmpty(mac)) {
            return null;
        }
        BatteryTestBean testBean = null;
        String[] columns = {"data"};
        String selection = "mac =? ";
        String[] selectionArgs = {mac};
        Cursor cursor = DbManager.getInstance().getDb().query("battery_test_history_table", columns, selection, selectionArgs, null, null, "timeLong DESC");

        if (cursor != null) {
            if (cursor.moveToNext()) {
                @SuppressLint("Range") byte[] data = cursor.getBlob(cursor.getColumnIndex("data"));
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
                ObjectInputStream objectInputStream = null;
                try {
                    objectInputStream = new ObjectInputStream(byteArrayInputStream);
                    testBean = (BatteryTestBean) objectInputStream.readObject();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (objectInputStream != null) {
                            objectInputStream.close();
                        }
                        byteArrayInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
            cursor.close();
        }
        return testBean;
    }


    /**
     * Writes the row with SQLiteDatabase.replace, which inserts it or, on a unique-constraint
     * conflict, replaces the existing row; a null bean writes nothing.
     */
    public void replace(BatteryTestBean testBean) {
        if (testBean == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("mac", testBean.getMac());
        values.put("testId", testBean.getTestId());
        // time holds the formatted string that getBatteryTestList filters on, while timeLong keeps
        // the raw value used for ordering.
        values.put("time", TimeUtils.getyyyyMMTimeForCN(testBean.getTime()));
        values.put("timeLong", testBean.getTime());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ObjectOutputStream oos = new ObjectOutputStream(out);
            oos.writeObject(testBean);
            // flush pushes the stream's buffered bytes into out before toByteArray reads them;
            // without it the blob could be incomplete.
            oos.flush();
            byte[] data = out.toByteArray();
            oos.close();
            out.close();
            values.put("data", data);
        } catch (IOException e) {
            e.printStackTrace();
            // If serialization fails, the row is not written and the caller is not told.
            return;
        }
        DbManager.getInstance().getDb().replace("battery_test_history_table", null, values);
    }

    public void replaceAll(List<BatteryTestBean> testBeans) {
        if (testBeans == null || testBeans.size() == 0) {
            return;
        }
        try {
            // Exceptions thrown inside the loop skip setTransactionSuccessful, so endTransaction
            // rolls the whole batch back and the outer catch only logs. A bean that fails
            // serialization is handled inside replace and does not abort the batch.
            DbManager.getInstance().getDb().beginTransaction();
            try {
                for (BatteryTestBean testBean : testBeans) {
                    replace(testBean);
                }
                DbManager.getInstance().getDb().setTransactionSuccessful();
            } finally {
                DbManager.getInstance().getDb().endTransaction();
            }
        } catch (Exception e) {
            LogUtils.e("BatteryTestHistoryDao replaceAll Exception:" + e.getMessage());
        }
    }

    /**
     * A null where clause removes every row and returns the count, so this is true only if at
     * least one row was removed, and false for an already empty table or on any exception.
     */
    public boolean deleteAll() {
        try {
            int rows = DbManager.getInstance().getDb().delete("battery_test_history_table", null, null);
            return rows > 0;
        } catch (Exception e) {
            LogUtils.e("BatteryTestHistoryDao deleteAll Exception:" + e.getMessage());
        }
        return false;
    }

    /**
     * Returns false when no row matched the mac or the delete threw.
     */
    public boolean delete(String mac) {
        try {
            //删除该设备的全部数据
            int rows = DbManager.getInstance().getDb().delete("battery_test_history_table", "mac=?", new String[]{mac});
            return rows > 0;
        } catch (Exception e) {
            LogUtils.e("BatteryTestHistoryDao delete Exception:" + e.getMessage());
        }
        return false;
    }

    /**
     * Removes rows with the given testId; returns false when none matched or the delete threw.
     */
    public boolean deleteByTestId(String testId) {
        try {
            //删除一条数据
            int rows = DbManager.getInstance().getDb().delete("battery_test_history_table", "testId=?", new String[]{testId});
            return rows > 0;
        } catch (Exception e) {
            LogUtils.e("BatteryTestHistoryDao deleteByTestId Exception:" + e.getMessage());
        }
        return false;
    }

}
