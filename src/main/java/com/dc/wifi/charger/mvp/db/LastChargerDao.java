/*
 * Keeps HistoryBean records for devices in last_charger_table, each a Java-serialized blob beside
 * a mac column that is its only lookup key. getInstance hands out one lazily created instance.
 * replace writes a row through DbManager's database, and getLastCharger reads the first row for a
 * mac back into a bean. No chargingId or timestamp columns are written, so rows can only be found
 * or removed by mac.
 */
package com.dc.wifi.charger.mvp.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.dc.wifi.charger.mvp.model.HistoryBean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class LastChargerDao {
    /**
     * Holder idiom: the instance is built on the first getInstance call, and JVM class
     * initialization guarantees it is built once.
     */
    private static class DaoHolder {
        private static LastChargerDao dao = new LastChargerDao();
    }

    public static  LastChargerDao getInstance() {
        return DaoHolder.dao;
    }

    /**
     * Returns null for an empty mac, for no matching row, or for a blob that cannot be
     * deserialized as a HistoryBean; with no ORDER BY, the first of several rows for one mac is
     * whatever the query yields.
     */
    public HistoryBean getLastCharger(String mac) {
        if (TextUtils.isEmpty(mac)) {
            return null;
        }
        HistoryBean result = null;
        String[] columns = new String[]{"data"};
        String[] args = new String[]{mac};
        Cursor cursor = DbManager.getInstance().getDb().query("last_charger_table", columns, "mac = ?", args, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                byte[] infoBytes = cursor.getBlob(cursor.getColumnIndex("data"));
                ByteArrayInputStream bis = new ByteArrayInputStream(infoBytes);
                ObjectInputStream ois = null;
                try {
                    ois = new ObjectInputStream(bis);
                    result =  (HistoryBean) ois.readObject();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (ois != null) {
                            ois.close();
                        }
                        bis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
            cursor.close();
        }
        return result;
    }

    public void replace(HistoryBean bean) {
        if (bean == null) {
            return;
        }
        ContentValues values = new ContentValues();
        // Only mac and the blob are stored; an earlier row for the same mac is overwritten only if
        // the table's unique constraint makes the new row conflict with it.
        values.put("mac", bean.getMac());
        ByteArrayOutputStream os = null;
        ObjectOutputStream oos = null;
        try {
            os = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(os);
            oos.writeObject(bean);
            // Flushing before toByteArray makes the buffered object bytes part of the stored blob.
            oos.flush();
            byte[] data = os.toByteArray();
            oos.close();
            os.close();
            values.put("data", data);

        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        // Reached only after serialization succeeded; a result of -1 from a failed write is
        // ignored.
        DbManager.getInstance().getDb().replace("last_charger_table", null, values);
    }

    public boolean deleteAll() {
        try {
            int rows = DbManager.getInstance().getDb().delete("last_charger_table", null, null);
            // True only when rows were removed; an empty table and a caught exception both return
            // false.
            return rows > 0;
        } catch (Exception e) {
            LogUtils.e("RealDao deleteAll Exception:" + e.getMessage());
            return false;
        }
    }

    public boolean delete(String mac) {
        try {
            int rows = DbManager.getInstance().getDb().delete("last_charger_table", "mac=?", new String[]{mac});
            return rows > 0;
        } catch (Exception e) {
            LogUtils.e("RealDao delete Exception:" + e.getMessage());
            return false;
        }
    }
}
