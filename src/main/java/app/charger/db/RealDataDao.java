/*
 * Keeps serialized RealDataNet snapshots in the real_time_table SQLite table, keyed by a mac
 * column, following the same pattern as the last-charger store. save writes a Java-serialized blob
 * with insert-or-replace, and the delete methods remove rows either by MAC or all at once. The
 * class offers no read method.
 */
package app.charger.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.blankj.utilcode.util.LogUtils;
import com.dc.wifi.charger.mvp.model.RealDataNet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

public class RealDataDao {
    public static RealDataDao getInstance() {
        return RealDataDao.SingletonHolder.getInstance();
    }

    @SuppressLint("Range")
    public static class SingletonHolder {
        /**
         * Built eagerly when the holder class loads; getInstance hands out this one object.
         */
        public static RealDataDao sInstance = new RealDataDao();

        public static RealDataDao getInstance() {
            return sInstance;
        }
    }


    /**
     * 根据mac为索引删除记录
     *
     * @param mac 充电器mac地址
     */
    public boolean deleteByMac(String mac) {
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
            int rows = db.delete("real_time_table", "mac=?", new String[]{mac});
            // Returns true only when a row was removed; errors are logged and reported as false.
            return rows > 0;
        } catch (Exception e) {
            LogUtils.e("RealDao delete Exception:" + e.getMessage());
        }
        return false;
    }

    /**
     * 删除所有记录
     */
    public boolean deleteAll() {
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
            // With no where clause every row goes; an empty table also yields false.
            int rows = db.delete("real_time_table", null, null);
            return rows > 0;
        } catch (Exception e) {
            LogUtils.e("RealDao deleteAll Exception:" + e.getMessage());
        }
        return false;
    }

    /**
     * 保存或替换实体
     *
     * @param realDataNet 实时数据实体
     */
    public void save(RealDataNet realDataNet) {

        // A null entity is ignored, so no row is written.
        if (realDataNet == null)return;

        ContentValues values = new ContentValues();
        values.put("mac", realDataNet.getMac());
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(realDataNet);
            // Flushing before toByteArray ensures the buffered object data reaches bos.
            oos.flush();
            byte[] data = bos.toByteArray();
            oos.close();
            bos.close();
            values.put("data", data);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        // Insert-or-replace: a row clashing on a unique key of the table is overwritten.
        db.replace("real_time_table", null, values);
    }
}
