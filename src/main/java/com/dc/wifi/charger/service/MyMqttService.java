package com.dc.wifi.charger.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.dc.wifi.charger.app.MyProperties;
import com.dc.wifi.charger.mvp.db.ChargerInfoDao;
import com.dc.wifi.charger.mvp.db.RealDao;
import com.dc.wifi.charger.mvp.main.MainModel;
import com.dc.wifi.charger.mvp.model.ChargerInfo;
import com.dc.wifi.charger.mvp.model.MsgEvent;
import com.dc.wifi.charger.mvp.model.RealDataNet;
import com.dc.wifi.charger.mvp.model.SendChargerBean;
import com.dc.wifi.charger.mvp.model.StatusBean;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Link to the user's chargers over MQTT (broker "mqttHost" of setting.properties). A charger is
 * addressed by its mac in lower case without colons, as SendChargerBean carries it, and publishes
 * charger/&lt;mac&gt;/status {"online":true|false} (retained; offline is also its Last Will),
 * charger/&lt;mac&gt;/data {"status":..,"realData":{..}} and charger/&lt;mac&gt;/fault {"code":..};
 * commands go to charger/&lt;mac&gt;/cmd as SendChargerBean JSON.
 * hashMap holds each charger's online state by mac (ChargerInfo form); it is replaced, never
 * changed, so readers on other threads see a whole map.
 */
public class MyMqttService extends Service implements MqttCallbackExtended {

    /**
     * Copy-on-write: writers build a new map and swap the reference; nothing puts into the shared
     * map itself.
     */
    public static HashMap<String, StatusBean> hashMap = new HashMap<>();

    private static final String TOPIC = "charger/";
    /**
     * Delay between tries of a first connection that failed.
     */
    private static final long RETRY_MS = 5000;

