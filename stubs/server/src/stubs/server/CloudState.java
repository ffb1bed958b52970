/*
 * Stand-in for the charger cloud, used for runs and tests: the in-memory state behind StubServer
 * (users by email or WeChat code, sessions, login codes, chargers, charging records, uploads).
 * Not the real service.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * All state is guarded by this object's lock. Chargers and records are kept as JSON objects with
 * the field names of the app's beans (ChargerInfo, HistoryBean), so whatever a data file or a
 * device/replace call sends is kept and handed back unchanged. Devices are keyed by serial number:
 * the MAC in upper case without colons, which is what the app sends as serialNo; the beans carry
 * the MAC in colon form.
 */
public class CloudState {

    /** ChargerInfo fields that are int in the bean; device/replace parses them. */
    private static final String[] INT_FIELDS =
            {"dailyNotice", "abnormalNotice", "socAlarm", "autoRun", "socSet", "autoSet"};
    /** Query parameters every request carries; they are not device fields. */
    private static final String[] COMMON_PARAMS = {"lang", "osType", "ssid"};

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();

    private static final class User {
        final String email;
        final String userId;
        final Map<String, JsonObject> chargers = new LinkedHashMap<>(); // serial -> ChargerInfo

        User(String email, String userId) {
            this.email = email;
            this.userId = userId;
        }
    }

    private final Map<String, User> usersByEmail = new LinkedHashMap<>();
    private final Map<String, User> weixinUsers = new LinkedHashMap<>();    // code -> user
    private final Map<String, User> sessions = new HashMap<>();              // ssid -> user
    private final Map<String, String> pendingCodes = new HashMap<>();        // email -> code
    private final Map<String, String> mailedCodes = new HashMap<>();         // email -> last code
    private final Map<String, List<JsonObject>> records = new HashMap<>();   // serial -> HistoryBean
    private final Map<String, List<JsonObject>> tests = new HashMap<>();     // kind -> test beans
    private final Map<String, Map<String, String>> uploads = new HashMap<>(); // serial -> params

