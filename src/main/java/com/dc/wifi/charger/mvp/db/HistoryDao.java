/*
 * Stores charging-history records in history_table as Java-serialized HistoryBean blobs, together
 * with plain columns used for lookup and ordering: mac, chargingId, a time string made by
 * TimeUtils from the start timestamp, and the raw start timestamp. getInstance hands out one
 * lazily created instance, and each method fetches the database from DbManager on every call.
 * Writes go through replace, which replaceAll wraps in one transaction. Reads filter by
 * chargingId, or by mac plus time string, and deserialize the data column back into beans.
 * Serialization, deserialization and delete errors are printed or logged instead of thrown.
 */
package com.dc.wifi.charger.mvp.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.dc.wifi.charger.mvp.model.HistoryBean;
import com.dc.wifi.charger.util.TimeUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class HistoryDao {
    /**
     * The holder class delays creating the instance until getInstance first runs, and JVM class
     * initialization makes that creation happen once, even across threads.
     */
    private static class DaoHolder {
        private static HistoryDao dao = new HistoryDao();
    }

    public static  HistoryDao getInstance() {
        return DaoHolder.dao;
    }

    /**
     * Returns null for an empty id, when no row matches, or when the blob cannot be read back as a
     * HistoryBean.
     */
    public HistoryBean getHistoryData(String chargingId) {
        if (TextUtils.isEmpty(chargingId)) {
            return null;
        }
        HistoryBean result = null;
        String[] columns = new String[]{"data"};
        String[] args = new String[]{chargingId};
        // Only the blob column is fetched, and no order is given, so if several rows share a
        // chargingId, moveToFirst takes whichever the query yields first.
        Cursor cursor = DbManager.getInstance().getDb().query("history_table", columns, "chargingId = ?", args, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                byte[] infoBytes = cursor.getBlob(cursor.getColumnIndex("data"));
                ByteArrayInputStream bis = new ByteArrayInputStream(infoBytes);
                ObjectInputStream ois = null;
                try {
                    ois = new ObjectInputStream(bis);
                    // Bytes that are not a serialized HistoryBean, or that belong to an
                    // incompatible class version, land in the broad catch, and result stays null.
                    result =  (HistoryBean) ois.readObject();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Closing happens in finally so it runs whether or not readObject succeeded;
                    // ois is still null if its constructor rejected the stream header.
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
    /**
     * Returns null for an empty mac but an empty list when nothing matches, so callers must handle
     * both. The time argument must equal the string replace stored, which came from
     * TimeUtils.getyyyyMMTimeForCN on the start timestamp.
     */
    public List<HistoryBean> getHistoryList(String mac,String time) {
        if (TextUtils.isEmpty(mac)) {
            return null;
        }
        String[] columns = new String[]{"data"};
        String[] args = new String[]{mac,time};
        // Sorting on timeLong, the numeric start timestamp, puts the newest record first within
        // the matched mac and time group.
        Cursor cursor = DbManager.getInstance().getDb().query("history_table", columns, "mac = ? and time =?", args, null, null, "timeLong DESC");
        List<HistoryBean> list = new ArrayList<>();
        if (cursor != null) {
            // moveToNext starts before the first row and so visits every row; a row whose blob
            // fails to deserialize is skipped, so the list can be shorter than the cursor.
            while (cursor.moveToNext()) {
                byte[] infoBytes = cursor.getBlob(cursor.getColumnIndex("data"));
                ByteArrayInputStream bis = new ByteArrayInputStream(infoBytes);
                ObjectInputStream ois = null;
                try {
                    ois = new ObjectInputStream(bis);
                    HistoryBean bean = (HistoryBean) ois.readObject();
                    list.add(bean);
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
        return list;
    }


    public void replace(HistoryBean bean) {
        if (bean == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("mac", bean.getMac());
        values.put("chargingId", bean.getChargingId());
        // Both time and timeLong come from getStartTimestamp: the string is the equality key for
        // getHistoryList, and the number is its sort key.
        values.put("time", TimeUtils.getyyyyMMTimeForCN(bean.getStartTimestamp()));
        values.put("timeLong", bean.getStartTimestamp());
        ByteArrayOutputStream os = null;
        ObjectOutputStream oos = null;
        try {
            os = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(os);
            oos.writeObject(bean);
            // flush pushes the object stream's buffered bytes into os before toByteArray copies
            // them, so the blob holds the complete object.
            oos.flush();
            byte[] data = os.toByteArray();
            oos.close();
            os.close();
            values.put("data", data);

        } catch (IOException e) {
            // A serialization failure, such as a non-serializable field (NotSerializableException
            // is an IOException), returns before anything is written.
            e.printStackTrace();
            return;
        }

        // SQLiteDatabase.replace inserts the row, or overwrites a row that clashes on a unique
        // constraint of the table. It returns -1 instead of throwing on SQL errors, and that
        // result is ignored here.
        DbManager.getInstance().getDb().replace("history_table", null, values);
    }

    public void replaceAll(List<HistoryBean> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        try {
            // One transaction makes the replace calls commit together. An exception escaping the
            // loop skips setTransactionSuccessful, so endTransaction rolls everything back. A bean
            // that fails serialization is dropped inside replace and does not cause a rollback.
            DbManager.getInstance().getDb().beginTransaction();
            try {
                for (HistoryBean bean : list) {
                    replace(bean);
                }
                DbManager.getInstance().getDb().setTransactionSuccessful();
            } finally {
                DbManager.getInstance().getDb().endTransaction();
            }
        } catch (Exception e) {
            LogUtils.e("HistoryDao replaceAll Exception:" + e.getMessage());
        }
    }

    public boolean deleteAll() {
        try {
            int rows = DbManager.getInstance().getDb().delete("history_table", null, null);
            // True only if at least one row was removed, so an already empty table and a failed
            // delete both give false.
            return rows > 0;
        } catch (Exception e) {
            LogUtils.e("HistoryDao deleteAll Exception:" + e.getMessage());
            return false;
        }
    }

    public boolean delete(String mac) {
        try {
            // Removes every history row for this mac, across all chargingIds and time strings.
            int rows = DbManager.getInstance().getDb().delete("history_table", "mac=?", new String[]{mac});
            return rows > 0;
        } catch (Exception e) {
            LogUtils.e("HistoryDao delete Exception:" + e.getMessage());
            return false;
        }
    }

    public boolean deleteByChargingId(String chargingId) {
        try {
            int rows = DbManager.getInstance().getDb().delete("history_table", "chargingId=?", new String[]{chargingId});
            return rows > 0;
        } catch (Exception e) {
            LogUtils.e("HistoryDao deleteByChargingId Exception:" + e.getMessage());
            return false;
        }
    }
}
