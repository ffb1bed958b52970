package com.dc.wifi.charger.mvp.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.dc.wifi.charger.mvp.model.RealDataNet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Stores one RealDataNet snapshot per device mac in real_time_table as a Java-serialized blob,
 * read back with getRealData and removed by mac or all at once. getInstance hands out a single
 * lazily created instance, and every call takes the database from DbManager. A null or empty mac
 * makes getRealData return null, and serialization or delete errors are printed or logged instead
 * of thrown.
 */
public class RealDao {
    private static class DaoHolder {
        private static RealDao dao = new RealDao();
    }

    public static RealDao getInstance() {
        return DaoHolder.dao;
    }

    public RealDataNet getRealData(String mac) {
        if (TextUtils.isEmpty(mac)) {
            return null;
        }
        RealDataNet result = null;
        String[] columns = new String[]{"data"};
        String[] args = new String[]{mac};
        // Only the blob is selected; the mac column is used solely as the filter, and moveToFirst
        // takes the first match when several exist.
        Cursor cursor = DbManager.getInstance().getDb().query("real_time_table", columns, "mac = ?", args, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                byte[] infoBytes = cursor.getBlob(cursor.getColumnIndex("data"));
                ByteArrayInputStream bis = new ByteArrayInputStream(infoBytes);
                ObjectInputStream ois = null;
                try {
                    ois = new ObjectInputStream(bis);
                    // An unreadable or incompatible blob is caught below, and null is returned as
                    // if no row existed.
                    result =  (RealDataNet) ois.readObject();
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

    public void replace(RealDataNet bean) {
        if (bean == null) {
            return;
        }
        ContentValues values = new ContentValues();
        // The mac column is the only key written, so getRealData and delete can find this row only
        // by the same mac string.
        values.put("mac", bean.getMac());
        ByteArrayOutputStream os = null;
        ObjectOutputStream oos = null;
        try {
            os = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(os);
            oos.writeObject(bean);
            // flush moves the buffered serialized bytes into os so toByteArray returns the whole
            // object.
            oos.flush();
            byte[] data = os.toByteArray();
            oos.close();
            os.close();
            values.put("data", data);

        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        // SQLiteDatabase.replace inserts, or overwrites a row that violates a unique constraint,
        // and returns -1 rather than throwing on SQL errors.
        DbManager.getInstance().getDb().replace("real_time_table", null, values);
    }



    public boolean deleteAll() {
        try {
            int rows = DbManager.getInstance().getDb().delete("real_time_table", null, null);
            // True only if at least one row was removed.
            return rows > 0;
        } catch (Exception e) {
            LogUtils.e("RealDao deleteAll Exception:" + e.getMessage());
            return false;
        }
    }

    public boolean delete(String mac) {
        try {
            int rows = DbManager.getInstance().getDb().delete("real_time_table", "mac=?", new String[]{mac});
            return rows > 0;
        } catch (Exception e) {
            LogUtils.e("RealDao delete Exception:" + e.getMessage());
            return false;
        }
    }
}
