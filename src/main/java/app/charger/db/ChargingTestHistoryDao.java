/*
 * Keeps charging test records in charging_history_table. Each row holds mac, testId, a formatted
 * time string, the raw time in timeLong, and the whole ChargingTestBean Java-serialized into the
 * data blob. replace builds and writes a row, replaceAll wraps many replace calls in one
 * transaction, and the getters query the data column and deserialize each row. Lookups go by
 * testId, by MAC with the formatted time, or by MAC alone, where ordering by timeLong descending
 * makes the first row the latest. Delete methods log and return false on failure, while the
 * getters and replace let database errors reach the caller.
 */
package app.charger.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.dc.wifi.charger.mvp.model.ChargingTestBean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import com.dc.wifi.charger.util.TimeUtils;

@SuppressLint("Range")
public class ChargingTestHistoryDao {
    public static class InstanceHolder {
        public static ChargingTestHistoryDao INSTANCE = new ChargingTestHistoryDao();

        public static ChargingTestHistoryDao getInstance() {
            return INSTANCE;
        }
    }

    public static ChargingTestHistoryDao getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * 根据mac删除所有测试记录
     *
     * @return true if success
     */
    public boolean deleteByMac(String mac) {
        boolean result = false;
        try {
            // Removes every record for this MAC; the result is true only when at least one row was
            // deleted, so a MAC with no records also gives false.
            int delete = DatabaseManager.getInstance().getDatabase().
                    delete("charging_history_table", "mac=?", new String[]{mac});
            result = delete > 0;
        } catch (Exception e) {
            LogUtils.e("ChargingTestHistoryDao delete Exception:" + e.getMessage());
        }
        return result;
    }

    /**
     * 清空
     *
     * @return true if success
     */
    public boolean deleteAll() {
        boolean result = false;
        try {
            // A null where clause clears the whole table, and an already empty table gives false.
            int delete = DatabaseManager.getInstance().getDatabase().
                    delete("charging_history_table", null, null);
            result = delete > 0;
        } catch (Exception e) {
            LogUtils.e("ChargingTestHistoryDao deleteAll Exception:" + e.getMessage());
        }
        return result;
    }

    /**
     * 根据testId删除某一条测试记录
     *
     * @param testId 测试Id
     * @return true 删除成功
     */
    public boolean deleteByTestId(String testId) {
        boolean result = false;
        try {
            // Deletes rows whose testId equals the argument; the result is false when none matched
            // or when the delete threw.
            int delete = DatabaseManager.getInstance().getDatabase().
                    delete("charging_history_table", "testId=?", new String[]{testId});
            result = delete > 0;
        } catch (Exception e) {
            LogUtils.e("ChargingTestHistoryDao deleteByTestId Exception:" + e.getMessage());
        }
        return result;
    }

