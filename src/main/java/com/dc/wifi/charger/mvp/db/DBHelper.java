/*
 * Opens the app's SQLite file Wifi_Charger.db at schema version 5 and defines its seven tables.
 * Each nested table class holds a table name, its column names and a CREATE statement. onCreate
 * runs every CREATE for a fresh install, while onUpgrade brings an older file forward one version
 * at a time. Because the CREATE statements already include the columns that upgrades add, a new
 * install needs no upgrade steps. The IF NOT EXISTS in each statement lets the same statement
 * serve both paths.
 */
package com.dc.wifi.charger.mvp.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version; each new step
     * needs a matching case in onUpgrade and its change mirrored in the CREATE statements.
     */
    private static final int VERSION = 5;//数据库版本


    public DBHelper(Context context) {

        super(context, "Wifi_Charger.db", null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(RealTimeTable.CREATE_TABLE);
        db.execSQL(HistoryTable.CREATE_TABLE);
        db.execSQL(ChargerInfoTable.CREATE_TABLE);
        db.execSQL(BatteryTestHistoryTable.CREATE_TABLE);
        db.execSQL(CrankHistoryTable.CREATE_TABLE);
        db.execSQL(ChargingHistoryTable.CREATE_TABLE);
        db.execSQL(LastCharger.CREATE_TABLE);
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Applies each step from oldVersion up to newVersion minus one in order, so a file at
        // version 2 opened at version 5 runs cases 2, 3 and 4; a version with no case still
        // advances.
        while (oldVersion < newVersion) {
            switch (oldVersion) {
                case 1:
                    // Existing history_table rows get the default '0' for the new timeLong column.
                    db.execSQL("ALTER TABLE " + HistoryTable.TABLE_NAME + " ADD COLUMN " + HistoryTable.TIMELONG + " " + "text default '0'");
                    break;
                case 2:
                    db.execSQL(BatteryTestHistoryTable.CREATE_TABLE);
                    db.execSQL(CrankHistoryTable.CREATE_TABLE);
                    db.execSQL(ChargingHistoryTable.CREATE_TABLE);
                    break;
                case 3:
                    db.execSQL("ALTER TABLE " + ChargerInfoTable.TABLE_NAME + " ADD COLUMN " + ChargerInfoTable.CREATETIME + " " + "text default '0'");
                    break;
                case 4:
                    db.execSQL(LastCharger.CREATE_TABLE);
                    break;
            }
            oldVersion++;
        }
    }


    /**
     * 实时数据表
     */
    public static class RealTimeTable {
        /**
         * mac is unique here, so each device has at most one row in this table.
         */
        public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS real_time_table(id integer PRIMARY KEY autoincrement,mac TEXT unique,data TEXT)";
        public static final String TABLE_NAME = "real_time_table";
        public static final String ID = "id";
        public static final String MAC = "mac";
        public static final String DATA = "data";
    }

    /**
     * Same shape as real_time_table, one row per mac; existing files get it from the version 4
     * upgrade step.
     */
    public static class LastCharger {
        public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS last_charger_table(id integer PRIMARY KEY autoincrement,mac TEXT unique,data TEXT)";
        public static final String TABLE_NAME = "last_charger_table";
        public static final String ID = "id";
        public static final String MAC = "mac";
        public static final String DATA = "data";
    }

    /**
     * 历史数据表
     */
    public static class HistoryTable {
        public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS history_table(id integer PRIMARY KEY autoincrement,chargingId TEXT unique,mac TEXT,time TEXT,timeLong TEXT default '0',data TEXT)";
        public static final String TABLE_NAME = "history_table";
        public static final String ID = "id";
        public static final String CHARGINGID = "chargingId";
        public static final String MAC = "mac";
        public static final String TIME = "time";
        public static final String TIMELONG = "timeLong";
        public static final String DATA = "data";
    }

    public static class ChargerInfoTable {
        /**
         * createTime is part of the fresh schema; older files get it from the version 3 upgrade
         * step with default '0'.
         */
        public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS charger_info_table(id integer primary key autoincrement,mac TEXT unique,userId TEXT,createTime TEXT,data TEXT)";
        public static final String TABLE_NAME = "charger_info_table";
        public static final String ID = "id";
        public static final String MAC = "mac";
        public static final String USERID = "userId";
        public static final String CREATETIME = "createTime";
        public static final String DATA = "data";
    }


    /**
     * 电池检测历史数据表
     */
    public static class BatteryTestHistoryTable {
        public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS battery_test_history_table(id integer PRIMARY KEY autoincrement,testId TEXT unique,mac TEXT,time TEXT,timeLong TEXT default '0',data TEXT)";
        public static final String TABLE_NAME = "battery_test_history_table";
        public static final String ID = "id";
        public static final String TESTID = "testId";
        public static final String MAC = "mac";
        public static final String TIME = "time";
        public static final String TIMELONG = "timeLong";
        public static final String DATA = "data";
    }


    /**
     * 启动测试历史数据表
     */
    public static class CrankHistoryTable {
        /**
         * crankId is declared unique, so SQLiteDatabase.replace on this table overwrites the row
         * with the same crankId and insert fails for a duplicate; mac is not unique, so one device
         * may have many rows.
         */
        public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS crank_history_table(id integer PRIMARY KEY autoincrement,crankId TEXT unique,mac TEXT,time TEXT,timeLong TEXT default '0',data TEXT)";
        public static final String TABLE_NAME = "crank_history_table";
        public static final String ID = "id";
        public static final String CRANKID = "crankId";
        public static final String MAC = "mac";
        public static final String TIME = "time";
        public static final String TIMELONG = "timeLong";
        public static final String DATA = "data";
    }

    /**
     * 充电测试历史数据表
     */
    public static class ChargingHistoryTable {
        public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS charging_history_table(id integer PRIMARY KEY autoincrement,testId TEXT unique,mac TEXT,time TEXT,timeLong TEXT default '0',data TEXT)";
        public static final String TABLE_NAME = "charging_history_table";
        public static final String ID = "id";
        public static final String TESTID = "testId";
        public static final String MAC = "mac";
        public static final String TIME = "time";
        public static final String TIMELONG = "timeLong";
        public static final String DATA = "data";
    }


}
