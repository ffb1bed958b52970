/*
 * Runs the first steps of the app through its screens against a stub server started in setUp and
 * stopped in tearDown. It covers signing in with a mailed code, the refusal of a wrong code,
 * skipping login when a user is already stored, and an expired session. Each check follows the
 * intent the app started, taken from the application's shadow, and opens the next screen from it.
 */
package com.dc.wifi.charger.mvp.view.login;

import static com.dc.wifi.charger.TestSupport.EMAIL;
import static com.dc.wifi.charger.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.dc.wifi.charger.R;
import com.dc.wifi.charger.TestSupport;
import com.dc.wifi.charger.app.MyApp;
import com.dc.wifi.charger.mvp.db.ChargerInfoDao;
import com.dc.wifi.charger.mvp.main.MainModel;
import com.dc.wifi.charger.mvp.main.activity.MainActivity;
import com.dc.wifi.charger.mvp.model.UserInfo;
import com.dc.wifi.charger.mvp.view.login.activity.DialogActivity;
import com.dc.wifi.charger.mvp.view.login.activity.LoginActivity;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StubServer;

/**
 * The first jobs, run as a user would: email sign-in, the charger list, a stored user, and an
 * expired session.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stop(server);
    }

    /**
     * Types the address, asks for a code, and waits until the stub server has recorded one for it.
     */
    private LoginActivity sendCode() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.email)).setText(EMAIL);
        login.findViewById(R.id.send_code).performClick();
        waitFor(() -> server.lastCode(EMAIL) != null);
        return login;
    }

    /**
     * Taken from the application's shadow, so it sees the screens that any activity started.
     */
    private Intent nextStarted() {
        return shadowOf(MyApp.getApp()).getNextStartedActivity();
    }

    @Test
    public void signInWithMailedCodeOpensMainWithBothChargers() {
        LoginActivity login = sendCode();
        ((EditText) login.findViewById(R.id.code)).setText(server.lastCode(EMAIL));
        login.findViewById(R.id.login).performClick();
        // A finished login screen means the sign-in completed.
        waitFor(login::isFinishing);

        assertNotNull(MainModel.getInstance().getUserInfo());
        Intent next = nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // The main screen is built from the intent the login started, not opened fresh.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ListView list = main.findViewById(R.id.charger_list);
        // Waits until both the list and the local charger table hold the two chargers from the
        // server.
        waitFor(() -> list.getAdapter().getCount() == 2 && ChargerInfoDao.getInstance().getChargerInfoList().size() == 2);
        String shown = (String) list.getAdapter().getItem(0) + list.getAdapter().getItem(1);
        assertTrue(shown.contains("84:F7:03:13:A2:F4"));
        assertTrue(shown.contains("84:F7:03:0B:5C:19"));
    }

    @Test
    public void wrongCodeShowsServerMessageAndStays() {
        LoginActivity login = sendCode();
        ((EditText) login.findViewById(R.id.code)).setText("000000".equals(server.lastCode(EMAIL)) ? "111111" : "000000");
        login.findViewById(R.id.login).performClick();
        waitFor(() -> TestSupport.toastText() != null);

        assertEquals("Wrong verification code", TestSupport.toastText());
        assertTrue(!login.isFinishing());
        // No user may be stored after a refused code.
        assertNull(MainModel.getInstance().getUserInfo());
    }

    @Test
    public void storedUserGoesStraightToMain() {
        UserInfo user = new Gson().fromJson("{\"userId\":\"1001\",\"ssid\":\"s\",\"email\":\"" + EMAIL + "\"}", UserInfo.class);
        MainModel.getInstance().setUserInfo(user);

        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // With a user already stored, the login screen finishes during setup and starts the main
        // screen.
        assertTrue(login.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void expiredSessionClearsUserAndPromptsLogin() {
        // The stub server does not know the ssid unknown, so the main screen's requests fail as
        // from an expired session.
        UserInfo user = new Gson().fromJson("{\"userId\":\"1001\",\"ssid\":\"unknown\",\"email\":\"" + EMAIL + "\"}", UserInfo.class);
        MainModel.getInstance().setUserInfo(user);

        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // The main screen must clear the stored user before it asks the user to sign in again.
        waitFor(() -> MainModel.getInstance().getUserInfo() == null);
        Intent prompt = nextStarted();
        assertEquals(DialogActivity.class.getName(), prompt.getComponent().getClassName());

        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, prompt).setup().get();
        // Tapping sure on the prompt must lead to the login screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
