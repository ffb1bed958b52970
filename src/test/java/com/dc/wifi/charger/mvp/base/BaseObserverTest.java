/*
 * Calls BaseObserver's callbacks directly, without any network request, and records what it does
 * to a BaseView. The view is a dynamic proxy that appends the name of each method invoked on it to
 * calls. The anonymous observer adds "onResponseSuccess" to the same list, so the assertions check
 * the exact order of all these calls. Toasts are read after idling the main looper. tearDown
 * clears the settings, the database and the event bus through TestSupport.stop.
 */
package com.dc.wifi.charger.mvp.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.net.ConnectivityManager;

import com.dc.wifi.charger.R;
import com.dc.wifi.charger.TestSupport;
import com.dc.wifi.charger.app.MyApp;
import com.dc.wifi.charger.mvp.main.MainModel;
import com.dc.wifi.charger.mvp.model.HttpResponse;
import com.dc.wifi.charger.mvp.model.UserInfo;
import com.dc.wifi.charger.mvp.view.login.activity.DialogActivity;
import com.google.gson.Gson;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * How every request's observer answers failures: which toast, which view state, and what a 401
 * or a missing network does.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseObserverTest {

    private final List<String> calls = new ArrayList<>();
    /**
     * Every BaseView method lands here: its name is recorded and null is returned.
     */
    private final BaseView view = (BaseView) Proxy.newProxyInstance(BaseView.class.getClassLoader(),
            new Class<?>[]{BaseView.class}, (proxy, method, args) -> {
                calls.add(method.getName());
                return null;
            });

    @After
    public void tearDown() {
        TestSupport.stop(null);
    }

    private BaseObserver<String> observer(BaseView baseView) {
        return new BaseObserver<String>(baseView) {
            @Override
            public void onResponseSuccess(HttpResponse<String> httpResponse) {
                calls.add("onResponseSuccess");
            }
        };
    }

    private static String toast() {
        // The toast is posted through the main looper, so the looper is idled before its text is
        // read.
        ShadowLooper.shadowMainLooper().idle();
        return TestSupport.toastText();
    }

    @Test
    public void errorsShowErrorAndTheirToastOnlyWithAView() {
        // Each row pairs an error with its message: a timeout gives connect_timeout,
        // NetworkErrorException gives net_error_try, and any other IOException gives system_error.
        Object[][] cases = {{new SocketTimeoutException(), R.string.connect_timeout},
                {new NetworkErrorException(), R.string.net_error_try}, {new IOException("x"), R.string.system_error}};
        for (Object[] c : cases) {
            calls.clear();
            observer(view).onError((Throwable) c[0]);
            // Each case expects showLoading and then showError on the view.
            assertEquals(Arrays.asList("showLoading", "showError"), calls);
            assertEquals(MyApp.getApp().getString((Integer) c[1]), toast());
        }
        // The reset clears the last toast from the loop, so the null check below sees only what
        // the view-less observer shows.
        ShadowToast.reset();
        // Without a view the observer shows no toast for the same timeout.
        observer(null).onError(new SocketTimeoutException());
        assertNull(toast());
    }

    @Test
    public void failingCodeHandsOverResponseThenErrorsAnd401ClearsUser() {
        // A signed-in user is set first, so the 401 clearing it can be observed.
        MainModel.getInstance().setUserInfo(new Gson().fromJson("{\"userId\":\"1001\",\"ssid\":\"s\"}", UserInfo.class));
        @SuppressWarnings("unchecked")
        HttpResponse<String> response = new Gson().fromJson("{\"code\":401,\"msg\":\"Please sign in again\"}", HttpResponse.class);

        // A failing code still counts as a delivered response. The observer shows content and
        // calls onResponseSuccess, then shows the error with the server's message.
        observer(view).onNext(response);

        assertEquals(Arrays.asList("showLoading", "showContent", "onResponseSuccess", "showError"), calls);
        assertEquals("Please sign in again", toast());
        // A 401 clears the stored user and starts DialogActivity.
        assertNull(MainModel.getInstance().getUserInfo());
        assertEquals(DialogActivity.class.getName(),
                shadowOf(MyApp.getApp()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noNetworkAtSubscribeDisposesAndTakesTheErrorPath() {
        ConnectivityManager cm = (ConnectivityManager) MyApp.getApp().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network stands for being offline when the subscription starts.
        shadowOf(cm).setActiveNetworkInfo(null);
        Disposable d = Disposables.empty();

        observer(view).onSubscribe(d);

        // The subscription is disposed at once, so no request goes on.
        assertTrue(d.isDisposed());
        // The no-network state comes after the generic error, along with the net_error_try toast.
        assertEquals(Arrays.asList("showLoading", "showError", "showNoNetwork"), calls);
        assertEquals(MyApp.getApp().getString(R.string.net_error_try), toast());
    }
}
