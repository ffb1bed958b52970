/*
 * Stores one serialized HistoryBean per charger MAC in the last_charger_table SQLite table and
 * reads it back. save turns the bean into bytes with Java object serialization and writes them
 * beside a separate mac column, while findByMac queries by that column and deserializes the first
 * matching blob. Every method fetches the database from DatabaseManager's shared instance on each
 * call, and callers reach the class through the eagerly built object in SingletonHolder.
 */
package app.charger.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.dc.wifi.charger.mvp.model.HistoryBean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Suppresses the lint range check on getColumnIndex, whose result findByMac passes straight to
 * getBlob.
 */
@SuppressLint("Range")
public class LastChargerDao {
    public static class SingletonHolder {
        /**
         * Created when SingletonHolder is first loaded, so every getInstance call returns this
         * same object.
         */
        public static LastChargerDao sInstance = new LastChargerDao();

        public static LastChargerDao getInstance() {
            return sInstance;
        }
    }

    public static LastChargerDao getInstance() {
        return LastChargerDao.SingletonHolder.getInstance();
    }


    /**
     * 根据mac为索引删除记录
     *
     * @param mac 充电器mac地址
     */
    public boolean deleteByMac(String mac) {
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
            int rows = db.delete("last_charger_table", "mac=?", new String[]{mac});
            // True only if at least one row matched; a MAC with no row gives 0 rows and false, and
            // any exception is logged and also yields false.
            return rows > 0;
        } catch (Exception e) {
            LogUtils.e("LastChargerDao delete Exception:" + e.getMessage());
        }
        return false;
    }

    /**
     * 删除所有记录
     */
    public boolean deleteAll() {
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
            // A null where clause deletes every row; on an already empty table rows is 0, so the
            // method reports false even though nothing failed.
            int rows = db.delete("last_charger_table", null, null);
            return rows > 0;
        } catch (Exception e) {
            LogUtils.e("LastChargerDao deleteAll Exception:" + e.getMessage());
        }
        return false;
    }

    /**
     *
     * @param mac 充电器mac地址
     * @return 根据mac地址查询实体
     */
    public HistoryBean findByMac(String mac) {
        // A null or empty MAC returns null without touching the database.
        if (TextUtils.isEmpty(mac)) {
            return null;
        }
        HistoryBean historyBean = null;

        String[] columns = {"data"};
        String selection = "mac = ?";
        String[] selectionArgs = {mac};

        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();

        Cursor cursor = db.query("last_charger_table", columns, selection, selectionArgs, null, null, null);

        if (cursor != null) {
            // Only the first matching row is read; if no row matches, historyBean stays null.
            if (cursor.moveToFirst()) {
                int dataColumnIndex = cursor.getColumnIndex("data");
                byte[] blob = cursor.getBlob(dataColumnIndex);

                // 还原对象
                ByteArrayInputStream bais = new ByteArrayInputStream(blob);
                ObjectInputStream oin = null;
                try {
                    oin = new ObjectInputStream(bais);
                    // If the blob cannot be deserialized or holds another type, the exception is
                    // printed and null is returned.
                    historyBean = (HistoryBean) oin.readObject();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (oin != null) {
                            oin.close();
                        }
                        bais.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            cursor.close();

        }
        return historyBean;
    }

    /**
     * 保存或替换实体
     *
     * @param historyBean 充电记录实体
     */
    public void save(HistoryBean historyBean) {
        if (historyBean == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("mac", historyBean.getMac());
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(historyBean);
            // flush pushes the stream's buffered object data into bos before toByteArray; without
            // it the blob could be cut short.
            oos.flush();
            byte[] data = bos.toByteArray();
            oos.close();
            bos.close();
            values.put("data", data);
        } catch (IOException e) {
            e.printStackTrace();
            // On a serialization failure the method returns before touching the database, so
            // nothing is written.
            return;
        }

        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        // replace runs an insert-or-replace, so a row that conflicts on a unique key of the table
        // is overwritten rather than duplicated.
        db.replace("last_charger_table", null, values);
    }

}
