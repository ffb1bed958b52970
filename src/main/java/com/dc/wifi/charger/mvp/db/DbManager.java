/*
 * Holds one shared writable database for the app, opened through DBHelper on the first init and
 * closed once closeDb calls balance the init calls; openCount tracks how many opens are
 * outstanding.
 */
package com.dc.wifi.charger.mvp.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dc.wifi.charger.app.MyApp;

import java.util.concurrent.atomic.AtomicInteger;

public class DbManager {
    private AtomicInteger openCount = new AtomicInteger();


    public static DbManager getInstance() {
        return DbManager.DbManagerHolder.manager;
    }

    private volatile SQLiteDatabase mDb;

    public synchronized void init(Context context) {
        if (openCount.incrementAndGet() == 1) {
            mDb = new DBHelper(context).getWritableDatabase();
        }
    }

    public synchronized void closeDb() {
        if (openCount.decrementAndGet() == 0) {
            if (mDb != null) {
                mDb.close();
            }
            mDb = null;
        }
    }


    private static class DbManagerHolder {
        private static DbManager manager = new DbManager();
    }

    /**
     * Opens lazily with the application context when no database is held, so callers can use getDb
     * without calling init first; that path also raises openCount.
     */
    public SQLiteDatabase getDb() {
        if (mDb == null) {
            synchronized (this) {
                if (mDb == null) {
                    init(MyApp.getApp());
                }
            }
        }
        return mDb;
    }

}
