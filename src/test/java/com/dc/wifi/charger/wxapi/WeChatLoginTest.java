/*
 * Runs the WeChat sign-in path from LoginActivity's button through WXEntryActivity to
 * MainActivity, against a StubServer started fresh for each test. tapWeChat makes the SDK see a
 * correctly signed WeChat package and checks that the tap started an activity in that package.
 * answer then builds a SendAuth.Resp and sends it through MMessageActV2, takes the resulting
 * intent off the app's started-activity queue, and runs WXEntryActivity with it. Each
 * nextStarted() call removes one intent from that queue, so the tests read started activities
 * strictly in order.
 */
package com.dc.wifi.charger.wxapi;

import static com.dc.wifi.charger.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.dc.wifi.charger.R;
import com.dc.wifi.charger.TestSupport;
import com.dc.wifi.charger.app.MyApp;
import com.dc.wifi.charger.mvp.main.MainModel;
import com.dc.wifi.charger.mvp.main.activity.MainActivity;
import com.dc.wifi.charger.mvp.view.login.activity.LoginActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

/**
 * Sign-in with WeChat. WeChat can't run here: the tests mark its package installed and send its
 * answer the way WeChat does, through the SDK's message channel from a context named
 * com.tencent.mm, so WXEntryActivity's handleIntent checks token and checksum as on a phone.
 */
@RunWith(RobolectricTestRunner.class)
public class WeChatLoginTest {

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
     * Robolectric's getNextStartedActivity removes and returns the oldest intent started from the
     * app context, or null when none is queued.
     */
    private Intent nextStarted() {
        return shadowOf(MyApp.getApp()).getNextStartedActivity();
    }

    /**
     * Taps WeChat with WeChat installed; returns the login screen after the SDK's request left.
     * The SDK checks the installed package's signing certificate against WeChat's, which it holds.
     */
    private LoginActivity tapWeChat() throws Exception {
        // The SDK keeps the expected signature in this private static field; reading it by
        // reflection lets the installed package carry exactly that signature.
        Field cert = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        cert.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[] {new Signature((String) cert.get(null))};
        shadowOf(MyApp.getApp().getPackageManager()).installPackage(weChat);
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.wechat_login).performClick();
        // Besides checking the target, this takes the request's intent off the queue, so the next
        // nextStarted() sees what follows it.
        assertEquals("com.tencent.mm", nextStarted().getComponent().getPackageName());
        return login;
    }

    /** WeChat's answer to the authorization request, delivered to WXEntryActivity. */
    private void answer(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.state = "wechat_auth_charger";
        MMessageActV2.Args args = new MMessageActV2.Args();
        // The response is addressed to this app's package, which is where WXEntryActivity lives.
        args.targetPkgName = MyApp.getApp().getPackageName();
        args.content = "weixin://sendresp";
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        args.bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        // Only the package name is overridden; startActivity still goes to the app context, so the
        // intent lands in Robolectric's queue where nextStarted() finds it.
        MMessageActV2.send(new ContextWrapper(MyApp.getApp()) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        }, args);
        Intent delivered = nextStarted();
        assertEquals(WXEntryActivity.class.getName(), delivered.getComponent().getClassName());
        // setup() runs WXEntryActivity through create, start and resume with the delivered intent,
        // and it must have finished itself by the end.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, delivered).setup().get().isFinishing());
    }

    @Test
    public void weChatMissingShowsInstallTip() {
        // No package is installed here, so the SDK finds no WeChat.
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.wechat_login).performClick();
        assertEquals(login.getString(R.string.install_wechat_tips), TestSupport.toastText());
        // The missing-WeChat case must start no activity at all, only show the toast.
        assertNull(nextStarted());
    }

    @Test
    public void authorizedAnswerSignsInAndOpensMain() throws Exception {
        LoginActivity login = tapWeChat();
        answer(BaseResp.ErrCode.ERR_OK, "wx-code-1");
        // Sign-in goes on after WXEntryActivity has finished, so the login screen closes later.
        waitFor(login::isFinishing);

        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The server must hold the session whose sid MainModel now keeps.
        assertTrue(server.state().hasSession(MainModel.getInstance().getSid()));
    }

    @Test
    public void deniedAnswerStaysOnLogin() throws Exception {
        LoginActivity login = tapWeChat();
        answer(BaseResp.ErrCode.ERR_AUTH_DENIED, null);
        waitFor(() -> true);

        // A denied answer must neither close the login screen nor leave user info behind.
        assertFalse(login.isFinishing());
        assertNull(MainModel.getInstance().getUserInfo());
    }
}
