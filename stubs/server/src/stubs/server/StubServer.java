/*
 * Stand-in for the charger cloud, used for runs and tests: a small HTTP server (JDK
 * com.sun.net.httpserver + Gson) answering the paths of the app's ApiStores with the envelope the
 * app reads, {"code":0,"msg":"...","data":...}. Not the real service.
 */
package stubs.server;

import com.google.gson.GsonBuilder;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import stubs.charger.Broker;
import stubs.charger.SimulatedCharger;

/**
 * Listens on 127.0.0.1 under two bases, /api/ (the app's getHostProxy) and /api/v1/
 * (getHostProxyV1); both serve every path, told apart by what follows the base, e.g.
 * /api/device/list or /api/v1/deviceInterface. Every answer is HTTP 200; success or failure is in
 * the envelope's code (0 = success, 401 = session unknown, anything else = refused). Parameters
 * are read from the query string, as Retrofit sends them (the app adds lang, osType and
 * ssid, the session id, to every request); reportInterface also reads its multipart form.
 */
public class StubServer {

    public static final int SESSION_UNKNOWN = 401;
    private static final String[] BASES = {"/api/v1/", "/api/"};

    private final int requestedPort;
    private final CloudState state;
    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final Map<String, Integer> failures = new HashMap<>(); // route -> code, once
    private HttpServer server;
    private ExecutorService executor;
    private Broker broker;

    /** port 0 takes any free port; dataFile may be null for an empty cloud. */
    public StubServer(int port, String dataFile) throws IOException {
        this.requestedPort = port;
        this.state = new CloudState(dataFile);
    }

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        for (String base : BASES) {
            server.createContext(base, this::handle);
        }
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.start();
        broker = new Broker(state);
        broker.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
            broker.stop();
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The last login code "mailed" to that address, or null. */
    public String lastCode(String email) {
        return state.lastCode(email);
    }

    /** The parameters of the last deviceInterface call for that MAC (any form), or null. */
    public Map<String, String> lastUpload(String mac) {
        return state.lastUpload(mac);
    }

    /** For error-path tests: the next call of path (e.g. "device/list") answers code, "refused". */
    public void failNext(String path, int code) {
        synchronized (failures) {
            failures.put(route(path), code);
        }
    }

    /** For other stand-ins (the charger) and tests that add records while running. */
    public CloudState state() {
        return state;
    }

    /** The simulated charger of that MAC (any form), or null; see stubs.charger. */
    public SimulatedCharger charger(String mac) {
        return broker.charger(mac);
    }

    // ---- request handling ----

