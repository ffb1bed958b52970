/*
 * Stores crank test results in crank_history_table by serializing each CrankTestBean with Java
 * object serialization into the data column. Alongside the blob it keeps mac, crankId, a formatted
 * time and the raw time. Readers query by crankId, by mac plus formatted time, or by mac alone,
 * and turn the blob back into beans, skipping any that fail to read. Writes either replace by
 * crankId or, for batches, insert only beans whose mac and time are not yet stored. All access
 * goes through the database that DbManager hands out.
 */
package com.dc.wifi.charger.mvp.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.dc.wifi.charger.mvp.model.CrankTestBean;
import com.dc.wifi.charger.util.TimeUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class CrankTestHistoryDao {
    /**
     * Returns the shared instance, which DaoHolder creates on first use; the class keeps no state,
     * so calls share only the database.
     */
    public static CrankTestHistoryDao getInstance() {
        return CrankTestHistoryDao.DaoHolder.dao;
    }

    private static class DaoHolder {
        private static CrankTestHistoryDao dao = new CrankTestHistoryDao();
    }

    /**
     * Returns the bean whose crankId equals testId, or null when testId is empty, no row matches,
     * or the stored bytes can't be deserialized; crankId is unique, so at most one row can match.
     */
    public CrankTestBean getCrankTestData(String testId) {
        if (TextUtils.isEmpty(testId))
            return null;
        String[] columns = {DBHelper.CrankHistoryTable.DATA};
        String selection = DBHelper.CrankHistoryTable.CRANKID + " = ?";
        String[] selectionArgs = {testId};
        String groupBy = null;
        String having = null;
        String orderBy = null;
        CrankTestBean bean = null;
        Cursor cursor = DbManager.getInstance().getDb().query(DBHelper.CrankHistoryTable.TABLE_NAME, columns, selection, selectionArgs, groupBy, having, orderBy);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int dataColumn = cursor.getColumnIndex(DBHelper.CrankHistoryTable.DATA);
                byte[] data = cursor.getBlob(dataColumn);
                // The bytes are those written by ObjectOutputStream in replace or
                // replaceNotSaveList; a read or cast failure is caught below and leaves bean null.
                ByteArrayInputStream bins = new ByteArrayInputStream(data);
                ObjectInputStream oins = null;
                try {
                    oins = new ObjectInputStream(bins);
                    bean = (CrankTestBean) oins.readObject();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (oins != null) {
                            oins.close();
                        }
                        bins.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            cursor.close();
        }
        return bean;
    }

    /**
     * Returns the beans for mac whose time column equals time, ordered by timeLong descending.
     * That column holds TimeUtils.getyyyyMMTimeForCN of each bean's time, so time must come in the
     * same form to match. An empty mac gives null, no match gives an empty list, and a row that
     * fails to deserialize is skipped.
     */
    public List<CrankTestBean> getCrankTestList(String mac, String time) {
        if (TextUtils.isEmpty(mac))
            return null;
        String[] columns = {DBHelper.CrankHistoryTable.DATA};
        String selection = DBHelper.CrankHistoryTable.MAC + " = ? and " + DBHelper.CrankHistoryTable.TIME + " =?";
        String[] selectionArgs = {mac, time};
        String groupBy = null;
        String having = null;
        String orderBy = DBHelper.CrankHistoryTable.TIMELONG + " DESC";
        List<CrankTestBean> list = new ArrayList<>();
        Cursor cursor = DbManager.getInstance().getDb().query(DBHelper.CrankHistoryTable.TABLE_NAME, columns, selection, selectionArgs, groupBy, having, orderBy);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int dataColumn = cursor.getColumnIndex(DBHelper.CrankHistoryTable.DATA);
                byte[] data = cursor.getBlob(dataColumn);
                ByteArrayInputStream bins = new ByteArrayInputStream(data);
                ObjectInputStream oins = null;
                try {
                    oins = new ObjectInputStream(bins);
                    CrankTestBean bean = (CrankTestBean) oins.readObject();
                    list.add(bean);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (oins != null) {
                            oins.close();
                        }
                        bins.close();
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
     * Returns only the first row for mac under timeLong descending order, or null when mac is
     * empty, nothing matches, or its data can't be read.
     */
    public CrankTestBean getLastCrankTest(String mac) {
        if (TextUtils.isEmpty(mac))
            return null;
        String[] columns = {DBHelper.CrankHistoryTable.DATA};
        String selection = DBHelper.CrankHistoryTable.MAC + "= ?";
        String[] selectionArgs = {mac};
        String groupBy = null;
        String having = null;
        final String orderBy = DBHelper.CrankHistoryTable.TIMELONG+" DESC";

        CrankTestBean bean = null;
        Cursor cursor = DbManager.getInstance().getDb().query(DBHelper.CrankHistoryTable.TABLE_NAME, columns, selection, selectionArgs, groupBy, having, orderBy);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                int dataColumn = cursor.getColumnIndex(DBHelper.CrankHistoryTable.DATA);
                byte[] data = cursor.getBlob(dataColumn);
                ByteArrayInputStream bins = new ByteArrayInputStream(data);
                ObjectInputStream oins = null;
                try {
                    oins = new ObjectInputStream(bins);
                    bean = (CrankTestBean) oins.readObject();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (oins != null) {
                            oins.close();
                        }
                        bins.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            cursor.close();
        }
        return bean;
    }

    /**
     * Saves one bean keyed on crankId: since that column is unique, SQLiteDatabase.replace drops
     * any row with the same crankId before inserting, so saving a test again overwrites it. A null
     * bean writes nothing.
     */
    public void replace(CrankTestBean bean) {
        if (bean == null)
            return;
        ContentValues cv = new ContentValues();
        cv.put(DBHelper.CrankHistoryTable.MAC, bean.getMac());
        cv.put(DBHelper.CrankHistoryTable.CRANKID, bean.getCrankId());
        // Both forms of the time are stored: TIME is what getCrankTestList matches and TIMELONG is
        // what the readers sort on.
        cv.put(DBHelper.CrankHistoryTable.TIME, TimeUtils.getyyyyMMTimeForCN(bean.getTime()));
        cv.put(DBHelper.CrankHistoryTable.TIMELONG, bean.getTime());
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // Any IOException, including NotSerializableException if the bean can't be serialized,
            // returns before the database is touched.
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(bean);
            oos.flush();
            byte[] data = bos.toByteArray();
            oos.close();
            bos.close();
            cv.put(DBHelper.CrankHistoryTable.DATA, data);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        DbManager.getInstance().getDb().replace(DBHelper.CrankHistoryTable.TABLE_NAME, null, cv);
    }

    /**
     * Writes a batch inside one transaction so the rows commit together; replaceNotSaveList
     * catches its own exceptions, so one failing bean does not stop the loop. A null or empty list
     * opens no transaction.
     */
    public void replaceAllNotSaveList(List<CrankTestBean> list) {
        try {
            if (list != null && list.size() != 0) {
                DbManager.getInstance().getDb().beginTransaction();
                for (CrankTestBean bean : list) {
                    replaceNotSaveList(bean);
                }
                DbManager.getInstance().getDb().setTransactionSuccessful();
                DbManager.getInstance().getDb().endTransaction();

            }
        } catch (Exception e) {
            LogUtils.e("CrankTestHistoryDao replaceAll Exception:" + e.getMessage());
        }
    }

    /**
     * Inserts bean only when no row already has its mac and timeLong, so beans already stored are
     * left as they are instead of overwritten; for example, a bean with mac A and time 1000 is
     * skipped when a row with mac A and timeLong 1000 exists.
     */
    private void replaceNotSaveList(CrankTestBean bean) {
        if (bean == null)
            return;
        String sql = "select * from " + DBHelper.CrankHistoryTable.TABLE_NAME + " where " + DBHelper.CrankHistoryTable.MAC + "=? and " + DBHelper.CrankHistoryTable.TIMELONG + "=?";
        // rawQuery binds only strings, so the time is turned into text for the match against the
        // TEXT timeLong column.
        try (Cursor cursor = DbManager.getInstance().getDb().rawQuery(sql, new String[]{bean.getMac(), bean.getTime() + ""})) {
            if (cursor != null) {
                if (!cursor.moveToNext()) {
                    ContentValues cv = new ContentValues();
                    cv.put(DBHelper.CrankHistoryTable.MAC, bean.getMac());
                    cv.put(DBHelper.CrankHistoryTable.CRANKID, bean.getCrankId());
                    cv.put(DBHelper.CrankHistoryTable.TIME, TimeUtils.getyyyyMMTimeForCN(bean.getTime()));
                    cv.put(DBHelper.CrankHistoryTable.TIMELONG, bean.getTime());
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    try {
                        ObjectOutputStream oos = new ObjectOutputStream(bos);
                        oos.writeObject(bean);
                        oos.flush();
                        byte[] data = bos.toByteArray();
                        oos.close();
                        bos.close();
                        cv.put(DBHelper.CrankHistoryTable.DATA, data);
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }
                    // If the crankId is already stored under another mac or time, the unique
                    // constraint stops the row and SQLiteDatabase.insert returns -1 rather than
                    // throwing.
                    DbManager.getInstance().getDb().insert(DBHelper.CrankHistoryTable.TABLE_NAME, null, cv);
                }
            }
        } catch (Exception e) {
            LogUtils.e("TripDao replaceNotSaveList Exception:" + e.getMessage());
        }
    }

    /**
     * Removes crank history for every device; returns true only when at least one row was deleted,
     * so an empty table or an exception gives false.
     */
    public boolean deleteAll() {
        try {
            int row = DbManager.getInstance().getDb().delete(DBHelper.CrankHistoryTable.TABLE_NAME, null, null);
            return row > 0;
        } catch (Exception e) {
            LogUtils.e("CrankTestHistoryDao deleteAll Exception:" + e.getMessage());
        }
        return false;
    }

    /**
     * Removes every row for one mac, with the same return rule as deleteAll.
     */
    public boolean delete(String mac) {
        try {
            int row = DbManager.getInstance().getDb().delete(DBHelper.CrankHistoryTable.TABLE_NAME, DBHelper.CrankHistoryTable.MAC + "=?", new String[]{mac});
            return row > 0;
        } catch (Exception e) {
            LogUtils.e("CrankTestHistoryDao delete Exception:" + e.getMessage());
        }
        return false;
    }

    /**
     * Removes the row whose crankId equals testId; with crankId unique, true means one row was
     * deleted.
     */
    public boolean deleteByTestId(String testId) {
        try {
            int row = DbManager.getInstance().getDb().delete(DBHelper.CrankHistoryTable.TABLE_NAME, DBHelper.CrankHistoryTable.CRANKID + "=?", new String[]{testId});
            return row > 0;
        } catch (Exception e) {
            LogUtils.e("CrankTestHistoryDao deleteByTestId Exception:" + e.getMessage());
        }
        return false;
    }
}
