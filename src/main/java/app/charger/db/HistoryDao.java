/*
 * Keeps charging history per device in history_table, in the same layout as the crank history.
 * Each row holds a serialized HistoryBean in data, plus mac, chargingId, a formatted time string
 * and the start timestamp. Every call runs on DatabaseManager's shared connection. save overwrites
 * any row with the same chargingId, and replaceAll runs save for each bean in one transaction, so
 * a batch here does update existing records. Reads turn the data blob back into HistoryBean
 * objects.
 */
package app.charger.db;

import android.annotation.SuppressLint;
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

@SuppressLint("Range")
public class HistoryDao {


    public static class InstanceHolder{
        public static HistoryDao instance = new HistoryDao();

        public static HistoryDao getInstance(){
            return instance;
        }
    }

    public static HistoryDao getInstance(){
        return InstanceHolder.getInstance();
    }

    /**
     * 删除数据
     * @param mac
     * @return
     */
    public boolean deleteByMac(String mac){
        // Returns false both when no row matched and when the delete threw, so callers cannot tell
        // the two apart.
        boolean result = true;
        try {
            if(DatabaseManager.getInstance().getDatabase().delete("history_table", "mac=?",
                    new String[]{mac}) <= 0)
                result = false;
        }catch (Exception e){
            LogUtils.e("HistoryDao delete Exception:"+e.getMessage());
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
            // An already empty table also gives false.
            if(DatabaseManager.getInstance().getDatabase().delete("history_table", null,null) <= 0)
                result = false;
        }catch (Exception e){
            LogUtils.e("HistoryDao deleteAll Exception:"+e.getMessage());
            result = false;
        }
        return result;
    }

    /**
     *  删除数据
     * @param chargingId
     * @return
     */
    public boolean deleteByChargingId(String chargingId){
        boolean result = true;
        try {
            // chargingId is unique, so at most one row is removed.
            if(DatabaseManager.getInstance().getDatabase().delete("history_table", "chargingId=?",
                    new String[]{chargingId}) <= 0)
                result = false;
        }catch (Exception e){
            LogUtils.e("HistoryDao deleteByChargingId Exception:"+e.getMessage());
            result = false;
        }
        return result;
    }

    /**
     * 根据Id获取历史记录
     * @param id
     */
    public HistoryBean getByChargingId(String id){
        // A null or empty id returns null without a query.
        if(TextUtils.isEmpty(id))
            return null;
        HistoryBean historyBean = null;
        String[] colums = {"data"};
        String selection = "chargingId = ?" ;
        String[] selectionArgs = {id};
        Cursor cursor = DatabaseManager.getInstance().getDatabase().query("history_table", colums, selection, selectionArgs, null, null, null);
        if(cursor != null) {
            // Only the first row is read; the unique chargingId allows at most one.
            if (cursor.moveToFirst()) {
                byte[] temp = cursor.getBlob(cursor.getColumnIndex("data"));
                ByteArrayInputStream bais = new ByteArrayInputStream(temp);
                ObjectInputStream ois = null;
                try {
                    ois = new ObjectInputStream(bais);
                    historyBean = (HistoryBean)ois.readObject();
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
        return historyBean;
    }

    /**
     * 根据时间，获取同一时间的 历史 数据集合
     * @param mac
     * @return
     */
    public List<HistoryBean> queryByMacAndTime(String mac, String time){
        // An empty mac returns null, while no matching rows return an empty list.
        if(TextUtils.isEmpty(mac))
            return null;
        String[] colums = {"data"};
        // time must equal the formatted string save stored, and matching rows come back newest
        // first by timeLong.
        String selection = "mac = ? and time =?";
        String[] selectionArgs = {mac, time};
        Cursor cursor = DatabaseManager.getInstance().getDatabase().query("history_table", colums, selection, selectionArgs, null, null, "timeLong DESC");
        List<HistoryBean> result = new ArrayList<>();
        if(cursor != null) {
            while (cursor.moveToNext()) {
                byte[] temp = cursor.getBlob(cursor.getColumnIndex("data"));
                ByteArrayInputStream bais = new ByteArrayInputStream(temp);
                ObjectInputStream ois = null;
                try {
                    ois = new ObjectInputStream(bais);
                    // A row that fails to deserialize is skipped, so the list can be shorter than
                    // the number of matches.
                    result.add((HistoryBean)ois.readObject());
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
     * insert or update
     * @param bean
     */
    public void save(HistoryBean bean){
        if(bean == null)
            return;
        ContentValues values = new ContentValues();
        values.put("mac",bean.getMac());
        values.put("chargingId",bean.getChargingId());
        // The start timestamp feeds both keys: the formatted string used for grouping and
        // timeLong, which the TEXT column stores as text.
        values.put("time",TimeUtils.getyyyyMMTimeForCN(bean.getStartTimestamp()));
        values.put("timeLong",bean.getStartTimestamp());
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(bean);
            // flush moves the buffered object bytes into baos before they are copied out.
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
        // On a chargingId conflict, replace deletes the old row and inserts a new one with a new
        // id; a null chargingId never conflicts, so such a bean adds a row.
        DatabaseManager.getInstance().getDatabase().replace("history_table", null, values);
    }

    /**
     * 替换所有
     * @param list
     */
    public void replaceAll(List<HistoryBean> list){
        // A null or empty list returns before a transaction is opened.
        if(list == null || list.size() == 0)
            return;
        try {
            // One transaction makes the writes commit together; an exception that reaches the
            // catch leaves setTransactionSuccessful uncalled, so endTransaction rolls everything
            // back.
            DatabaseManager.getInstance().getDatabase().beginTransaction();
            try {
                for(HistoryBean bean : list){
                    // save handles its own serialization errors, and replace returns -1 on an SQL
                    // error instead of throwing, so one bad bean does not roll back the others.
                    save(bean);
                }
                DatabaseManager.getInstance().getDatabase().setTransactionSuccessful();
            } finally {
                DatabaseManager.getInstance().getDatabase().endTransaction();
            }
        }catch (Exception e){
            LogUtils.e("HistoryDao replaceAll Exception:"+e.getMessage());
        }
    }

}
