/*
 * Stand-in for the app backend's data store: every table in memory, loaded from seed.json.
 * Callers hold the lock on the State object while they read or change it.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public final class State {

    /** A client session (JSESSIONID): the logged-in user, the captcha, a lottery phone check. */
    public static final class Session {
        final String id;
        Integer userId;
        String captcha;
        String lotteryPhone;
        String lotteryCode;

        Session(String id) {
            this.id = id;
        }
    }

    static final SecureRandom RND = new SecureRandom();

    final JsonObject config;
    final JsonObject discounts;
    final JsonObject lottery;
    private final Map<String, List<JsonObject>> tables = new HashMap<>();
    private final Map<String, Integer> lastIds = new HashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    /** app cookie value (userId_sessionId) handed out at login -> user id. */
    final Map<String, Integer> remembered = new HashMap<>();
    /** Uploaded files by stored name. */
    final Map<String, byte[]> files = new HashMap<>();
    /** SMS and mail this server "sent" (there is no gateway): "to|text", newest last. */
    final List<String> outbox = new ArrayList<>();

    private State(JsonObject seed) {
        config = seed.getAsJsonObject("config");
        discounts = seed.getAsJsonObject("discounts");
        lottery = seed.getAsJsonObject("lottery");
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            if (e.getValue().isJsonArray()) {
                List<JsonObject> rows = new ArrayList<>();
                int max = 0;
                for (JsonElement el : e.getValue().getAsJsonArray()) {
                    JsonObject o = el.getAsJsonObject();
                    rows.add(o);
                    if (o.has("id") && o.get("id").getAsJsonPrimitive().isNumber()) {
                        max = Math.max(max, o.get("id").getAsInt());
                    }
                }
                tables.put(e.getKey(), rows);
                lastIds.put(e.getKey(), max);
            }
        }
    }

    /** Loads seed.json from the class path (or the file named by -Dstub.seed). */
    public static State load() throws IOException {
        String file = System.getProperty("stub.seed");
        try (InputStream in = file != null ? new java.io.FileInputStream(file)
                : State.class.getResourceAsStream("/seed.json")) {
            if (in == null) {
                throw new IOException("seed.json not on the class path");
            }
            return new State(new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
        }
    }

    List<JsonObject> table(String name) {
        List<JsonObject> t = tables.get(name);
        if (t == null) {
            t = new ArrayList<>();
            tables.put(name, t);
            lastIds.put(name, 0);
        }
        return t;
    }

    List<JsonObject> find(String table, Predicate<JsonObject> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : table(table)) {
            if (p.test(o)) {
                out.add(o);
            }
        }
        return out;
    }

    JsonObject first(String table, Predicate<JsonObject> p) {
        for (JsonObject o : table(table)) {
            if (p.test(o)) {
                return o;
            }
        }
        return null;
    }

    JsonObject byId(String table, Integer id) {
        return id == null ? null : first(table, o -> o.has("id") && o.get("id").getAsInt() == id);
    }

    /** Adds a row with the next id of its table. */
    JsonObject insert(String table, JsonObject row) {
        int id = lastIds.getOrDefault(table, 0) + 1;
        lastIds.put(table, id);
        row.addProperty("id", id);
        table(table).add(row);
        return row;
    }

    JsonObject user(Integer id) {
        return byId("users", id);
    }

    JsonObject userByAccount(String account) {
        return first("users", u -> u.has("account") && u.get("account").getAsString().equalsIgnoreCase(account));
    }

    Session session(String id, String appCookie) {
        Session s = id == null ? null : sessions.get(id);
        if (s == null) {
            // A client that presents an unknown but well-formed id keeps it (e.g. after a restart).
            s = new Session(id != null && id.matches("[A-Za-z0-9]{8,64}") ? id : token(24));
            sessions.put(s.id, s);
        }
        if (s.userId == null && appCookie != null && remembered.containsKey(appCookie)) {
            s.userId = remembered.get(appCookie);
        }
        return s;
    }

    static String token(int len) {
        String abc = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            sb.append(abc.charAt(RND.nextInt(abc.length())));
        }
        return sb.toString();
    }

    static String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(RND.nextInt(10));
        }
        return sb.toString();
    }

    /** A JSON object from key, value pairs (values: JsonElement, Number, Boolean or text). */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int k = 0; k < kv.length; k += 2) {
            Object v = kv[k + 1];
            if (v instanceof JsonElement) {
                o.add((String) kv[k], (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty((String) kv[k], (Number) v);
            } else if (v instanceof Boolean) {
                o.addProperty((String) kv[k], (Boolean) v);
            } else {
                o.addProperty((String) kv[k], v == null ? null : v.toString());
            }
        }
        return o;
    }

    static JsonObject copy(JsonObject o) {
        return new JsonParser().parse(o.toString()).getAsJsonObject();
    }

    static int i(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsInt() : 0;
    }

    static long l(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsLong() : 0L;
    }

    static String s(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : null;
    }

    /** Records an SMS or mail (to|text) and prints it, since nothing is really sent. */
    void send(String to, String text) {
        outbox.add(to + "|" + text);
        System.out.println("[outbox] to " + to + ": " + text);
    }

    /** Adds delta to the user's coins and writes a bill (TopUpRecord) row. */
    void pay(JsonObject user, int delta, int billType, String remark) {
        int money = i(user, "money") + delta;
        user.addProperty("money", money);
        JsonObject bill = new JsonObject();
        bill.addProperty("userId", i(user, "id"));
        bill.addProperty("billType", billType);
        bill.addProperty("money", delta);
        bill.addProperty("balance", money);
        bill.addProperty("remark", remark);
        bill.addProperty("createtime", System.currentTimeMillis());
        insert("bills", bill);
    }

    /** Adds experience (user) or room experience (talent) and recomputes the level from the table. */
    void gainExperience(JsonObject user, long amount, boolean talent) {
        String expKey = talent ? "roomexper" : "experience";
        String lvlKey = talent ? "roomlevel" : "level";
        long exp = l(user, expKey) + amount;
        user.addProperty(expKey, exp);
        int level = i(user, lvlKey);
        for (JsonObject lv : table("levels")) {
            if (i(lv, "type") == (talent ? 2 : 1) && lv.get("experience").getAsDouble() <= exp) {
                level = Math.max(level, i(lv, "level"));
            }
        }
        user.addProperty(lvlKey, level);
    }

    /** The user as other people see it: no password, no socket key. */
    JsonObject publicUser(JsonObject u) {
        JsonObject c = copy(u);
        c.remove("password");
        c.remove("authCode");
        c.remove("lotteryPhone");
        c.addProperty("concern", find("follows", f -> i(f, "userId") == i(u, "id")).size());
        c.addProperty("fans", find("follows", f -> i(f, "roomId") == i(u, "id")).size());
        JsonArray sns = new JsonArray();
        for (JsonObject link : find("sns", f -> i(f, "userId") == i(u, "id"))) {
            JsonObject info = new JsonObject();
            info.addProperty("type", i(link, "type"));
            info.addProperty("userId", i(link, "userId"));
            sns.add(info);
        }
        c.add("snsInfos", sns);
        return c;
    }

    /** The user as its owner sees it (checklogin, login). */
    JsonObject ownUser(JsonObject u) {
        JsonObject c = publicUser(u);
        c.addProperty("authCode", s(u, "authCode"));
        return c;
    }

    /** RoomInfo of a talent: who, poster, levels, viewers online and live start time (0 = off air). */
    JsonObject room(JsonObject u, int online) {
        JsonObject r = new JsonObject();
        for (String k : new String[]{"id", "nickname", "headimg", "roomimg", "level", "roomlevel", "status",
                "talentCategory", "time", "labelId", "comment", "vip"}) {
            if (u.has(k)) {
                r.add(k, u.get(k));
            }
        }
        r.addProperty("count", online + i(u, "baseCount"));
        return r;
    }
}
