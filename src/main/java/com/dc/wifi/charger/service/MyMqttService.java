package com.dc.wifi.charger.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dc.wifi.charger.mvp.model.StatusBean;

import java.util.HashMap;

/**
 * Link to the user's chargers; hashMap holds each charger's online state by mac.
 */
public class MyMqttService extends Service {

    public static HashMap<String, StatusBean> hashMap = new HashMap<>();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
