package com.dc.wifi.charger.mvp.view.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dc.wifi.charger.R;
import com.dc.wifi.charger.TestSupport;
import com.dc.wifi.charger.app.MyApp;
import com.dc.wifi.charger.mvp.db.DbManager;
import com.dc.wifi.charger.mvp.main.MainModel;
import com.dc.wifi.charger.mvp.main.activity.MainActivity;
import com.dc.wifi.charger.mvp.model.UserInfo;
import com.dc.wifi.charger.mvp.view.me.activity.ChargerListActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import stubs.server.StubServer;

/**
 * The device screens as a user reaches them (stored user, main screen, Me page, charger list),
 * with the screens a test opened destroyed afterwards so their event subscriptions end with it.
 */
public class DeviceScreens {

    /**
     * Every local table holding per-charger rows. rows() filters each by a mac column, so every
     * name here must have one.
     */
    public static final String[] TABLES = {"charger_info_table", "real_time_table", "last_charger_table",
            "history_table", "battery_test_history_table", "crank_history_table", "charging_history_table"};

    public final StubServer server;
    /**
     * Kept in opening order; close() ends them in reverse.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * Set by signedIn. cloud() looks up chargers under it, so it must be called after sign-in.
     */
    private String ssid;

    public DeviceScreens() throws Exception {
        server = TestSupport.startServer();
    }

    /** Signs the address in on the stand-in cloud, stores the user and opens the main screen. */
    public MainActivity signedIn(String email) {
        JsonObject user = server.state().login(email, server.state().mailCode(email));
        ssid = user.get("ssid").getAsString();
        MainModel.getInstance().setUserInfo(new Gson().fromJson(user, UserInfo.class));
        return open(MainActivity.class, new Intent(MyApp.getApp(), MainActivity.class));
    }

    public <T extends Activity> T open(Class<T> type, Intent intent) {
        // The controller is kept so close() can take the screen through pause, stop and destroy.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Checks that the next screen the app started is of that type; returns its intent. */
    public static Intent started(Class<? extends Activity> type) {
        Intent intent = shadowOf(MyApp.getApp()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The next screen the app started, opened from its intent. */
    public <T extends Activity> T next(Class<T> type) {
        return open(type, started(type));
    }

    /** Shows the Me page (the last tab) and returns its charger count. */
    public TextView me(MainActivity main) {
        LinearLayout tabs = main.findViewById(R.id.tabs);
        // The Me page is the last tab.
        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        return main.findViewById(R.id.charger_count);
    }

    /** Shows the charger page (the first tab) and returns its charger name. */
    public static TextView chargerPage(MainActivity main) {
        ((LinearLayout) main.findViewById(R.id.tabs)).getChildAt(0).performClick();
        return main.findViewById(R.id.battery_name);
    }

    public ChargerListActivity chargerList(MainActivity main) {
        me(main);
        main.findViewById(R.id.my_chargers).performClick();
        return next(ChargerListActivity.class);
    }

    /** The server's copy of the signed-in user's charger, or null. */
    public JsonObject cloud(String mac) {
        return server.state().charger(ssid, mac);
    }

    public String ssid() {
        return ssid;
    }

    /**
     * Each item is followed by a newline. Callers search the result with contains().
     */
    public static String shown(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            sb.append(list.getItemAtPosition(i)).append('\n');
        }
        return sb.toString();
    }

    /** Rows of a local table, all of them or those of one mac. */
    public static int rows(String table, String mac) {
        // Table names come from TABLES, and the mac is bound as an argument. A null mac counts
        // every row.
        String sql = "select count(*) from " + table + (mac == null ? "" : " where mac=?");
        try (Cursor c = DbManager.getInstance().getDb().rawQuery(sql, mac == null ? null : new String[]{mac})) {
            // count(*) always yields exactly one row.
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    public void close() {
        // Later screens are ended before the ones that opened them, and the server stops only
        // after every screen is destroyed.
        for (int i = opened.size() - 1; i >= 0; i--) {
            opened.get(i).pause().stop().destroy();
        }
        TestSupport.stop(server);
    }
}