    private void handle(HttpExchange ex) throws IOException {
        JsonObject reply;
        try (InputStream in = ex.getRequestBody()) {
            // of a body only multipart forms are read (reportInterface); otherwise the query string counts
            List<Multipart.Part> parts = Multipart.parse(ex.getRequestHeaders().getFirst("Content-Type"), in.readAllBytes());
            String route = route(ex.getRequestURI().getPath());
            reply = answer(route, query(ex.getRequestURI().getRawQuery()), parts);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = envelope(500, "Stub server error: " + e, null);
        }
        byte[] body = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject answer(String route, Map<String, String> q, List<Multipart.Part> parts) {
        Integer failure;
        synchronized (failures) {
            failure = failures.remove(route);
        }
        if (failure != null) {
            return envelope(failure, "refused", null);
        }
        String ssid = q.get("ssid");
        switch (route) {
            case "sendLoginAuthCodeMail": {
                String email = q.get("email");
                if (email == null || !email.contains("@")) {
                    return envelope(1, "Please enter a valid email address", null);
                }
                state.mailCode(email);
                return ok("sent", null);
            }
            case "emailLogin": {
                String email = q.get("email");
                JsonObject user = email == null ? null : state.login(email, q.get("authCode"));
                return user == null ? envelope(1, "Wrong verification code", null) : ok("ok", user);
            }
            case "signInThird": { // only WeChat: grantType weixin, userKey = its authorization code
                JsonObject user = "weixin".equals(q.get("grantType")) ? state.signInWeixin(q.get("userKey")) : null;
                return user == null ? envelope(1, "Sign-in refused", null) : ok("ok", user);
            }
            case "logout":
                state.logout(ssid);
                return ok("ok", null);
            case "deviceInterface": // uploadMacInfo, checkMac, checkLog (told apart by method)
                state.keepUpload(q);
                return ok("ok", null);
            case "reportInterface": // feedback: text fields and photos as a multipart form
                state.keepReport(parts);
                return ok("ok", null);
            case "sim/fault": { // for runs: makes a simulated charger report a fault code
                SimulatedCharger charger = broker.charger(String.valueOf(q.get("serialNo")));
                if (charger == null) {
                    return envelope(1, "No such charger", null);
                }
                charger.fault(Integer.parseInt(q.getOrDefault("code", "6")));
                return ok("ok", null);
            }
            default:
                break;
        }
        // everything below belongs to a signed-in user
        if (!state.hasSession(ssid)) {
            return envelope(SESSION_UNKNOWN, "Please log in again", null);
        }
        switch (route) {
            case "device/list":
                return ok("ok", state.chargers(ssid));
            case "device/query": {
                JsonObject c = state.charger(ssid, q.get("serialNo"));
                return c == null ? envelope(1, "Device not found", null) : ok("ok", c);
            }
            case "device/replace": {
                String error = state.replaceCharger(ssid, q);
                return error == null ? ok("ok", null) : envelope(1, error, null);
            }
            case "device/remove":
                return state.removeCharger(ssid, q.get("serialNo"))
                        ? ok("ok", null) : envelope(1, "Device not found", null);
            case "record/current":
                return ok("ok", state.latestRecord(q.get("serialNo")));
            case "record/list":
                return ok("ok", state.records(q.get("serialNo"), q.get("startTimestamp"), q.get("endTimestamp")));
            case "record/query": {
                JsonObject r = state.record(q.get("chargingId"));
                return r == null ? envelope(1, "Record not found", null) : ok("ok", r);
            }
            case "record/remove":
                return state.removeRecord(q.get("chargingId"))
                        ? ok("ok", null) : envelope(1, "Record not found", null);
            case "record/calc":
                return ok("ok", state.monthTotals(q.get("serialNo"), q.get("recordYear")));
            case "chargingTest/list":
            case "crankingTest/list":
            case "batteryTest/list":
                return ok("ok", state.testList(kind(route), q.get("serialNo"), q.get("startTimestamp"), q.get("endTimestamp")));
            case "chargingTest/query":
            case "crankingTest/query":
            case "batteryTest/query": {
                JsonObject t = state.test(kind(route), q.get("testId"));
                return t == null ? envelope(1, "Test not found", null) : ok("ok", t);
            }
            case "chargingTest/remove":
            case "crankingTest/remove":
            case "batteryTest/remove":
                return state.removeTest(kind(route), q.get("testId"))
                        ? ok("ok", null) : envelope(1, "Test not found", null);
            case "chargingTest/current":
            case "crankingTest/current":
            case "batteryTest/current":
                return ok("ok", state.latestTest(kind(route), q.get("serialNo")));
            case "chargingTest/calc":
            case "crankingTest/calc":
            case "batteryTest/calc":
                return ok("ok", state.testMonthTotals(kind(route), q.get("serialNo"), q.get("testYear")));
            default:
                System.err.println("stub cloud: no answer for " + route);
                return envelope(1, "Not available in the stand-in: " + route, null);
        }
    }

    /** "/api/v1/device/list", "/api/device/list", "device/list" -> "device/list". */
    private static String route(String path) {
        for (String base : BASES) {
            if (path.startsWith(base)) {
                return path.substring(base.length());
            }
        }
        return path.startsWith("/") ? path.substring(1) : path;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> params = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return params;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            params.put(name, eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return params;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject ok(String msg, JsonElement data) {
        return envelope(0, msg, data);
    }

    private static JsonObject envelope(int code, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.add("data", data);
        return o;
    }

    /** Usage: StubServer PORT [DATA_FILE]. Runs until killed. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        String dataFile = args.length > 1 ? args[1] : null;
        StubServer s = new StubServer(port, dataFile);
        s.start();
        System.out.println("charger cloud stand-in on port " + s.port());
        System.out.println("getHostProxy   = http://127.0.0.1:" + s.port() + "/api/");
        System.out.println("getHostProxyV1 = http://127.0.0.1:" + s.port() + "/api/v1/");
        System.out.println("data file      = " + (dataFile == null ? "(none)" : dataFile));
        System.out.println("mqttHost       = " + Broker.url());
    }

    /** "crankingTest/list" -> "crankingTest", the kind of test a route is about. */
    private static String kind(String route) {
        return route.substring(0, route.indexOf('/'));
    }
}