    /* topic mac -> ChargerInfo mac of the chargers followed */
    private final Map<String, String> followed = new ConcurrentHashMap<>();
    /**
     * Retries run on the main looper; onDestroy removes any still pending.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();
    private MqttAsyncClient client;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
        try {
            // Client id is new on each create. MemoryPersistence keeps in-flight QoS 1 messages
            // only as long as the process.
            client = new MqttAsyncClient(MyProperties.getInstance().getMqttHost(), MqttAsyncClient.generateClientId(), new MemoryPersistence());
            client.setCallback(this);
            connect();
        } catch (MqttException e) {
            LogUtils.e("MyMqttService: " + e.getMessage());
        }
    }

    /**
     * Paho reconnects by itself only after a first connection, so a failed first try is repeated.
     */
    private void connect() {
        MqttConnectOptions options = new MqttConnectOptions();
        // Automatic reconnect applies only after a connection once succeeded, hence the retry in
        // onFailure.
        options.setAutomaticReconnect(true);
        // A clean session loses all subscriptions on each reconnect; connectComplete subscribes
        // again with follow(true).
        options.setCleanSession(true);
        try {
            client.connect(options, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    LogUtils.e("MyMqttService connect: " + exception);
                    // Retries every 5 s until a connect succeeds or the service is destroyed.
                    handler.postDelayed(MyMqttService.this::connect, RETRY_MS);
                }
            });
        } catch (MqttException e) {
            LogUtils.e("MyMqttService connect: " + e.getMessage());
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        handler.removeCallbacksAndMessages(null);
        // Reset so no online state outlives the link.
        hashMap = new HashMap<>();
        try {
            // No quiesce time, up to 1 s to disconnect. RuntimeException is caught because client
            // stays null when its constructor threw.
            client.disconnectForcibly(0, 1000);
            client.close(true);
        } catch (MqttException | RuntimeException e) {
            LogUtils.e("MyMqttService close: " + e.getMessage());
        }
        super.onDestroy();
    }

    /**
     * Subscribes to the chargers stored for the user that are not yet followed (all of them again
     * after a new connection, which lost the subscriptions) and drops those no longer stored.
     */
    private synchronized void follow(boolean all) {
        if (client == null || !client.isConnected()) {
            return;
        }
        Map<String, String> wanted = new HashMap<>();
        for (ChargerInfo chargerInfo : ChargerInfoDao.getInstance().getChargerInfoList()) {
            wanted.put(topicMac(chargerInfo.getMac()), chargerInfo.getMac());
        }
        // followed is a ConcurrentHashMap, so unfollow may remove from it during this loop without
        // ConcurrentModificationException.
        for (String mac : followed.values()) {
            if (!wanted.containsValue(mac)) {
                unfollow(mac);
            }
        }
        for (Map.Entry<String, String> entry : wanted.entrySet()) {
            if (all || !followed.containsKey(entry.getKey())) {
                followed.put(entry.getKey(), entry.getValue());
                try {
                    // The wildcard also matches cmd, our own publishes, which messageArrived
                    // ignores.
                    client.subscribe(TOPIC + entry.getKey() + "/+", 1);
                } catch (MqttException e) {
                    LogUtils.e("MyMqttService subscribe: " + e.getMessage());
                }
            }
        }
    }

    private synchronized void unfollow(String mac) {
        // mac is in stored form. Null, or a charger not followed, changes nothing.
        if (mac == null || followed.remove(topicMac(mac)) == null) {
            return;
        }
        HashMap<String, StatusBean> map = new HashMap<>(hashMap);
        map.remove(mac);
        hashMap = map;
        try {
            client.unsubscribe(TOPIC + topicMac(mac) + "/+");
        } catch (MqttException e) {
            LogUtils.e("MyMqttService unsubscribe: " + e.getMessage());
        }
    }

    private static String topicMac(String mac) {
        // "AA:BB:CC:DD:EE:FF" -> "aabbccddeeff".
        return mac.toLowerCase().replaceAll(":", "");
    }

    /**
     * 4 and 20 send a command; 7 (the device list changed) and 8 (a device removed) change what
     * is followed.
     */
    @Subscribe
    public void onMsgEvent(MsgEvent event) {
        switch (event.type) {
            case 4:
            case 20:
                // Data must be a SendChargerBean whose mac is already in topic form; it goes into
                // the topic as is.
                SendChargerBean bean = (SendChargerBean) event.data;
                try {
                    // QoS 1, not retained, so a charger offline at the time doesn't get it later
                    // from the broker.
                    client.publish(TOPIC + bean.getMac() + "/cmd", gson.toJson(bean).getBytes(StandardCharsets.UTF_8), 1, false);
                } catch (MqttException e) {
                    LogUtils.e("MyMqttService send " + bean.getCmd() + ": " + e.getMessage());
                }
                break;
            case 7:
                follow(false);
                break;
            case 8:
                unfollow((String) event.data);
                break;
        }
    }

    @Override
    public void connectComplete(boolean reconnect, String serverURI) {
        follow(true);
    }

    /**
     * Without the link nothing is known of the chargers: they are shown offline until it is back.
     */
    @Override
    public void connectionLost(Throwable cause) {
        // Built from followed, so only chargers still followed are listed, all offline.
        HashMap<String, StatusBean> map = new HashMap<>();
        for (String mac : followed.values()) {
            map.put(mac, new StatusBean(false));
        }
        hashMap = map;
        // Posted from Paho's callback thread.
        EventBus.getDefault().post(new MsgEvent<>(2, map));
    }

    /**
     * status: the online map (event 2); data: stored with RealDao, and event 3 for the charger of
     * the home page ("last_mac"); fault: event 18 with the mac. Messages of chargers not followed
     * and payloads that don't parse are dropped (an exception here would close the connection).
     */
    @Override
    public void messageArrived(String topic, MqttMessage message) {
        String[] parts = topic.split("/");
        // Only "charger/<mac>/<kind>" splits into 3, e.g. "charger/aabbccddeeff/status". Anything
        // else, or an unknown mac, gives null.
        String mac = parts.length == 3 ? followed.get(parts[1]) : null;
        if (mac == null) {
            return;
        }
        try {
            JsonObject json = JsonParser.parseString(new String(message.getPayload(), StandardCharsets.UTF_8)).getAsJsonObject();
            switch (parts[2]) {
                case "status":
                    HashMap<String, StatusBean> map = new HashMap<>(hashMap);
                    // A missing "online" throws and is dropped by the catch below.
                    map.put(mac, new StatusBean(json.get("online").getAsBoolean()));
                    hashMap = map;
                    EventBus.getDefault().post(new MsgEvent<>(2, map));
                    break;
                case "data":
                    // The stored-form mac is added so the saved row and the event carry it.
                    json.addProperty("mac", mac);
                    RealDataNet realDataNet = gson.fromJson(json, RealDataNet.class);
                    if (realDataNet.getRealData() == null) {
                        // Thrown so the catch drops data without realData.
                        throw new IllegalArgumentException("no realData");
                    }
                    RealDao.getInstance().replace(realDataNet);
                    if (mac.equals(SPUtils.getInstance().getString("last_mac"))) {
                        MainModel.getInstance().setRealDataNet(realDataNet);
                        EventBus.getDefault().post(new MsgEvent<>(3, realDataNet));
                    }
                    break;
                case "fault":
                    EventBus.getDefault().post(new MsgEvent<>(18, json.get("code").getAsInt(), mac));
                    break;
            }
        } catch (RuntimeException e) {
            LogUtils.e("MyMqttService drops " + topic + ": " + e);
        }
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }
}
