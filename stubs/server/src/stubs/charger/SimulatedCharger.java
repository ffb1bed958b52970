/*
 * Stand-in for one Wi-Fi charger, used for runs and tests: an MQTT client (Eclipse Paho) on the
 * stand-in broker that goes online, publishes readings and obeys the app's commands. Not the real
 * device.
 */
package stubs.charger;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;

import stubs.server.CloudState;

/**
 * Topics, with the MAC in lower case without colons (as the app's SendChargerBean carries it):
 * charger/MAC/status {"online":true|false} retained, offline also as the Last Will;
 * charger/MAC/data {"status":S,"realData":{btype,stage,soc,socShow,vol,cur,total,chargecap,setcur}},
 * S 1 standby, 2 charging, 3 abnormal, vol in V, cur in mA, total in s, chargecap in mAh, setcur in A;
 * charger/MAC/fault {"code":N}. It obeys charger/MAC/cmd {"cmd":..,"mac":..,"data":{"mode":M,"current":"A"}}:
 * USRT starts (status 2, stage 1, then advancing), USTP stops (status 1, the charge is filed as a
 * record in the cloud), USET sets the battery type (mode; activated types are the plain ones + 2)
 * and the current, CLOSE clears a fault. Data goes out after each command and on each tick.
 */
public class SimulatedCharger implements MqttCallback {

    private final Gson gson = new Gson();
    private final String brokerUrl;
    private final String mac; // colon form, as the cloud keeps it
    private final String topic;
    private final CloudState cloud;
    private MqttClient client;

    private int status = 1;
    private int btype;
    private String setcur;
    private int stage;
    private int soc = 40;
    private int total;
    private int chargecap;
    private int ticks;
    private long startTimestamp;

    public SimulatedCharger(String brokerUrl, JsonObject device, CloudState cloud) {
        this.brokerUrl = brokerUrl;
        this.mac = device.get("mac").getAsString();
        this.topic = "charger/" + topicMac(mac) + "/";
        this.cloud = cloud;
        this.btype = device.has("btype") && !device.get("btype").isJsonNull() ? device.get("btype").getAsInt() : 1;
        this.setcur = device.has("setCur") && !device.get("setCur").isJsonNull() ? device.get("setCur").getAsString() : "2";
    }

    /** "84:F7:03:13:A2:F4" -> "84f70313a2f4". */
    public static String topicMac(String mac) {
        return mac.replace(":", "").trim().toLowerCase();
    }

    /** Goes online: connects with its Last Will, says so, listens for commands, sends data. */
    public synchronized void start() {
        try {
            client = new MqttClient(brokerUrl, "charger-" + topicMac(mac), new MemoryPersistence());
            client.setCallback(this);
            client.setTimeToWait(5000); // never hang a test on a lost acknowledgement
            MqttConnectOptions options = new MqttConnectOptions();
            options.setCleanSession(true);
            options.setWill(topic + "status", "{\"online\":false}".getBytes(StandardCharsets.UTF_8), 1, true);
            try {
                goOnline(options);
            } catch (MqttException e) {
                // Moquette 0.17 may drop a link whose SUBSCRIBE comes right after its CONNACK
                goOnline(options);
            }
        } catch (MqttException e) {
            throw new IllegalStateException("charger " + mac + " can't go online", e);
        }
    }

    private void goOnline(MqttConnectOptions options) throws MqttException {
        if (!client.isConnected()) {
            client.connect(options);
        }
        client.subscribe(topic + "cmd", 1);
        publish("status", "{\"online\":true}", true);
        publishData();
    }

    /**
     * Goes offline as on a power cut: the link drops and the broker sends the Last Will. Moquette
     * 0.17 doesn't keep a Will as the retained status, so offline is then left retained, as a real
     * broker keeps it, for those who subscribe later.
     */
    public synchronized void powerOff() {
        if (client == null) {
            return;
        }
        try {
            client.disconnectForcibly(0, 1000, false);
            client.close(true);
            MqttClient after = new MqttClient(brokerUrl, "charger-" + topicMac(mac) + "-off", new MemoryPersistence());
            after.setTimeToWait(5000);
            after.connect();
            after.publish(topic + "status", "{\"online\":false}".getBytes(StandardCharsets.UTF_8), 1, true);
            after.disconnect(1000);
            after.close(true);
        } catch (MqttException e) {
            e.printStackTrace();
        }
        client = null;
    }

