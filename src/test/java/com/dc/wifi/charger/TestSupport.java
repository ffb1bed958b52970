package com.dc.wifi.charger;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.SPUtils;
import com.dc.wifi.charger.app.MyApp;
import com.dc.wifi.charger.mvp.db.DbManager;
import com.dc.wifi.charger.mvp.view.login.activity.LoginActivity;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import stubs.server.StubServer;

/**
 * Shared by the tests: the stand-in cloud on the port setting.properties names, and a wait that
 * runs the main looper until the app has handled the server's answer.
 */
public final class TestSupport {

    /**
     * Must match the port setting.properties names, or the app's requests miss the server.
     */
    public static final int PORT = 18080;
    public static final String DATA = "stubs/server/data/demo.json";
    public static final String EMAIL = "demo@example.com";

    private TestSupport() {
    }

    public static StubServer startServer() throws Exception {
        StubServer server = new StubServer(PORT, DATA);
        server.start();
        return server;
    }

    /**
     * Clears the process-wide settings, database and event subscribers (screens a test left
     * undestroyed) so the next test starts afresh.
     */
    public static void stop(StubServer server) {
        if (server != null) {
            server.stop();
        }
        try {
            // Clearing EventBus's default instance makes the next getDefault() build a new bus
            // without the old subscribers.
            Field defaultInstance = EventBus.class.getDeclaredField("defaultInstance");
            defaultInstance.setAccessible(true);
            defaultInstance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Empties the shared preferences, including the signed-in user, for the next test.
        SPUtils.getInstance().clear(true);
        // DbManager counts opens; open before closing so a test that never used the database
        // does not leave the count below zero for the next test class.
        DbManager.getInstance().getDb();
        DbManager.getInstance().closeDb();
    }

    /** Signs in with the mailed code as a user does; returns the screen the login started. */
    public static Intent signIn(StubServer server) {
        return signIn(server, EMAIL);
    }

    public static Intent signIn(StubServer server, String email) {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.email)).setText(email);
        login.findViewById(R.id.send_code).performClick();
        // The code is only known once the server has recorded it for this address.
        waitFor(() -> server.lastCode(email) != null);
        ((EditText) login.findViewById(R.id.code)).setText(server.lastCode(email));
        login.findViewById(R.id.login).performClick();
        // The login screen finishes only after sign-in succeeds; the activity it then started is
        // the one returned.
        waitFor(login::isFinishing);
        return shadowOf(MyApp.getApp()).getNextStartedActivity();
    }

    public static void waitFor(BooleanSupplier condition) {
        // Gives up after 20 seconds.
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            // Runs the tasks posted to the main looper, which is where answers from network
            // threads are handled.
            ShadowLooper.shadowMainLooper().idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // The short sleep lets background threads make progress between looper runs.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag; the loop still runs until the deadline.
                Thread.currentThread().interrupt();
            }
        }
        fail("condition not met in time");
    }

    /** The text of the last toast; utilcode shows it in a view of its own. */
    public static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        // A toast without its own view is recorded by Robolectric as plain text.
        if (toast.getView() == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        // A toast with its own view keeps its text in the android.R.id.message view.
        TextView message = toast.getView().findViewById(android.R.id.message);
        return message.getText().toString();
    }

    public static String text(TextView view) {
        return view.getText().toString();
    }

    /** ButterKnife lets one click through per main-loop turn. */
    public static void click(View view) {
        view.performClick();
        // Running the looper after each click lets the next click through.
        ShadowLooper.idleMainLooper();
    }
}
