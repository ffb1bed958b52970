package app.charger.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dc.wifi.charger.app.MyApp;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Reference-counted holder of one shared writable database. open increments the count and release
 * decrements it; the connection closes only when the count reaches zero.
 */
public class DatabaseManager {
    public SQLiteDatabase database;
    public AtomicInteger openCount = new AtomicInteger();

    public static class InstanceHolder{
        public static DatabaseManager instance = new DatabaseManager();

        public static DatabaseManager getInstance(){
            return instance;
        }
    }

    public static DatabaseManager getInstance(){
        return DatabaseManager.InstanceHolder.getInstance();
    }

    /**
     * 释放
     */
    public void release(){
        // The field is cleared even when other holders remain. The next getDatabase then calls
        // open again, which only increments the count, so database can stay null.
        if (openCount.decrementAndGet() == 0 && database != null) {
            database.close();
        }
        database = null;
    }

    /**
     * 获取 SQLiteDatabase
     * @return
     */
    public SQLiteDatabase getDatabase() {
        // Double-checked lazy open. The field is not volatile, so the unsynchronized first read
        // can see a stale value.
        if(database == null){
            synchronized (this) {
                if(database == null){
                    open(MyApp.getAppContext());
                }
            }
        }
        return database;
    }

    /**
     * open
     * @param context
     */
    public void open(Context context) {
        // Only the first opener creates the helper. Later calls rely on database already being
        // set.
        if (openCount.incrementAndGet() == 1) {
            // Opening new database
            ChargerDbHelper dbHelper = new ChargerDbHelper(context);
            database = dbHelper.getWritableDatabase();
        }
    }

}