    /** Goes offline politely (for the broker's stop). */
    public synchronized void stop() {
        if (client == null) {
            return;
        }
        try {
            publish("status", "{\"online\":false}", true);
            client.disconnect(1000);
            client.close(true);
        } catch (MqttException e) {
            e.printStackTrace();
        }
        client = null;
    }

    /** Reports a fault (6: the warning the app shows) and stops charging until CLOSE. */
    public synchronized void fault(int code) {
        status = 3;
        publish("fault", "{\"code\":" + code + "}", false);
        publishData();
    }

    /** Publishes any payload under charger/MAC/ (sub is "status", "data" or "fault"). */
    public synchronized void publish(String sub, String payload, boolean retained) {
        if (client == null) {
            return;
        }
        try {
            client.publish(topic + sub, payload.getBytes(StandardCharsets.UTF_8), 1, retained);
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    public synchronized int status() {
        return status;
    }

    public synchronized int btype() {
        return btype;
    }

    public synchronized String setcur() {
        return setcur;
    }

    /** Once a second (from Broker): readings advance while charging; a full battery ends it. */
    synchronized void tick() {
        if (client == null) {
            return;
        }
        if (status == 2) {
            ticks++;
            soc = Math.min(100, soc + 1);
            total += 60;
            chargecap += (int) (amps() * 1000 * 60 / 3600);
            if (ticks % 5 == 0 && stage < 6) {
                stage++;
            }
            if (soc == 100) {
                finishCharge();
            }
        }
        publishData();
    }

    @Override
    public void messageArrived(String t, MqttMessage message) {
        try {
            JsonObject json = gson.fromJson(new String(message.getPayload(), StandardCharsets.UTF_8), JsonObject.class);
            obey(json.get("cmd").getAsString(), json.getAsJsonObject("data"));
        } catch (RuntimeException e) {
            System.err.println("charger " + mac + " ignores " + message + ": " + e);
        }
    }

    private synchronized void obey(String cmd, JsonObject data) {
        switch (cmd) {
            case "USRT":
                if (status == 3) {
                    return;
                }
                set(data);
                status = 2;
                stage = 1;
                ticks = 0;
                total = 0;
                chargecap = 0;
                startTimestamp = System.currentTimeMillis();
                break;
            case "USTP":
                if (status == 2) {
                    finishCharge();
                }
                break;
            case "USET":
                set(data);
                break;
            case "CLOSE":
                if (status == 3) {
                    status = 1;
                }
                break;
            default:
                return;
        }
        publishData();
    }

    private void set(JsonObject data) {
        if (data != null) {
            btype = data.get("mode").getAsInt();
            setcur = data.get("current").getAsString();
        }
    }

    /** Back to standby; the charge is filed in the cloud as a HistoryBean record. */
    private void finishCharge() {
        JsonObject record = new JsonObject();
        record.addProperty("mac", mac);
        record.addProperty("chargingId", "sim-" + topicMac(mac) + "-" + startTimestamp);
        record.addProperty("startTimestamp", startTimestamp);
        record.addProperty("endTimestamp", System.currentTimeMillis());
        record.addProperty("soc", soc);
        record.addProperty("cur", amps() * 1000);
        record.addProperty("total", total);
        record.addProperty("chargeCap", chargecap);
        record.addProperty("stage", stage);
        record.addProperty("bType", btype);
        record.addProperty("vol", volts());
        record.add("dataList", new JsonArray());
        cloud.addRecord(record);
        status = 1;
        stage = 0;
    }

    private void publishData() {
        JsonObject realData = new JsonObject();
        realData.addProperty("btype", btype);
        realData.addProperty("stage", stage);
        realData.addProperty("soc", soc);
        realData.addProperty("socShow", 1);
        realData.addProperty("vol", volts());
        realData.addProperty("cur", status == 2 ? amps() * 1000 : 0);
        realData.addProperty("total", total);
        realData.addProperty("chargecap", chargecap);
        realData.addProperty("setcur", setcur);
        JsonObject json = new JsonObject();
        json.addProperty("status", status);
        json.add("realData", realData);
        publish("data", json.toString(), false);
    }

    private float amps() {
        try {
            return Float.parseFloat(setcur);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private float volts() {
        return 12.0f + soc * 0.014f + (status == 2 ? 0.4f : 0);
    }

    @Override
    public void connectionLost(Throwable cause) {
        System.err.println("charger " + mac + " lost the broker: " + cause);
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }
}
