/*
 * Stores charger records in charger_info_table, keeping mac, userId and createTime as plain
 * columns and the whole ChargerInfo Java-serialized into the data blob. Writes go through
 * toContentValues and the database replace call, and reads run a query and turn each row back into
 * an object with parseCursor. A single shared instance is handed out through the nested holder,
 * and every method fetches the database from DatabaseManager on each call. Deleting a charger by
 * MAC first removes its rows through the other history and data DAOs, then its own row. Most
 * methods catch exceptions, log them and return false, null, zero or an empty list.
 */
package app.charger.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.dc.wifi.charger.mvp.db.BatteryTestHistoryDao;
import com.dc.wifi.charger.mvp.model.ChargerInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("Range")
public class ChargerInfoDao {

    /**
     * Holds the single shared instance, which is created when the holder class is first loaded.
     */
    public static class InstanceHolder {
        public static ChargerInfoDao INSTANCE = new ChargerInfoDao();

        public static ChargerInfoDao getInstance() {
            return INSTANCE;
        }
    }

    public static ChargerInfoDao getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * 清空
     *
     * @return true if success
     */
    public boolean deleteAll() {
        try {
            // A null where clause removes every row, and the count of removed rows becomes the
            // result, so an already empty table also gives false.
            int result = DatabaseManager.getInstance().getDatabase().
                    delete("charger_info_table", null, null);
            return result > 0;
        } catch (Exception e) {
            LogUtils.e("ChargerInfoDao deleteAll Exception:" + e.getMessage());
        }
        return false;
    }


