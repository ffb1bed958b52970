/*
 * Loads key-value settings from the setting.properties asset into one shared Properties object and
 * looks up four keys from it. init must run before any getter, because only init assigns
 * mProperties.
 */
package com.dc.wifi.charger.app;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

public class MyProperties {

    private static MyProperties myProperties;
    private Properties mProperties;

    public static MyProperties getInstance() {
        if (myProperties == null) {
            myProperties = new MyProperties();
        }
        return myProperties;
    }

    private MyProperties() {

    }

    /**
     * A missing or unreadable asset only prints the stack trace, which leaves an empty Properties,
     * so every getter then returns null.
     */
    public void init(Context context) {
        mProperties = new Properties();
        try (InputStream in = context.getAssets().open("setting.properties")) {
            mProperties.load(in);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getHttpHeader() {
        return mProperties.getProperty("getHostProxy");
    }

    public String getHttpHeaderComment() {
        return mProperties.getProperty("getHostProxyV1");
    }

    public String getHttpHeaderOBC(){
        return mProperties.getProperty("getHostProxyOBC");
    }

    public String getMqttHost() {
        return mProperties.getProperty("mqttHost");
    }

}