    /** Loads the data file; a null path gives an empty cloud. */
    public CloudState(String dataFile) throws IOException {
        if (dataFile == null) {
            return;
        }
        JsonObject root;
        try (Reader in = Files.newBufferedReader(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            root = gson.fromJson(in, JsonObject.class);
        }
        if (root == null) {
            return;
        }
        for (JsonElement u : array(root, "users")) {
            JsonObject uo = u.getAsJsonObject();
            User user = new User(uo.get("email").getAsString(), uo.get("userId").getAsString());
            usersByEmail.put(user.email.toLowerCase(), user);
            for (JsonElement c : array(uo, "chargers")) {
                JsonObject charger = c.getAsJsonObject();
                String serial = serial(charger.get("mac").getAsString());
                charger.addProperty("mac", colonMac(serial));
                charger.addProperty("userId", user.userId);
                if (!charger.has("createTime")) {
                    charger.addProperty("createTime", now());
                }
                user.chargers.put(serial, charger);
            }
        }
        for (JsonElement r : array(root, "records")) {
            addRecord(r.getAsJsonObject());
        }
        if (root.has("tests")) {
            for (Map.Entry<String, JsonElement> e : root.getAsJsonObject("tests").entrySet()) {
                List<JsonObject> list = new ArrayList<>();
                for (JsonElement t : e.getValue().getAsJsonArray()) {
                    list.add(t.getAsJsonObject());
                }
                tests.put(e.getKey(), list);
            }
        }
    }

    // ---- login and sessions ----

    /** Makes and keeps a 6-digit code for the address, and "mails" it by printing it. */
    public synchronized String mailCode(String email) {
        String code = String.format("%06d", random.nextInt(1000000));
        pendingCodes.put(email.toLowerCase(), code);
        mailedCodes.put(email.toLowerCase(), code);
        System.out.println("code for " + email + ": " + code);
        return code;
    }

    public synchronized String lastCode(String email) {
        return email == null ? null : mailedCodes.get(email.toLowerCase());
    }

    /**
     * Checks and uses up the code; on success makes the user if unknown and opens a session.
     * Returns the UserInfo JSON, or null for a wrong code.
     */
    public synchronized JsonObject login(String email, String code) {
        String key = email.toLowerCase();
        if (code == null || !code.equals(pendingCodes.get(key))) {
            return null;
        }
        pendingCodes.remove(key);
        User user = usersByEmail.get(key);
        if (user == null) {
            user = new User(email, nextUserId());
            usersByEmail.put(key, user);
        }
        return open(user);
    }

    /**
     * WeChat sign-in: the authorization code stands for the WeChat account, so one code is one
     * user (made on first use, without an email). Opens a session and returns the UserInfo JSON,
     * or null without a code.
     */
    public synchronized JsonObject signInWeixin(String code) {
        if (code == null || code.isEmpty()) {
            return null;
        }
        User user = weixinUsers.get(code);
        if (user == null) {
            user = new User(null, nextUserId());
            weixinUsers.put(code, user);
        }
        return open(user);
    }

    private JsonObject open(User user) {
        String ssid = UUID.randomUUID().toString();
        sessions.put(ssid, user);
        JsonObject info = new JsonObject();
        info.addProperty("userId", user.userId);
        info.addProperty("ssid", ssid);
        info.addProperty("email", user.email);
        return info;
    }

    public synchronized boolean hasSession(String ssid) {
        return ssid != null && sessions.containsKey(ssid);
    }

    public synchronized void logout(String ssid) {
        if (ssid != null) {
            sessions.remove(ssid);
        }
    }

    private String nextUserId() {
        long max = 1000;
        List<User> all = new ArrayList<>(usersByEmail.values());
        all.addAll(weixinUsers.values());
        for (User u : all) {
            try {
                max = Math.max(max, Long.parseLong(u.userId));
            } catch (NumberFormatException ignored) {
                // non-numeric ids from a data file do not take part
            }
        }
        return String.valueOf(max + 1);
    }

    // ---- devices (callers have checked the session) ----

    public synchronized JsonArray chargers(String ssid) {
        JsonArray list = new JsonArray();
        for (JsonObject c : sessions.get(ssid).chargers.values()) {
            list.add(copy(c));
        }
        return list;
    }

    /** The user's charger with that serial number or MAC, or null. */
    public synchronized JsonObject charger(String ssid, String serialNo) {
        JsonObject c = sessions.get(ssid).chargers.get(serial(serialNo));
        return c == null ? null : copy(c);
    }

    /**
     * Creates or updates the user's charger from device/replace parameters: serialNo (or mac)
     * names it, deviceName is the nickName, the int fields and dailyTimestamp (seconds on the
     * wire, milliseconds in the bean) are parsed, every other parameter is kept as a string.
     * Returns null when done, else the message of a bad parameter.
     */
    public synchronized String replaceCharger(String ssid, Map<String, String> params) {
        User user = sessions.get(ssid);
        String id = params.containsKey("serialNo") ? params.get("serialNo") : params.get("mac");
        if (id == null || id.isEmpty()) {
            return "serialNo is required";
        }
        JsonObject c = new JsonObject();
        for (Map.Entry<String, String> p : params.entrySet()) {
            String name = p.getKey();
            String value = p.getValue();
            if (isOneOf(name, COMMON_PARAMS) || isOneOf(name, "serialNo", "mac", "userId", "createTime")) {
                continue;
            }
            try {
                if (isOneOf(name, INT_FIELDS)) {
                    c.addProperty(name, Integer.parseInt(value.trim()));
                } else if (name.equals("dailyTimestamp")) {
                    c.addProperty(name, Long.parseLong(value.trim()) * 1000L);
                } else if (name.equals("deviceName")) {
                    c.addProperty("nickName", value);
                } else {
                    c.addProperty(name, value);
                }
            } catch (NumberFormatException e) {
                return "Bad value for " + name + ": " + value;
            }
        }
        String serial = serial(id);
        JsonObject stored = user.chargers.get(serial);
        if (stored == null) {
            stored = new JsonObject();
            stored.addProperty("mac", colonMac(serial));
            stored.addProperty("userId", user.userId);
            stored.addProperty("createTime", now());
            user.chargers.put(serial, stored);
        }
        for (Map.Entry<String, JsonElement> e : c.entrySet()) {
            stored.add(e.getKey(), e.getValue());
        }
        return null;
    }

    public synchronized boolean removeCharger(String ssid, String serialNo) {
        return sessions.get(ssid).chargers.remove(serial(serialNo)) != null;
    }

    // ---- records, tests, uploads ----

    /** Files a HistoryBean under its mac (also for the charger stand-in to report a charge). */
    public synchronized void addRecord(JsonObject record) {
        String serial = serial(record.get("mac").getAsString());
        record.addProperty("mac", colonMac(serial));
        if (!record.has("dataList") || record.get("dataList").isJsonNull()) {
            record.add("dataList", new JsonArray()); // the detail screen calls dataList.size()
        }
        List<JsonObject> list = records.get(serial);
        if (list == null) {
            list = new ArrayList<>();
            records.put(serial, list);
        }
        list.add(record);
    }

    /** The record of that device with the latest startTimestamp, or null. */
    public synchronized JsonObject latestRecord(String serialNo) {
        JsonObject latest = null;
        List<JsonObject> list = records.get(serial(serialNo));
        for (JsonObject r : list == null ? new ArrayList<JsonObject>() : list) {
            if (latest == null || start(r) > start(latest)) {
                latest = r;
            }
        }
        return latest == null ? null : copy(latest);
    }

    /** Test beans of one kind (e.g. "chargingTest") from the data file; kept for later use. */
    public synchronized List<JsonObject> tests(String kind) {
        List<JsonObject> out = new ArrayList<>();
        List<JsonObject> list = tests.get(kind);
        for (JsonObject t : list == null ? new ArrayList<JsonObject>() : list) {
            out.add(copy(t));
        }
        return out;
    }

    public synchronized void keepUpload(Map<String, String> params) {
        String mac = params.get("mac");
        uploads.put(mac == null ? "" : serial(mac), new LinkedHashMap<>(params));
    }

    public synchronized Map<String, String> lastUpload(String mac) {
        Map<String, String> p = uploads.get(mac == null ? "" : serial(mac));
        return p == null ? null : new LinkedHashMap<>(p);
    }

    // ---- helpers ----

    /** "84:f7:03:13:a2:f4" or "84F70313A2F4" -> "84F70313A2F4". */
    static String serial(String macOrSerial) {
        return macOrSerial == null ? "" : macOrSerial.replace(":", "").trim().toUpperCase();
    }

    /** "84F70313A2F4" -> "84:F7:03:13:A2:F4"; anything not 12 characters long is kept as is. */
    static String colonMac(String serial) {
        if (serial.length() != 12) {
            return serial;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 12; i += 2) {
            sb.append(i == 0 ? "" : ":").append(serial, i, i + 2);
        }
        return sb.toString();
    }

    private static long start(JsonObject record) {
        JsonElement e = record.get("startTimestamp");
        return e == null || e.isJsonNull() ? 0L : e.getAsLong();
    }

    private static boolean isOneOf(String s, String... options) {
        for (String o : options) {
            if (o.equals(s)) {
                return true;
            }
        }
        return false;
    }

    private static JsonArray array(JsonObject o, String name) {
        return o.has(name) ? o.getAsJsonArray(name) : new JsonArray();
    }

    private JsonObject copy(JsonObject o) {
        return gson.fromJson(gson.toJson(o), JsonObject.class);
    }

    /** createTime as the app's TEXT column sorts it: "yyyy-MM-dd HH:mm:ss". */
    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    // ---- charge records: list, query, remove, calc ----

    /**
     * The records of that device that start within [start, end), given in epoch seconds as the
     * app sends them, newest first and without their readings: record/query gives those.
     */
    public synchronized JsonArray records(String serialNo, String start, String end) {
        long from = Long.parseLong(start) * 1000L;
        long to = Long.parseLong(end) * 1000L;
        List<JsonObject> found = new ArrayList<>();
        List<JsonObject> list = records.get(serial(serialNo));
        for (JsonObject r : list == null ? new ArrayList<JsonObject>() : list) {
            if (start(r) >= from && start(r) < to) {
                found.add(r);
            }
        }
        found.sort((a, b) -> Long.compare(start(b), start(a)));
        JsonArray out = new JsonArray();
        for (JsonObject r : found) {
            JsonObject summary = copy(r);
            summary.add("dataList", new JsonArray());
            out.add(summary);
        }
        return out;
    }

    /** The record with that chargingId, readings included, or null. */
    public synchronized JsonObject record(String chargingId) {
        JsonObject r = findRecord(chargingId);
        return r == null ? null : copy(r);
    }

    public synchronized boolean removeRecord(String chargingId) {
        JsonObject r = findRecord(chargingId);
        return r != null && records.get(serial(r.get("mac").getAsString())).remove(r);
    }

    /**
     * One MonthBean per month of the year ("yyyy-MM", count, total = summed chargeCap in mAh),
     * zeros where there is no record; months are those of the default time zone, as the app's.
     */
    public synchronized JsonArray monthTotals(String serialNo, String year) {
        JsonArray out = new JsonArray();
        List<JsonObject> list = records.get(serial(serialNo));
        SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-MM");
        for (int m = 1; m <= 12; m++) {
            String month = String.format("%s-%02d", year, m);
            int count = 0;
            long total = 0;
            for (JsonObject r : list == null ? new ArrayList<JsonObject>() : list) {
                if (month.equals(monthFormat.format(new Date(start(r))))) {
                    count++;
                    total += r.has("chargeCap") ? r.get("chargeCap").getAsLong() : 0L;
                }
            }
            JsonObject bean = new JsonObject();
            bean.addProperty("month", month);
            bean.addProperty("count", count);
            bean.addProperty("total", total);
            out.add(bean);
        }
        return out;
    }

    private JsonObject findRecord(String chargingId) {
        for (List<JsonObject> list : records.values()) {
            for (JsonObject r : list) {
                JsonElement id = r.get("chargingId");
                if (id != null && !id.isJsonNull() && id.getAsString().equals(chargingId)) {
                    return r;
                }
            }
        }
        return null;
    }

    private final List<JsonObject> reports = new ArrayList<>(); // feedback, oldest first

    /** Keeps one feedback report: {"fields":{name:text}, "photos":[{"name":file name,"size":bytes}]}. */
    public synchronized void keepReport(List<Multipart.Part> parts) {
        JsonObject fields = new JsonObject();
        JsonArray photos = new JsonArray();
        for (Multipart.Part part : parts) {
            if (part.fileName == null) {
                fields.addProperty(part.name, part.text());
            } else {
                JsonObject photo = new JsonObject();
                photo.addProperty("name", part.fileName);
                photo.addProperty("size", part.data.length);
                photos.add(photo);
            }
        }
        JsonObject report = new JsonObject();
        report.add("fields", fields);
        report.add("photos", photos);
        reports.add(report);
    }

    /** The feedback reports received so far, oldest first. */
    public synchronized List<JsonObject> reports() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : reports) {
            out.add(copy(r));
        }
        return out;
    }

    // ---- tests: chargingTest, crankingTest, batteryTest (the kind is the route's first part) ----

    /** Files a test bean of that kind under its mac (also for the charger stand-in to report a test). */
    public synchronized void addTest(String kind, JsonObject test) {
        test.addProperty("mac", colonMac(serial(test.get("mac").getAsString())));
        List<JsonObject> list = tests.get(kind);
        if (list == null) {
            list = new ArrayList<>();
            tests.put(kind, list);
        }
        list.add(test);
    }

    /**
     * The tests of that kind and device whose time (ms) lies within [start, end), given in epoch
     * seconds as the app sends them, newest first.
     */
    public synchronized JsonArray testList(String kind, String serialNo, String start, String end) {
        long from = Long.parseLong(start) * 1000L;
        long to = Long.parseLong(end) * 1000L;
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject t : testsOf(kind, serialNo)) {
            if (testTime(t) >= from && testTime(t) < to) {
                found.add(t);
            }
        }
        found.sort((a, b) -> Long.compare(testTime(b), testTime(a)));
        JsonArray out = new JsonArray();
        for (JsonObject t : found) {
            out.add(copy(t));
        }
        return out;
    }

    /** The test of that kind with that id (the app sends crank tests' crankId as testId too), or null. */
    public synchronized JsonObject test(String kind, String id) {
        JsonObject t = findTest(kind, id);
        return t == null ? null : copy(t);
    }

    public synchronized boolean removeTest(String kind, String id) {
        JsonObject t = findTest(kind, id);
        return t != null && tests.get(kind).remove(t);
    }

    /** The test of that kind and device with the latest time, or null. */
    public synchronized JsonObject latestTest(String kind, String serialNo) {
        JsonObject latest = null;
        for (JsonObject t : testsOf(kind, serialNo)) {
            if (latest == null || testTime(t) > testTime(latest)) {
                latest = t;
            }
        }
        return latest == null ? null : copy(latest);
    }

    /**
     * One MonthBean per month of the year ("yyyy-MM", count of tests, total 0), zeros where there
     * is none; months are those of the default time zone, as the app's.
     */
    public synchronized JsonArray testMonthTotals(String kind, String serialNo, String year) {
        SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-MM");
        JsonArray out = new JsonArray();
        for (int m = 1; m <= 12; m++) {
            String month = String.format("%s-%02d", year, m);
            int count = 0;
            for (JsonObject t : testsOf(kind, serialNo)) {
                if (month.equals(monthFormat.format(new Date(testTime(t))))) {
                    count++;
                }
            }
            JsonObject bean = new JsonObject();
            bean.addProperty("month", month);
            bean.addProperty("count", count);
            bean.addProperty("total", 0);
            out.add(bean);
        }
        return out;
    }

    private List<JsonObject> testsOf(String kind, String serialNo) {
        List<JsonObject> found = new ArrayList<>();
        List<JsonObject> list = tests.get(kind);
        for (JsonObject t : list == null ? new ArrayList<JsonObject>() : list) {
            if (serial(t.get("mac").getAsString()).equals(serial(serialNo))) {
                found.add(t);
            }
        }
        return found;
    }

    private JsonObject findTest(String kind, String id) {
        String idField = kind.equals("crankingTest") ? "crankId" : "testId";
        List<JsonObject> list = tests.get(kind);
        for (JsonObject t : list == null ? new ArrayList<JsonObject>() : list) {
            JsonElement e = t.get(idField);
            if (e != null && !e.isJsonNull() && e.getAsString().equals(id)) {
                return t;
            }
        }
        return null;
    }

    private static long testTime(JsonObject test) {
        JsonElement e = test.get("time");
        return e == null || e.isJsonNull() ? 0L : e.getAsLong();
    }

    /** Every user's chargers, for the simulated chargers. */
    public synchronized List<JsonObject> allChargers() {
        List<JsonObject> out = new ArrayList<>();
        for (User u : usersByEmail.values()) {
            for (JsonObject c : u.chargers.values()) {
                out.add(copy(c));
            }
        }
        return out;
    }
}