    /**
     * 从cursor中解析数据
     *
     * @param cursor 数据库cursor
     */
    public final ChargerInfo parseCursor(Cursor cursor) {
        // The result starts as a new empty object, so if the blob cannot be read or cast, the
        // caller gets this blank ChargerInfo rather than null.
        ChargerInfo chargerInfo = new ChargerInfo();

        // The cursor must include the data column; getColumnIndex gives -1 when it is absent,
        // which is the lint Range check the class suppresses.
        byte[] blob = cursor.getBlob(cursor.getColumnIndex("data"));

        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(blob);
        ObjectInputStream objectInputStream = null;
        try {
            objectInputStream = new ObjectInputStream(byteArrayInputStream);
            Object o = objectInputStream.readObject();
            chargerInfo = (ChargerInfo) o;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed in finally, so they are released whether or not
            // deserialization failed.
            try {
                if (objectInputStream != null) {
                    objectInputStream.close();
                }
                byteArrayInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return chargerInfo;
    }

    /**
     * 根据从mac地址获取ChargerInfo
     *
     * @param mac 设备MAC地址
     * @return ChargerInfo
     */
    public ChargerInfo getByMac(String mac) {
        // A null or empty MAC returns null without touching the database.
        if (TextUtils.isEmpty(mac)) {
            return null;
        }

        ChargerInfo chargerInfo = null;
        try {
            Cursor cursor = DatabaseManager.getInstance().getDatabase().query("charger_info_table", null, "mac=?", new String[]{mac}, null, null, null);

            try (cursor) {
                // Only the first matching row is read and the loop breaks after it; the query sets
                // no order, so if several rows share a MAC, which one is returned is not fixed.
                while (cursor.moveToNext()) {
                    chargerInfo = parseCursor(cursor);
                    break;
                }
            }
        } catch (Exception e) {
            // Returns null both when no row matched and when the query failed.
            LogUtils.e("ChargerInfoDao getChargerInfoInfo Exception:" + e.getMessage());
        }
        return chargerInfo;
    }

    /**
     * 获取所有ChargerInfo
     *
     * @return List<ChargerInfo>
     */
    public List<ChargerInfo> getAll() {
        List<ChargerInfo> list = new ArrayList<>();
        try {
            // Rows come back newest first by createTime; an error part way through leaves the list
            // holding the rows read before it.
            Cursor cursor = DatabaseManager.getInstance().getDatabase().query("charger_info_table", null, null, null, null, null, "createTime DESC");

            try (cursor) {
                while (cursor.moveToNext()) {
                    ChargerInfo info = parseCursor(cursor);
                    list.add(info);
                }
            }
        } catch (Exception e) {
            LogUtils.e("ChargerInfoDao getChargerInfoList Exception:" + e.getMessage());
        }
        return list;
    }


    /**
     * 转换为ContentValues
     *
     * @param chargerInfo 设备信息
     * @return ContentValues
     */
    public final ContentValues toContentValues(ChargerInfo chargerInfo) {
        // mac, userId and createTime are copied into their own columns so queries can filter and
        // sort on them, while the full object goes into the data blob that parseCursor reads back.
        ContentValues contentValues = new ContentValues();
        contentValues.put("mac", chargerInfo.getMac());
        contentValues.put("userId", chargerInfo.getUserId());
        contentValues.put("createTime", chargerInfo.getCreateTime());

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream objectOutputStream;

        try {
            objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeObject(chargerInfo);
            objectOutputStream.flush();
            byte[] bytes = byteArrayOutputStream.toByteArray();
            objectOutputStream.close();
            byteArrayOutputStream.close();
            contentValues.put("data", bytes);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return contentValues;
    }

    public int count() {
        int result = 0;
        try {
            // Counts rows by running a full-table query and reading getCount; 0 is returned on any
            // failure.
            Cursor cursor = DatabaseManager.getInstance().getDatabase().query("charger_info_table", null, null, null, null, null, null);

            try (cursor) {
                if (cursor != null) {
                    result = cursor.getCount();
                }
            }
        } catch (Exception e) {
            LogUtils.e("ChargerInfoDao getChargerInfoType() Exception:" + e.getMessage());
        }
        return result;
    }

    public boolean hasRecords() {
        return count() > 0;
    }


    /**
     * 添加到数据库中
     *
     * @param chargerInfo 设备
     */
    public boolean replace(ChargerInfo chargerInfo) {
        boolean result = false;
        try {
            if (chargerInfo == null) {
                return false;
            }
            // The database replace returns the new row id, or -1 on error, so -1 maps to false.
            long replace = DatabaseManager.getInstance().getDatabase().replace("charger_info_table", null, toContentValues(chargerInfo));
            if (replace != -1) {
                result = true;
            }

        } catch (Exception e) {
            LogUtils.e("ChargerInfoDao replace Exception:" + e.getMessage());
        }
        return result;
    }

    public void replaceAll(List<ChargerInfo> chargerInfos) {
        if (chargerInfos == null || chargerInfos.size() == 0) {
            return;
        }
        try {
            // Each replace call runs inside this one transaction, so the whole list is committed
            // together; a single item that fails is only logged by replace and does not stop the
            // others.
            DatabaseManager.getInstance().getDatabase().beginTransaction();
            for (ChargerInfo info : chargerInfos) {
                replace(info);
            }
            DatabaseManager.getInstance().getDatabase().setTransactionSuccessful();
            DatabaseManager.getInstance().getDatabase().endTransaction();
        } catch (Exception e) {
            LogUtils.e("ChargerInfoDao replaceAll Exception:" + e.getMessage());
        }
    }

    /**
     * Child records for the MAC are removed first and their results are ignored; an exception from
     * any of them skips the remaining deletes, including this table's row.
     */
    public boolean deleteByMac(String mac) {
        boolean result = false;
        try {
            RealDataDao.getInstance().deleteByMac(mac);
            LastChargerDao.getInstance().deleteByMac(mac);
            BatteryTestHistoryDao.getInstance().delete(mac);
            ChargingTestHistoryDao.getInstance().deleteByMac(mac);
            CrankTestHistoryDao.getInstance().deleteByMac(mac);
            HistoryDao.getInstance().deleteByMac(mac);

            // The result reflects only this table: true when at least one charger row with that
            // MAC was removed.
            int delete = DatabaseManager.getInstance().getDatabase().delete("charger_info_table", "mac=?", new String[]{mac});
            result = delete > 0;
        } catch (Exception e) {
            LogUtils.e("ChargerInfoDao delete Exception:" + e.getMessage());
        }
        return result;
    }
}
