/*
 * Stores crank test results per device in crank_history_table. Each row holds a CrankTestBean,
 * written with Java object serialization into the data column, plus mac, crankId, a formatted time
 * string and the raw timestamp as lookup keys. Every call goes through the shared connection from
 * DatabaseManager.getDatabase, which opens the database on first use. There are two ways to write:
 * save overwrites a row with the same crankId, while replaceAll inserts a batch inside one
 * transaction and skips any bean whose mac and timestamp are already stored. Reads deserialize the
 * data blob back into beans, newest first by timeLong where several rows can match.
 */
package app.charger.db;

import android.annotation.SuppressLint;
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

/**
 * Silences the lint warning that getColumnIndex may return -1; each query that calls it requests
 * the data column, so the index is found.
 */
@SuppressLint("Range")
public class CrankTestHistoryDao {


    /**
     * The holder gives one shared instance, created when the holder class is first loaded.
     */
    public static class InstanceHolder {
        public static CrankTestHistoryDao instance = new CrankTestHistoryDao();

        public static CrankTestHistoryDao getInstance(){
            return instance;
        }
    }

    public static CrankTestHistoryDao getInstance(){
        return InstanceHolder.getInstance();
    }

    /**
     * 删除数据
     * @param mac
     * @return
     */
    public boolean deleteByMac(String mac){
        // Returns true only if at least one row was removed; an unknown mac and a database error
        // both give false.
        boolean result = true;
        try {
            if(DatabaseManager.getInstance().getDatabase().delete("crank_history_table", "mac=?",
                    new String[]{mac}) <= 0)
                result = false;
        }catch (Exception e){
            LogUtils.e("CrankTestHistoryDao delete Exception:"+e.getMessage());
            result = false;
        }
        return result;
    }

    /**
     * 删除所有
     * @return
     */
    public boolean deleteAll(){
        boolean result = true;
        try {
            // On an already empty table delete reports 0 rows, so this returns false even though
            // nothing threw.
            if(DatabaseManager.getInstance().getDatabase().delete("crank_history_table", null,null) <= 0)
                result = false;
        }catch (Exception e){
            LogUtils.e("CrankTestHistoryDao deleteAll Exception:"+e.getMessage());
            result = false;
        }
        return result;
    }

    /**
     *  删除数据
     * @param crankId
     * @return
     */
    public boolean deleteByTestId(String crankId){
        boolean result = true;
        try {
            // crankId is unique, so at most one row is removed.
            if(DatabaseManager.getInstance().getDatabase().delete("crank_history_table", "crankId=?",
                    new String[]{crankId}) <= 0)
                result = false;
        }catch (Exception e){
            LogUtils.e("CrankTestHistoryDao deleteByTestId Exception:"+e.getMessage());
            result = false;
        }
        return result;
    }

