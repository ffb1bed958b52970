/*
 * Stand-in for the chargers' MQTT broker, used for runs and tests: Moquette, in memory, on
 * 127.0.0.1 (the port the app's setting.properties names as mqttHost), with one SimulatedCharger
 * for each charger the stand-in cloud knows. Not the real service.
 */
package stubs.charger;

import com.google.gson.JsonObject;

import io.moquette.broker.Server;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import stubs.server.CloudState;

/**
 * Started and stopped by StubServer. Once a second it gives each charger its tick (readings while
 * charging) and adds a charger for any device the cloud has come to know since.
 */
public class Broker {

    public static final int PORT = 18883;

    private final CloudState cloud;
    private final Map<String, SimulatedCharger> chargers = new LinkedHashMap<>(); // topic mac -> charger
    private Server server;
    private ScheduledExecutorService ticker;

    public Broker(CloudState cloud) {
        this.cloud = cloud;
    }

    public static String url() {
        return "tcp://127.0.0.1:" + PORT;
    }

    public synchronized void start() throws IOException {
        Properties config = new Properties();
        config.setProperty("host", "127.0.0.1");
        config.setProperty("port", String.valueOf(PORT));
        config.setProperty("websocket_port", "disabled");
        config.setProperty("allow_anonymous", "true");
        config.setProperty("persistence_enabled", "false");
        config.setProperty("telemetry_enabled", "false");
        server = new Server();
        server.startServer(config);
        addNewChargers();
        ticker = Executors.newSingleThreadScheduledExecutor();
        ticker.scheduleWithFixedDelay(this::tick, 1, 1, TimeUnit.SECONDS);
    }

    public synchronized void stop() {
        if (server == null) {
            return;
        }
        ticker.shutdownNow();
        for (SimulatedCharger charger : chargers.values()) {
            charger.stop();
        }
        chargers.clear();
        // Netty lingers 2 s after closing its sockets: that part goes on in the background
        Thread stopping = new Thread(server::stopServer, "broker-stop");
        stopping.setDaemon(true);
        stopping.start();
        server = null;
        waitForFreePort();
    }

    private static void waitForFreePort() {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            try (ServerSocket probe = new ServerSocket()) {
                probe.setReuseAddress(true);
                probe.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT));
                return;
            } catch (IOException e) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException interrupted) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    /** The simulated charger of that MAC (any form), or null. */
    public synchronized SimulatedCharger charger(String mac) {
        return chargers.get(SimulatedCharger.topicMac(mac));
    }

    private synchronized void tick() {
        if (server == null) {
            return; // stopped while this tick waited for the lock: start no chargers for it
        }
        try {
            addNewChargers();
            for (SimulatedCharger charger : chargers.values()) {
                charger.tick();
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /** Paho takes some 300 ms to connect, so the new chargers go online side by side. */
    private void addNewChargers() {
        List<Thread> starting = new ArrayList<>();
        for (JsonObject device : cloud.allChargers()) {
            String id = SimulatedCharger.topicMac(device.get("mac").getAsString());
            if (!chargers.containsKey(id)) {
                SimulatedCharger charger = new SimulatedCharger(url(), device, cloud);
                chargers.put(id, charger);
                Thread thread = new Thread(charger::start);
                thread.start();
                starting.add(thread);
            }
        }
        for (Thread thread : starting) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
