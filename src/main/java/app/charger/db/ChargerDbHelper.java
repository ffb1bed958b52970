/*
 * Defines the SQLite schema for the Wifi_Charger.db file and brings older installs up to it.
 * SQLiteOpenHelper calls onCreate once, when the file does not exist, and it builds all seven
 * tables at the current version. On an existing file with a lower stored version it calls
 * onUpgrade instead, which replays one migration step per version crossed. Three tables
 * (real-time, charger info, last charger) allow one row per mac through a unique constraint. The
 * four history tables hold many rows per mac, each keyed by its own unique id column, and every
 * table keeps its payload in a data column.
 */
package app.charger.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库帮助类
 */
public class ChargerDbHelper extends SQLiteOpenHelper {

    /**
     * The version argument is what triggers onUpgrade. Raising it needs a new case in onUpgrade
     * and the same change in onCreate, because a fresh install runs only onCreate and never the
     * migrations.
     */
    public ChargerDbHelper(Context context) {
        super(context, "Wifi_Charger.db", null, 5);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        //实时数据表
        StringBuilder realTimeBuilder = new StringBuilder();
        // The unique mac column limits this table to one row per device; a second insert for the
        // same mac hits the constraint.
        realTimeBuilder.append("CREATE TABLE IF NOT EXISTS real_time_table(")
                .append("id integer PRIMARY KEY autoincrement,")
                .append("mac TEXT unique,")
                .append("data TEXT)");
        db.execSQL(realTimeBuilder.toString());
        //充电记录表
        StringBuilder historyBuilder = new StringBuilder();
        // Rows are keyed by chargingId, so HistoryDao.save, which uses replace, overwrites rather
        // than duplicates. timeLong is TEXT with default '0': numeric timestamps written into it
        // are stored as text, and rows inserted without it read back '0'.
        historyBuilder.append("CREATE TABLE IF NOT EXISTS history_table(")
                .append("id integer PRIMARY KEY autoincrement,")
                .append("chargingId TEXT unique,")
                .append("mac TEXT,")
                .append("time TEXT,")
                .append("timeLong TEXT default '0',")
                .append("data TEXT)");
        db.execSQL(historyBuilder.toString());
        //充电器信息表
        StringBuilder chargerInfoBuilder = new StringBuilder();
        // One row per mac; userId and createTime are kept as separate columns beside the data
        // payload.
        chargerInfoBuilder.append("CREATE TABLE IF NOT EXISTS charger_info_table(")
                .append("id integer primary key autoincrement,")
                .append("mac TEXT unique,")
                .append("userId TEXT,")
                .append("createTime TEXT,")
                .append("data TEXT)");
        db.execSQL(chargerInfoBuilder.toString());

        //蓄电池测试历史表
        StringBuilder batteryTestHistoryBuilder = new StringBuilder();
        // Same layout as history_table, keyed by testId.
        batteryTestHistoryBuilder.append("CREATE TABLE IF NOT EXISTS battery_test_history_table(")
                .append("id integer PRIMARY KEY autoincrement,")
                .append("testId TEXT unique,")
                .append("mac TEXT,")
                .append("time TEXT,")
                .append("timeLong TEXT default '0',")
                .append("data TEXT)");
        db.execSQL(batteryTestHistoryBuilder.toString());

        //曲柄测试历史表
        StringBuilder crankTestHistoryBuilder = new StringBuilder();
        // Layout read and written by CrankTestHistoryDao; crankId is the unique key that its save
        // replaces on.
        crankTestHistoryBuilder.append("CREATE TABLE IF NOT EXISTS crank_history_table(")
                .append("id integer PRIMARY KEY autoincrement,")
                .append("crankId TEXT unique,")
                .append("mac TEXT,")
                .append("time TEXT,")
                .append("timeLong TEXT default '0',")
                .append("data TEXT)");
        db.execSQL(crankTestHistoryBuilder.toString());

        //充电检测历史表
        StringBuilder chargingHistoryBuilder = new StringBuilder();
        // Same layout again, keyed by a unique testId.
        chargingHistoryBuilder.append("CREATE TABLE IF NOT EXISTS charging_history_table(")
                .append("id integer PRIMARY KEY autoincrement,")
                .append("testId TEXT unique,")
                .append("mac TEXT,")
                .append("time TEXT,")
                .append("timeLong TEXT default '0',")
                .append("data TEXT)");
        db.execSQL(chargingHistoryBuilder.toString());

        //最后一次充电器数据表
        StringBuilder lastBuilder = new StringBuilder();
        // One row per mac, with only the data payload.
        lastBuilder.append("CREATE TABLE IF NOT EXISTS last_charger_table(")
                .append("id integer PRIMARY KEY autoincrement,")
                .append("mac TEXT unique,")
                .append("data TEXT)");
        db.execSQL(lastBuilder.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each pass i migrates version i to i+1, so the loop applies every step between the two
        // versions in order. For example, old version 2 and new version 5 run cases 2, 3 and 4; a
        // version with no case, such as 0, is passed over.
        for (int i = oldVersion; i < newVersion; i++) {
            switch (i){
                case 1:
                    //充电记录表
                    StringBuilder updateHistoryTable = new StringBuilder();
                    // ALTER TABLE ADD COLUMN gives every existing row the default '0', which
                    // matches the column onCreate defines for new installs.
                    updateHistoryTable.append("ALTER TABLE history_table ADD COLUMN timeLong text default '0'");
                    db.execSQL(updateHistoryTable.toString());
                    break;
                case 2:
                    //蓄电池测试历史表
                    StringBuilder batteryTestHistoryBuilder = new StringBuilder();
                    // IF NOT EXISTS makes this step harmless if the table is already there. The
                    // column list must stay identical to onCreate's, so that migrated and fresh
                    // installs end up with one schema.
                    batteryTestHistoryBuilder.append("CREATE TABLE IF NOT EXISTS battery_test_history_table(")
                            .append("id integer PRIMARY KEY autoincrement,")
                            .append("testId TEXT unique,")
                            .append("mac TEXT,")
                            .append("time TEXT,")
                            .append("timeLong TEXT default '0',")
                            .append("data TEXT)");
                    db.execSQL(batteryTestHistoryBuilder.toString());

                    //曲柄测试历史表
                    StringBuilder crankTestHistoryBuilder = new StringBuilder();
                    crankTestHistoryBuilder.append("CREATE TABLE IF NOT EXISTS crank_history_table(")
                            .append("id integer PRIMARY KEY autoincrement,")
                            .append("crankId TEXT unique,")
                            .append("mac TEXT,")
                            .append("time TEXT,")
                            .append("timeLong TEXT default '0',")
                            .append("data TEXT)");
                    db.execSQL(crankTestHistoryBuilder.toString());

                    //充电检测历史表
                    StringBuilder chargingHistoryBuilder = new StringBuilder();
                    chargingHistoryBuilder.append("CREATE TABLE IF NOT EXISTS charging_history_table(")
                            .append("id integer PRIMARY KEY autoincrement,")
                            .append("testId TEXT unique,")
                            .append("mac TEXT,")
                            .append("time TEXT,")
                            .append("timeLong TEXT default '0',")
                            .append("data TEXT)");
                    db.execSQL(chargingHistoryBuilder.toString());
                    break;
                case 3:
                    //充电器信息表
                    StringBuilder chargerInfoBuilder = new StringBuilder();
                    // Existing charger_info_table rows receive createTime '0' through the default.
                    chargerInfoBuilder.append("ALTER TABLE charger_info_table ADD COLUMN createTime")
                            .append(" text default '0'");
                    db.execSQL(chargerInfoBuilder.toString());
                    break;
                case 4:
                    //最后一次充电器数据表
                    StringBuilder lastBuilder = new StringBuilder();
                    // Identical to the last table onCreate builds, so installs upgraded through
                    // version 4 and new installs match.
                    lastBuilder.append("CREATE TABLE IF NOT EXISTS last_charger_table(")
                            .append("id integer PRIMARY KEY autoincrement,")
                            .append("mac TEXT unique,")
                            .append("data TEXT)");
                    db.execSQL(lastBuilder.toString());
                    break;
            }
        }
    }

}