    /**
     * 根据Id获取
     * @param id
     */
    public CrankTestBean getByCrankId(String id){
        // A null or empty id returns null without touching the database.
        if(TextUtils.isEmpty(id))
            return null;
        CrankTestBean bean = null;
        String[] colums = {"data"};
        String selection = "crankId = ?" ;
        String[] selectionArgs = {id};
        Cursor cursor = DatabaseManager.getInstance().getDatabase().query("crank_history_table", colums, selection, selectionArgs, null, null, null);
        if(cursor != null) {
            // Only the first row is read; the unique crankId allows at most one.
            if (cursor.moveToFirst()) {
                // save writes a byte array, and SQLite keeps a blob as a blob even in a TEXT
                // column, so getBlob returns those bytes.
                byte[] temp = cursor.getBlob(cursor.getColumnIndex("data"));
                ByteArrayInputStream bais = new ByteArrayInputStream(temp);
                ObjectInputStream ois = null;
                try {
                    ois = new ObjectInputStream(bais);
                    bean = (CrankTestBean)ois.readObject();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (ois != null) {
                            ois.close();
                        }
                        bais.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
            // The cursor is closed whether or not a row was found.
            cursor.close();
        }
        return bean;
    }

    /**
     * 根据时间，获取同一时间的 曲柄测试历史 数据集合
     * @param mac
     * @return
     */
    public List<CrankTestBean> queryByMacAndTime(String mac, String time){
        // An empty mac returns null, while a mac with no matching rows returns an empty list, so
        // callers must handle both.
        if(TextUtils.isEmpty(mac))
            return null;
        String[] colums = {"data"};
        // time must equal the string that save produced with TimeUtils.getyyyyMMTimeForCN, so this
        // returns the rows sharing that formatted value, ordered newest first by timeLong.
        String selection = "mac = ? and time =?";
        String[] selectionArgs = {mac, time};
        Cursor cursor = DatabaseManager.getInstance().getDatabase().query("crank_history_table", colums, selection, selectionArgs, null, null, "timeLong DESC");
        List<CrankTestBean> result = new ArrayList<>();
        if(cursor != null) {
            while (cursor.moveToNext()) {
                byte[] temp = cursor.getBlob(cursor.getColumnIndex("data"));
                ByteArrayInputStream bais = new ByteArrayInputStream(temp);
                ObjectInputStream ois = null;
                try {
                    ois = new ObjectInputStream(bais);
                    // A row that fails to deserialize is skipped and the loop continues, so the
                    // list can be shorter than the number of matching rows.
                    result.add((CrankTestBean)ois.readObject());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (ois != null) {
                            ois.close();
                        }
                        bais.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
            cursor.close();
        }
        return result;
    }

    /**
     * 根据mac 获取历史 最近的一条
     * @param mac
     * @return
     */
    public CrankTestBean getLatestByMac(String mac){
        if(TextUtils.isEmpty(mac))
            return null;
        CrankTestBean bean = null;
        String[] colums = {"data"};
        String selection = "mac= ?" ;
        String[] selectionArgs = {mac};
        // Sorting by timeLong descending puts the newest row first, and only that row is read
        // below.
        Cursor cursor = DatabaseManager.getInstance().getDatabase().query("crank_history_table", colums, selection, selectionArgs, null, null, "timeLong DESC");
        if(cursor != null) {
            if (cursor.moveToNext()) {
                byte[] temp = cursor.getBlob(cursor.getColumnIndex("data"));
                ByteArrayInputStream bais = new ByteArrayInputStream(temp);
                ObjectInputStream ois = null;
                try {
                    ois = new ObjectInputStream(bais);
                    bean = (CrankTestBean)ois.readObject();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (ois != null) {
                            ois.close();
                        }
                        bais.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
            cursor.close();
        }
        return bean;
    }

    /**
     * insert or update
     * @param bean
     */
    public void save(CrankTestBean bean){
        // A null bean is ignored and nothing is written.
        if(bean == null)
            return;
        ContentValues values = new ContentValues();
        values.put("mac",bean.getMac());
        values.put("crankId",bean.getCrankId());
        // The formatted string is the key that queryByMacAndTime matches on, while timeLong keeps
        // the raw timestamp for ordering and for the duplicate check in insertIfAbsent.
        values.put("time",TimeUtils.getyyyyMMTimeForCN(bean.getTime()));
        values.put("timeLong",bean.getTime());
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(bean);
            // Flushing pushes any buffered object bytes into baos before toByteArray copies them
            // out.
            oos.flush();
            byte[] temp = baos.toByteArray();
            oos.close();
            baos.close();
            values.put("data", temp);
        } catch (IOException e) {
            e.printStackTrace();
            // If serialization fails, nothing is written.
            return;
        }
        // replace is INSERT OR REPLACE: an existing row with the same crankId is deleted and a new
        // one is inserted with a new id. A null crankId never conflicts, since a unique column
        // accepts several NULLs, so such a bean adds a row.
        DatabaseManager.getInstance().getDatabase().replace("crank_history_table", null, values);
    }


    /**
     * 替换所有  no del
     * @param list
     */
    public void replaceAll(List<CrankTestBean> list){
        // A null or empty list returns before any transaction is opened.
        if(list == null || list.size() == 0)
            return;
        try {
            // The single transaction batches all inserts. An exception rolls the batch back and
            // only a log line is written.
            DatabaseManager.getInstance().getDatabase().beginTransaction();
            try {
                for(CrankTestBean bean : list){
                    // insertIfAbsent catches its own exceptions, so a failing bean is only logged
                    // and the transaction is still marked successful; only a failure raised here
                    // in replaceAll itself leads to a rollback.
                    insertIfAbsent(bean);
                }
                DatabaseManager.getInstance().getDatabase().setTransactionSuccessful();
            } finally {
                DatabaseManager.getInstance().getDatabase().endTransaction();
            }
        }catch (Exception e){
            LogUtils.e("CrankTestHistoryDao replaceAll Exception:"+e.getMessage());
        }
    }

    /**
     * The duplicate key is mac plus timestamp, not crankId, and an existing row is never changed.
     */
    public final void insertIfAbsent(CrankTestBean bean){
        if(bean == null)
            return;
        try {
            String sql = "select * from crank_history_table where mac=? and timeLong=?";
            // timeLong holds text, so the timestamp is compared as its decimal string: a time of
            // 1234 is bound as "1234". The try-with-resources closes the cursor on every path.
            try (Cursor cursor = DatabaseManager.getInstance().getDatabase().rawQuery(sql, new String[]{bean.getMac(), bean.getTime() + ""})) {
                if (cursor != null) {
                    if (!cursor.moveToNext()) {
                        ContentValues values = new ContentValues();
                        values.put("mac", bean.getMac());
                        values.put("crankId", bean.getCrankId());
                        values.put("time", TimeUtils.getyyyyMMTimeForCN(bean.getTime()));
                        values.put("timeLong", bean.getTime());
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        try {
                            ObjectOutputStream oos = new ObjectOutputStream(baos);
                            oos.writeObject(bean);
                            oos.flush();
                            byte[] temp = baos.toByteArray();
                            oos.close();
                            baos.close();
                            values.put("data", temp);
                        } catch (IOException e) {
                            e.printStackTrace();
                            return;
                        }
                        // On a constraint conflict insert returns -1 instead of throwing, so a new
                        // timestamp that carries an already stored crankId is not added.
                        DatabaseManager.getInstance().getDatabase().insert("crank_history_table", null, values);
                    }
                }
            }
        }catch (Exception e){
            LogUtils.e("CrankTestHistoryDao replaceNotSaveList Exception:"+e.getMessage());
        }
    }

}
