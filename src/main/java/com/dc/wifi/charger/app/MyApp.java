package com.dc.wifi.charger.app;

import android.app.Application;
import android.content.Context;

import com.blankj.utilcode.util.Utils;

/**
 * The application: sets up utilcode and the bundled settings before any screen or request runs.
 */
public class MyApp extends Application {

    /**
     * Null until onCreate runs, so the static getters return null before that.
     */
    private static MyApp app;

    public static MyApp getApp() {
        return app;
    }

    public static MyApp getInstance() {
        return app;
    }

    public static Context getAppContext() {
        return app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the setup calls below, so code they run can already use the static getters.
        app = this;
        Utils.init(this);
        MyProperties.getInstance().init(this);
    }
}