    /**
     * 根据充电记录Id 获取充电测试记录
     *
     * @param testId 充电测试Id
     * @return ChargingTestBean
     */
    public ChargingTestBean getByTestId(String testId) {
        ChargingTestBean chargingTestHistory = null;
        // An empty testId returns null before any query runs.
        if (TextUtils.isEmpty(testId)) {
            return null;
        }
        // Only the data column is fetched, and the query sits outside any catch, so a database
        // error propagates to the caller instead of yielding null.
        Cursor cursor = DatabaseManager.getInstance().getDatabase().query("charging_history_table", new String[]{
                "data"}, "testId = ?",
                new String[]{testId}, null, null, null);

        try (cursor) {
            if (cursor != null) {
                // moveToFirst reads just the first matching row; with no match, the method returns
                // null.
                if (cursor.moveToFirst()) {
                    byte[] blob = cursor.getBlob(cursor.getColumnIndex("data"));
                    ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(blob);
                    ObjectInputStream objectInputStream = null;
                    try {
                        objectInputStream = new ObjectInputStream(byteArrayInputStream);
                        Object o = objectInputStream.readObject();
                        // A failed read, or a blob holding another type, is printed and leaves the
                        // result null.
                        chargingTestHistory = (ChargingTestBean) o;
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
            }
        }
        return chargingTestHistory;
    }

    /**
     * 根据设备MAC地址和测试时间 获取充电测试记录
     *
     * @param MAC 设备MAC地址
     * @return List<ChargingTestBean>
     */
    public List<ChargingTestBean> getByMacAndTime(String MAC, String time) {
        // An empty MAC returns null, while a valid MAC with no matches returns an empty list, so
        // callers must handle both.
        if (TextUtils.isEmpty(MAC)) {
            return null;
        }
        // The time argument must match the formatted string exactly as written by replace, so it
        // has to be formatted by the same TimeUtils.getyyyyMMTimeForCN.
        Cursor cursor = DatabaseManager.getInstance().getDatabase().query("charging_history_table", new String[]{
                        "data"},
                "mac = ? and time =?",
                new String[]{MAC, time}, null, null,
                "timeLong DESC");
        List<ChargingTestBean> chargingTestHistoryList = new ArrayList<>();
        try (cursor) {
            if (cursor != null) {
                // Each row is deserialized on its own; a row that fails is skipped and the rest
                // are still added, newest first by timeLong.
                while (cursor.moveToNext()) {
                    byte[] blob = cursor.getBlob(cursor.getColumnIndex("data"));
                    ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(blob);
                    ObjectInputStream objectInputStream = null;
                    try {
                        objectInputStream = new ObjectInputStream(byteArrayInputStream);
                        Object o = objectInputStream.readObject();
                        ChargingTestBean chargingTestHistory = (ChargingTestBean) o;
                        chargingTestHistoryList.add(chargingTestHistory);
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
            }
        }
        return chargingTestHistoryList;
    }

    /**
     * 根据设备mac 获取最近的一条充电测试记录
     *
     * @param MAC 设备Mac地址
     * @return 充电测试记录 ChargingTestBean
     */
    public ChargingTestBean getLatestByMac(String MAC) {
        ChargingTestBean chargingTestHistory = null;
        if (TextUtils.isEmpty(MAC)) {
            return null;
        }
        // Ordering by timeLong descending puts the most recent record first, so reading one row
        // gives the latest test.
        Cursor cursor = DatabaseManager.getInstance().getDatabase().query("charging_history_table", new String[]{
                "data"}, "mac= ?",
                new String[]{MAC}, null, null, "timeLong DESC");

        try (cursor) {
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    byte[] blob = cursor.getBlob(cursor.getColumnIndex("data"));
                    ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(blob);
                    ObjectInputStream objectInputStream = null;
                    try {
                        objectInputStream = new ObjectInputStream(byteArrayInputStream);
                        Object o = objectInputStream.readObject();
                        chargingTestHistory = (ChargingTestBean) o;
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
            }
        }
        return chargingTestHistory;
    }

    /**
     * 添加到数据库中
     *
     * @param chargingTestHistory 充电测试记录
     */
    public void replace(ChargingTestBean chargingTestHistory) {
        // A null record is ignored without any write or log.
        if (chargingTestHistory == null) {
            return;
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("mac", chargingTestHistory.getMac());
        contentValues.put("testId", chargingTestHistory.getTestId());
        // The time is stored twice: as a formatted string in time, which getByMacAndTime must
        // match exactly, and as the raw value in timeLong, which the getters sort on. Two tests
        // whose raw times format to the same string are both returned by one getByMacAndTime call.
        contentValues.put("time", TimeUtils.getyyyyMMTimeForCN(chargingTestHistory.getTime()));
        contentValues.put("timeLong", chargingTestHistory.getTime());

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream objectOutputStream;
        byte[] bytes = null;
        try {
            objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeObject(chargingTestHistory);
            objectOutputStream.flush();
            bytes = byteArrayOutputStream.toByteArray();
            objectOutputStream.close();
            byteArrayOutputStream.close();
            contentValues.put("data", bytes);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // Database errors from this call are not caught here; when replace is called from
        // replaceAll, they end the loop.
        DatabaseManager.getInstance().getDatabase().replace("charging_history_table", null, contentValues);
    }

    public void replaceAll(List<ChargingTestBean> chargingTestHistoryList) {
        if (chargingTestHistoryList == null || chargingTestHistoryList.size() == 0) {
            return;
        }
        try {
            // Batching the replace calls in one transaction commits them together; replace
            // itself catches only serialization errors, so a database error stops the loop and the
            // commit is never reached.
            DatabaseManager.getInstance().getDatabase().beginTransaction();
            try {
                for (ChargingTestBean info : chargingTestHistoryList) {
                    replace(info);
                }
                DatabaseManager.getInstance().getDatabase().setTransactionSuccessful();
            } finally {
                // endTransaction in finally always closes the transaction; if
                // setTransactionSuccessful was not reached, the whole batch is rolled back and the
                // exception then reaches the outer catch.
                DatabaseManager.getInstance().getDatabase().endTransaction();
            }
        } catch (Exception e) {
            // Errors are only logged, so the caller cannot tell whether the batch was saved.
            LogUtils.e("ChargingTestHistoryDao replaceAll Exception:" + e.getMessage());
        }
    }
}
