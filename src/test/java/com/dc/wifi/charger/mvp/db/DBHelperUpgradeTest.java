/*
 * Builds a database file as it stood at each older schema version, opens it through DBHelper, and
 * compares the result with what a fresh install creates. The fresh schema is read first and its
 * file is deleted. Then each of versions 1 to 4 is created, upgraded and checked for its version
 * number, its table-to-columns map and the rows seeded into it. Each file is deleted after its
 * check, so every round starts from nothing.
 */
package com.dc.wifi.charger.mvp.db;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dc.wifi.charger.app.MyApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * A database left by each older version (1 to 4) opens as version 5: every table and column of a
 * fresh install is there and the old rows are kept.
 */
@RunWith(RobolectricTestRunner.class)
public class DBHelperUpgradeTest {

    /**
     * Both DBHelper and createOld open this name, so deleteDatabase(NAME) clears the file between
     * rounds.
     */
    private static final String NAME = "Wifi_Charger.db";

    /** Table name to its column names, as SQLite reports them. */
    private static Map<String, Set<String>> schema(SQLiteDatabase db) {
        Map<String, Set<String>> tables = new TreeMap<>();
        // In LIKE, "_" matches any single character, so this selects the names ending in "table"
        // with at least one character before, such as history_table.
        try (Cursor t = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name LIKE ?", new String[]{"%_table"})) {
            while (t.moveToNext()) {
                Set<String> columns = new TreeSet<>();
                try (Cursor c = db.rawQuery("PRAGMA table_info(" + t.getString(0) + ")", null)) {
                    while (c.moveToNext()) {
                        columns.add(c.getString(1));
                    }
                }
                // A TreeMap of TreeSets makes the comparison ignore the order in which tables and
                // columns were created.
                tables.put(t.getString(0), columns);
            }
        }
        return tables;
    }

    private static String one(SQLiteDatabase db, String sql) {
        try (Cursor c = db.rawQuery(sql, null)) {
            // Only the first row's first column is read; the callers' queries return a single row.
            c.moveToFirst();
            return c.getString(0);
        }
    }

    /** The schema as it stood at the given version, before onUpgrade's later cases. */
    private static void createOld(Context context, int version) {
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(NAME), null);
        db.execSQL(DBHelper.RealTimeTable.CREATE_TABLE);
        // Before version 2, history_table had no timeLong column. The check expects timeLong to
        // read 0 after the upgrade, whichever version created the table.
        db.execSQL(version >= 2 ? DBHelper.HistoryTable.CREATE_TABLE
                : "CREATE TABLE history_table(id integer PRIMARY KEY autoincrement,chargingId TEXT unique,mac TEXT,time TEXT,data TEXT)");
        // Before version 4, charger_info_table had no createTime column. Upgraded rows are
        // expected to read 0, while a version-4 row keeps a null createTime.
        db.execSQL(version >= 4 ? DBHelper.ChargerInfoTable.CREATE_TABLE
                : "CREATE TABLE charger_info_table(id integer primary key autoincrement,mac TEXT unique,userId TEXT,data TEXT)");
        // The three test-history tables exist only from version 3.
        if (version >= 3) {
            db.execSQL(DBHelper.BatteryTestHistoryTable.CREATE_TABLE);
            db.execSQL(DBHelper.CrankHistoryTable.CREATE_TABLE);
            db.execSQL(DBHelper.ChargingHistoryTable.CREATE_TABLE);
        }
        // One row goes into each of the two tables whose shape changes, to prove that the upgrade
        // keeps existing rows.
        ContentValues history = new ContentValues();
        history.put("chargingId", "c1");
        history.put("mac", "A");
        db.insert("history_table", null, history);
        ContentValues charger = new ContentValues();
        charger.put("mac", "A");
        db.insert("charger_info_table", null, charger);
        // setVersion writes the version that the helper compares with its own, 5, to choose the
        // upgrade path.
        db.setVersion(version);
        db.close();
    }

    @Test
    public void everyOldVersionUpgradesToTheFreshSchemaKeepingRows() {
        Context context = MyApp.getApp();
        SQLiteDatabase fresh = new DBHelper(context).getWritableDatabase();
        Map<String, Set<String>> expected = schema(fresh);
        fresh.close();
        context.deleteDatabase(NAME);
        // A fresh install creates seven tables whose names match the pattern.
        assertEquals(7, expected.size());

        for (int version = 1; version <= 4; version++) {
            createOld(context, version);
            SQLiteDatabase db = new DBHelper(context).getWritableDatabase();
            String at = "from version " + version;
            // A file that opens at any version other than 5 would show that the upgrade did not
            // run to the end.
            assertEquals(at, 5, db.getVersion());
            assertEquals(at, expected, schema(db));
            assertEquals(at, "c1 A 0", one(db, "SELECT chargingId || ' ' || mac || ' ' || timeLong FROM history_table"));
            // Joining ' ' with a NULL gives NULL, so ifnull yields "A" for a null createTime and
            // "A 0" when the upgrade filled in 0.
            assertEquals(at, version < 4 ? "A 0" : "A", one(db, "SELECT mac || ifnull(' ' || createTime, '') FROM charger_info_table"));
            db.close();
            context.deleteDatabase(NAME);
        }
    }
}
