/*
 * Holds one process-wide SQLiteDatabase for the DAOs, opened lazily from the application context
 * and closed through a reference count. open increments the count and builds the connection only
 * when the count goes from 0 to 1. release decrements it and closes the connection at 0, after
 * which the next getDatabase opens it again.
 */
package app.charger.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dc.wifi.charger.app.MyApp;

import java.util.concurrent.atomic.AtomicInteger;

public class DatabaseManager {
    public volatile SQLiteDatabase database;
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
    public synchronized void release(){
        // For example, open, open, release leaves the count at 1 and the connection open; a second
        // release closes it and clears the field.
        if (openCount.decrementAndGet() == 0 && database != null) {
            database.close();
            database = null;
        }
    }

    /**
     * 获取 SQLiteDatabase
     * @return
     */
    public SQLiteDatabase getDatabase() {
        // Double-checked lazy open over the volatile field.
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
    public synchronized void open(Context context) {
        if (openCount.incrementAndGet() == 1) {
            // Opening new database
            ChargerDbHelper dbHelper = new ChargerDbHelper(context);
            database = dbHelper.getWritableDatabase();
        }
    }

}
