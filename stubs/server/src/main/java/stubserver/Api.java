/*
 * Stand-in for the app backend's HTTP API: one handler per HttpService path, answering in the
 * {"returnCode","returnMsg","record"} envelope that BaseResp, SimpResp and QueryResp read.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.imageio.ImageIO;

import static stubserver.State.i;
import static stubserver.State.l;
import static stubserver.State.s;

final class Api {
    static final String OK = "000000";
    static final String EXPIRED = "900000";
    static final String PRIVATE = "900004";
    static final String NOT_ALLOWED = "900012";
    static final String BAD_SMS = "900015";
    static final String BOUND = "902051";
    // Refusals of this server's own (the app shows returnMsg for them).
    static final String BAD_PARAM = "100001";
    static final String WRONG_PASSWORD = "100101";
    static final String TAKEN = "100103";
    static final String BAD_CAPTCHA = "100120";
    static final String NOT_FOUND = "100404";
    static final String NO_MONEY = "100140";
    static final String REFUSED = "100150";
    static final String UNPAID = "100200";

    static final String EMAIL = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

    private final State st;
    private final RoomSocket rooms;

    private Api(State st, RoomSocket rooms) {
        this.st = st;
        this.rooms = rooms;
    }

    static JsonObject envelope(String code, String msg, JsonElement record) {
        JsonObject o = State.obj("returnCode", code, "returnMsg", msg);
        if (record != null) {
            o.add("record", record);
        }
        return o;
    }

    static JsonObject ok(JsonElement record) {
        return envelope(OK, "OK", record);
    }

    static JsonObject ok(List<JsonObject> rows) {
        return ok(arr(rows));
    }

    static JsonArray arr(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        for (JsonObject o : rows) {
            a.add(o);
        }
        return a;
    }

    static StubServer.Fail fail(String code, String msg) {
        return new StubServer.Fail(code, msg);
    }

    static void check(boolean cond, String code, String msg) {
        if (!cond) {
            throw fail(code, msg);
        }
    }

    /** Rows [start, start+offset); offset <= 0 means all from start. */
    static List<JsonObject> page(List<JsonObject> rows, int start, int offset) {
        int from = Math.max(0, Math.min(start, rows.size()));
        int to = offset <= 0 ? rows.size() : Math.min(rows.size(), from + offset);
        return new ArrayList<>(rows.subList(from, to));
    }

    /** Seed text may say {base} for this server's own address as the client reached it. */
    static JsonElement based(JsonElement e, StubServer.Req r) {
        return new JsonParser().parse(e.toString().replace("{base}", "http://" + r.host + "/"));
    }

    static Comparator<JsonObject> newest(String key) {
        return (a, b) -> Long.compare(l(b, key), l(a, key));
    }

    JsonObject me(StubServer.Req r) {
        JsonObject u = r.session.userId == null ? null : st.user(r.session.userId);
        check(u != null, EXPIRED, "Session expired, please log in again.");
        return u;
    }

    JsonObject loginResult(JsonObject u) {
        JsonObject res = new JsonObject();
        res.add("userInfo", st.ownUser(u));
        return ok(res);
    }

    JsonObject login(StubServer.Req r, JsonObject u) {
        r.session.userId = i(u, "id");
        u.addProperty("authCode", State.token(16));
        st.remembered.put(i(u, "id") + "_" + r.session.id, i(u, "id"));
        return loginResult(u);
    }

    JsonObject newUser(String account, String nickname, int loginType) {
        JsonObject u = State.copy(st.config.has("newUser") ? st.config.getAsJsonObject("newUser") : new JsonObject());
        u.addProperty("account", account);
        u.addProperty("nickname", nickname);
        u.addProperty("loginType", loginType);
        u.addProperty("time", 0);
        return st.insert("users", u);
    }

    JsonObject room(JsonObject u) {
        return st.room(u, rooms.online(i(u, "id")));
    }

    List<JsonObject> talents() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject u : st.find("users", u -> i(u, "status") == 1)) {
            out.add(room(u));
        }
        // Live rooms first, then the fuller ones.
        out.sort((a, b) -> a.get("time").getAsLong() != 0 && b.get("time").getAsLong() == 0 ? -1
                : a.get("time").getAsLong() == 0 && b.get("time").getAsLong() != 0 ? 1 : i(b, "count") - i(a, "count"));
        return out;
    }

    static JsonObject rank(List<JsonObject> rows) {
        JsonObject o = new JsonObject();
        o.add("rank", arr(rows));
        return o;
    }

    static long day(String date, boolean end) {
        if (date == null || date.isEmpty()) {
            return end ? Long.MAX_VALUE : 0;
        }
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
            return f.parse(date).getTime() + (end ? 86400000L - 1 : 0);
        } catch (ParseException e) {
            throw fail(BAD_PARAM, "Bad date: " + date);
        }
    }

    /** Price of a VIP or car for a unit (months, "-1" lifetime) as BuyActivity shows it. */
    int price(String goodsType, int id, String unit, int basePrice) {
        JsonObject info = st.discounts.getAsJsonObject(goodsType).getAsJsonObject("priceInfo");
        JsonElement list = info.has(String.valueOf(id)) ? info.get(String.valueOf(id)) : info.get("-1");
        check(list != null, NOT_FOUND, "No prices for this item");
        for (JsonElement e : list.getAsJsonArray()) {
            JsonObject p = e.getAsJsonObject();
            if (unit.equals(s(p, "unit"))) {
                String price = s(p, "price");
                if (price != null && !price.trim().isEmpty()) {
                    return Integer.parseInt(price.trim());
                }
                return (int) (basePrice * Integer.parseInt(unit) * Double.parseDouble(s(p, "discount")));
            }
        }
        throw fail(BAD_PARAM, "No such duration: " + unit);
    }

    JsonObject buy(StubServer.Req r, String goodsType, JsonObject item) {
        JsonObject u = me(r);
        check(item != null, NOT_FOUND, "No such item");
        String unit = r.need("unit");
        int cost = price(goodsType, i(item, "id"), unit, i(item, "price"));
        check(i(u, "money") >= cost, NO_MONEY, "Insufficient balance, please top up.");
        st.pay(u, -cost, 2, "Buy " + goodsType + " " + s(item, "name"));
        JsonObject order = State.obj("userId", i(u, "id"), "goodsType", goodsType, "itemId", i(item, "id"),
                "price", cost, "createtime", System.currentTimeMillis());
        order.addProperty("expires", "-1".equals(unit) ? -1L
                : System.currentTimeMillis() + Integer.parseInt(unit) * 30L * 86400000L);
        st.insert("orders", order);
        if (goodsType.equals("VIP")) {
            u.addProperty("vip", Math.max(i(u, "vip"), i(item, "level")));
        } else {
            u.addProperty("car", i(item, "id"));
        }
        return ok((JsonElement) null);
    }

    String storeUpload(byte[] data, String fileName) {
        String ext = fileName != null && fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')).toLowerCase() : ".png";
        String name = "u/" + State.token(12) + (ext.matches("\\.[a-z0-9]{1,5}") ? ext : ".png");
        st.files.put(name, data);
        return name;
    }

    void checkUpload(String name) {
        check(name != null && st.files.containsKey(name), NOT_FOUND, "Unknown file: " + name);
    }

    /** The key a sign-in token stands for: Instagram tokens are ours (oauth/access_token). */
    String snsKey(int type, String token) {
        check(token != null && !token.trim().isEmpty(), BAD_PARAM, "Missing token");
        if (type == 4) {
            JsonObject t = st.first("oauthTokens", o -> token.equals(s(o, "token")));
            check(t != null, REFUSED, "Invalid Instagram token");
            return s(t, "igUser");
        }
        return token.trim();
    }

    JsonObject video(JsonObject v, StubServer.Req r) {
        JsonObject o = State.copy(v);
        JsonObject owner = st.user(i(v, "userId"));
        o.addProperty("nickName", owner == null ? "" : s(owner, "nickname"));
        JsonArray likers = new JsonArray();
        for (JsonObject like : st.find("videoLikes", x -> i(x, "videoId") == i(v, "id"))) {
            JsonObject o2 = new JsonObject();
            o2.addProperty("userId", i(like, "userId"));
            likers.add(o2);
        }
        o.add("likesUser", likers);
        o.addProperty("likes", likers.size() + i(v, "seedLikes"));
        String base = "http://" + r.host + "/";
        o.addProperty("standardUrl", base + "media/" + s(v, "file"));
        o.addProperty("standardImages", base + "image/" + s(v, "image"));
        return o;
    }

    JsonObject dm(JsonObject m) {
        JsonObject o = State.copy(m);
        JsonObject from = st.user(i(m, "senderId"));
        JsonObject to = st.user(i(m, "receiverId"));
        o.addProperty("senderName", from == null ? "" : s(from, "nickname"));
        o.addProperty("senderHeadImg", from == null ? "" : s(from, "headimg"));
        o.addProperty("receiverName", to == null ? "" : s(to, "nickname"));
        o.addProperty("receiverHeadImg", to == null ? "" : s(to, "headimg"));
        return o;
    }

    /** Done (1), not yet (0) or overdue (2: not done by its "until" time) for a task, from what the user has done so far. */
    int taskStatus(JsonObject u, JsonObject task) {
        int id = i(u, "id");
        int have;
        switch (s(task, "kind")) {
            case "follow": have = st.find("follows", f -> i(f, "userId") == id).size(); break;
            case "album": have = st.find("albums", f -> i(f, "userId") == id).size(); break;
            case "gift": have = i(u, "giftsSent"); break;
            case "comment": have = st.find("comments", f -> i(f, "userid") == id).size(); break;
            default: have = 1; // "login": being logged in is the task
        }
        return have >= i(task, "target") ? 1 : l(task, "until") > 0 && l(task, "until") < System.currentTimeMillis() ? 2 : 0;
    }

    static void register(Map<String, StubServer.Handler> routes, State st, RoomSocket rooms) {
        new Api(st, rooms).add(routes);
    }

    private void add(Map<String, StubServer.Handler> on) {
        // ---- accounts and sessions ----
        on.put("um/applogin", r -> {
            JsonObject u = st.userByAccount(r.need("account"));
            if (u == null) {
                u = st.first("users", x -> r.str("account").equalsIgnoreCase(s(x, "email")));
            }
            check(u != null && r.need("password").equals(s(u, "password")), WRONG_PASSWORD, "Wrong account or password.");
            return login(r, u);
        });
        on.put("um/appregister", r -> {
            String account = r.need("account");
            String password = r.need("password");
            String email = r.need("email");
            check(account.matches("[A-Za-z0-9]{3,15}"), BAD_PARAM,
                    "Username must contains 3 to 15 letters and numbers only with no space");
            check(password.length() >= 8, BAD_PARAM, "At least 8 characters please!");
            check(email.matches(EMAIL), BAD_PARAM, "Invalid email address!");
            check(st.userByAccount(account) == null, TAKEN, "This username is already taken.");
            check(st.first("users", x -> email.equalsIgnoreCase(s(x, "email"))) == null, TAKEN, "This email is already registered.");
            JsonObject u = newUser(account, account, 0);
            u.addProperty("password", password);
            u.addProperty("email", email);
            return login(r, u);
        });
        on.put("sns/applogin", r -> {
            int type = r.num("type", 0);
            check(type >= 1 && type <= 4, BAD_PARAM, "Unknown sign-in type");
            String key = snsKey(type, r.str("token"));
            JsonObject link = st.first("sns", x -> i(x, "type") == type && key.equals(s(x, "key")));
            JsonObject u;
            if (link == null) {
                String[] names = {"", "Facebook", "Twitter", "Google", "Instagram"};
                u = newUser("sns" + type + "_" + State.token(8), names[type] + " user", type);
                link = State.obj("type", type, "key", key, "userId", i(u, "id"));
                st.insert("sns", link);
                u.addProperty("nickname", names[type] + " user " + i(u, "id"));
            } else {
                u = st.user(i(link, "userId"));
            }
            return login(r, u);
        });
        on.put("sns/link", r -> {
            JsonObject u = me(r);
            int type = r.num("snsType", 0);
            check(type >= 1 && type <= 4, BAD_PARAM, "Unknown account type");
            String key = snsKey(type, r.str("token"));
            JsonObject other = st.first("sns", x -> i(x, "type") == type && key.equals(s(x, "key")));
            check(other == null || i(other, "userId") == i(u, "id"), BOUND, "This account is already linked to another user.");
            st.table("sns").removeIf(x -> i(x, "type") == type && i(x, "userId") == i(u, "id"));
            JsonObject link = State.obj("type", type, "key", key, "userId", i(u, "id"));
            st.insert("sns", link);
            return ok((JsonElement) null);
        });
        on.put("sns/unlink", r -> {
            JsonObject u = me(r);
            int type = r.num("snsType", 0);
            check(st.table("sns").removeIf(x -> i(x, "type") == type && i(x, "userId") == i(u, "id")),
                    NOT_FOUND, "No such linked account.");
            return ok((JsonElement) null);
        });
        on.put("verifycode", r -> {
            r.session.captcha = State.digits(4);
            return new StubServer.Res(200, "image/png", Extras.captcha(r.session.captcha));
        });
        on.put("resetpasswordstreamkar", r -> {
            String code = r.session.captcha;
            r.session.captcha = null; // one try per image
            check(code != null && code.equalsIgnoreCase(r.need("validateCode")), BAD_CAPTCHA, "Wrong verification code.");
            String email = r.need("email");
            JsonObject u = st.first("users", x -> email.equalsIgnoreCase(s(x, "email")));
            check(u != null, NOT_FOUND, "No account uses this email.");
            String pwd = State.token(10);
            u.addProperty("password", pwd);
            st.send(email, "Your new password is " + pwd);
            return ok((JsonElement) null);
        });
        on.put("um/checklogin", r -> loginResult(me(r)));
        on.put("um/appeditpwd", r -> {
            JsonObject u = me(r);
            check(r.need("oldPwd").equals(s(u, "password")), WRONG_PASSWORD, "The old password is wrong.");
            check(r.need("newPwd").length() >= 8, BAD_PARAM, "At least 8 characters please!");
            u.addProperty("password", r.str("newPwd"));
            return ok((JsonElement) null);
        });
        on.put("um/edituserinfo", r -> {
            JsonObject u = me(r);
            boolean any = false;
            if (r.str("nickname") != null) {
                String n = r.str("nickname");
                check(!n.isEmpty() && n.length() <= 20, BAD_PARAM, "Nickname must be 1 to 20 characters.");
                u.addProperty("nickname", n);
                any = true;
            }
            if (r.str("email") != null) {
                check(r.str("email").matches(EMAIL), BAD_PARAM, "Invalid email address!");
                String e = r.str("email");
                check(st.first("users", x -> e.equalsIgnoreCase(s(x, "email")) && i(x, "id") != i(u, "id")) == null,
                        TAKEN, "This email is already registered.");
                u.addProperty("email", e);
                any = true;
            }
            if (r.str("sex") != null) {
                int sex = r.num("sex", 0);
                check(sex == 1 || sex == 2, BAD_PARAM, "Bad sex");
                u.addProperty("sex", sex);
                any = true;
            }
            if (r.str("birthday") != null) {
                long b = day(r.str("birthday"), false);
                check(b < System.currentTimeMillis(), BAD_PARAM, "Birthday is in the future.");
                u.addProperty("birthday", b);
                any = true;
            }
            if (r.str("area") != null) {
                Integer id = r.optInt("area");
                JsonObject found = null;
                for (JsonObject g : st.table("areas")) {
                    for (JsonElement c : g.getAsJsonArray("child")) {
                        if (id != null && i(c.getAsJsonObject(), "id") == id) {
                            found = c.getAsJsonObject();
                        }
                    }
                }
                check(found != null, NOT_FOUND, "No such area");
                u.addProperty("area", id);
                u.addProperty("areaName", s(found, "name"));
                any = true;
            }
            if (r.str("roomimg") != null) {
                checkUpload(r.str("roomimg"));
                u.addProperty("roomimg", r.str("roomimg"));
                any = true;
            }
            check(any, BAD_PARAM, "Nothing to change");
            return ok((JsonElement) null);
        });
        on.put("um/editimage", r -> {
            JsonObject u = me(r);
            String name = r.need("fileName");
            checkUpload(name);
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(st.files.get(name)));
            check(img != null, BAD_PARAM, "Not an image");
            int showW = Math.max(1, r.num("showWidth", img.getWidth()));
            double k = img.getWidth() / (double) showW;
            int x = (int) (r.num("x", 0) * k);
            int y = (int) (r.num("y", 0) * k);
            int w = Math.min(img.getWidth() - x, (int) Math.max(1, r.num("destWidth", img.getWidth()) * k));
            int h = Math.min(img.getHeight() - y, (int) Math.max(1, r.num("destHeight", img.getHeight()) * k));
            check(x >= 0 && y >= 0 && w > 0 && h > 0, BAD_PARAM, "Crop outside the image");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img.getSubimage(x, y, w, h), "png", out);
            u.addProperty("headimg", storeUpload(out.toByteArray(), "head.png"));
            return ok((JsonElement) null);
        });
        on.put("common/uploadfile", r -> {
            check(r.file != null && r.file.length > 0, BAD_PARAM, "No file uploaded");
            return ok(new JsonPrimitive(storeUpload(r.file, r.fileName)));
        });
        on.put("um/addmobile", r -> {
            JsonObject d = new JsonObject();
            for (Map.Entry<String, String> e : r.params.entrySet()) {
                d.addProperty(e.getKey(), e.getValue());
            }
            d.addProperty("sessionUser", r.session.userId);
            st.insert("devices", d);
            return ok((JsonElement) null);
        });
        on.put("um/feedback", r -> {
            JsonObject f = State.obj("contact", r.str("contact"), "content", r.need("content"),
                    "userId", r.session.userId, "createtime", System.currentTimeMillis());
            st.insert("feedback", f);
            return ok((JsonElement) null);
        });
        on.put("complain/add", r -> {
            JsonObject u = me(r);
            String type = r.need("type");
            Integer target = r.optInt("target");
            check(type.equals("user") ? st.user(target) != null : type.equals("video") && st.byId("videos", target) != null,
                    NOT_FOUND, "Nothing to report");
            JsonObject c = State.obj("type", type, "target", target, "remark", r.need("remark"),
                    "userId", i(u, "id"));
            st.insert("complaints", c);
            return ok((JsonElement) null);
        });

        // ---- catalogue ----
        on.put("common/queryconfigs", r -> ok(based(st.config, r)));
        on.put("common/queryarea", r -> ok(st.table("areas")));
        on.put("common/querylevel", r -> ok(st.table("levels")));
        on.put("um/gifts", r -> ok(st.table("giftLabels")));
        on.put("common/querycar", r -> ok(st.table("cars")));
        on.put("common/queryvip", r -> {
            Integer status = r.optInt("vipStatus");
            return ok(st.find("vips", v -> status == null || i(v, "status") == status));
        });
        on.put("common/querydiscount", r -> {
            JsonObject d = st.discounts.getAsJsonObject(r.need("goodsType"));
            check(d != null, NOT_FOUND, "No such goods type");
            return ok(d);
        });
        on.put("common/queryshow", r -> {
            String time = r.str("time");
            return ok(st.find("shows", x -> time == null || time.isEmpty() || String.valueOf(s(x, "date")).equals(time)));
        });
        on.put("home/advertise", r -> ok(based(arr(st.find("adverts", a -> i(a, "adtype") == r.num("adtype", 0))), r)));
        on.put("um/ordervip", r -> buy(r, "VIP", st.byId("vips", r.optInt("vipId"))));
        on.put("um/ordercar", r -> buy(r, "CAR", st.byId("cars", r.optInt("carId"))));
        on.put("um/querypersonal", r -> {
            Integer uid = r.optInt("userId");
            int id = uid != null ? uid : i(me(r), "id");
            String type = r.need("goodsType");
            long now = System.currentTimeMillis();
            JsonArray items = new JsonArray();
            for (JsonObject o : st.find("orders", o -> i(o, "userId") == id && type.equals(s(o, "goodsType"))
                    && (l(o, "expires") == -1 || l(o, "expires") > now))) {
                JsonObject item = State.copy(st.byId(type.equals("VIP") ? "vips" : "cars", i(o, "itemId")));
                if (type.equals("VIP")) {
                    item.addProperty("name", i(item, "level"));
                }
                item.addProperty("price", i(o, "price"));
                item.addProperty("validityDay", l(o, "expires") == -1 ? -1 : (int) ((l(o, "expires") - now) / 86400000L) + 1);
                items.add(item);
            }
            JsonObject wrap = new JsonObject();
            wrap.add("itemList", items);
            JsonArray list = new JsonArray();
            list.add(wrap);
            return ok(list);
        });

        // ---- tasks ----
        on.put("um/querymission", r -> {
            JsonObject u = me(r);
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject task : st.table("tasks")) {
                JsonObject um = st.first("userMissions", m -> i(m, "userId") == i(u, "id") && i(m, "taskId") == i(task, "id"));
                if (um == null) {
                    um = State.obj("userId", i(u, "id"), "taskId", i(task, "id"), "receive", false);
                    st.insert("userMissions", um);
                }
                JsonObject t = State.obj("id", l(um, "id"), "name", s(task, "name"), "reward", s(task, "reward"),
                        "status", taskStatus(u, task), "receive", um.get("receive").getAsBoolean());
                out.add(t);
            }
            return ok(out);
        });
        on.put("um/missionreward", r -> {
            JsonObject u = me(r);
            JsonObject um = st.byId("userMissions", r.optInt("userMissionId"));
            check(um != null && i(um, "userId") == i(u, "id"), NOT_FOUND, "No such task");
            check(!um.get("receive").getAsBoolean(), REFUSED, "The reward has already been received.");
            JsonObject task = st.byId("tasks", i(um, "taskId"));
            check(taskStatus(u, task) == 1, REFUSED, "The task is not complete yet.");
            um.addProperty("receive", true);
            st.pay(u, i(task, "coins"), 3, "Task reward: " + s(task, "name"));
            return ok((JsonElement) null);
        });

        // ---- users, rooms, ranks ----
        on.put("um/queryuser", r -> {
            JsonObject u = st.user(r.optInt("id"));
            check(u != null, NOT_FOUND, "No such user");
            JsonObject o = r.session.userId != null && r.session.userId == i(u, "id") ? st.ownUser(u) : st.publicUser(u);
            o.addProperty("count", rooms.online(i(u, "id")) + i(u, "baseCount"));
            JsonArray a = new JsonArray();
            a.add(o);
            return ok(a);
        });
        on.put("um/onlineinfo", r -> {
            JsonObject u = st.user(r.optInt("id"));
            check(u != null && i(u, "status") == 1, NOT_FOUND, "No such room");
            return ok(room(u));
        });
        StubServer.Handler search = r -> {
            String k = r.need("keyword").toLowerCase();
            boolean talentsOnly = r.path.equals("um/searchtalent");
            List<JsonObject> hits = new ArrayList<>();
            for (JsonObject u : st.table("users")) {
                if ((!talentsOnly || i(u, "status") == 1) && (String.valueOf(s(u, "nickname")).toLowerCase().contains(k)
                        || String.valueOf(s(u, "account")).toLowerCase().contains(k) || String.valueOf(i(u, "id")).equals(k))) {
                    hits.add(room(u));
                }
            }
            return ok(page(hits, r.num("start", 0), r.num("offset", 0)));
        };
        on.put("um/search", search);
        on.put("um/searchuser", search);
        on.put("um/searchtalent", search);
        on.put("rank/popular", r -> ok(rank(page(talents(), r.num("start", 0), r.num("offset", 0)))));
        on.put("rank/label", r -> {
            Integer label = r.optInt("labelId");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject t : talents()) {
                if (label == null || i(t, "labelId") == label) {
                    rows.add(t);
                }
            }
            return ok(rank(page(rows, r.num("start", 0), r.num("offset", 0))));
        });
        on.put("home/labelrank", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject label : st.table("labels")) {
                JsonObject o = State.copy(label);
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject t : talents()) {
                    if (i(t, "labelId") == i(label, "id")) {
                        rows.add(t);
                    }
                }
                o.add("rank", arr(rows));
                out.add(o);
            }
            return ok(out);
        });
        StubServer.Handler userRank = r -> {
            String by = r.path.equals("rank/rich") ? "experience" : r.path.equals("rank/star") ? "roomexper" : "fans";
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject u : st.table("users")) {
                if (!by.equals("roomexper") || i(u, "status") == 1) {
                    rows.add(st.publicUser(u));
                }
            }
            rows.sort((a, b) -> Long.compare(l(b, by), l(a, by)));
            return ok(rank(page(rows, r.num("start", 0), r.num("offset", 0))));
        };
        on.put("rank/pop", userRank);
        on.put("rank/star", userRank);
        on.put("rank/rich", userRank);
        on.put("rank/fans", r -> {
            int room = r.num("roomId", 0);
            Map<Integer, Integer> score = new LinkedHashMap<>();
            for (JsonObject g : st.find("giftLog", g -> i(g, "roomId") == room)) {
                score.merge(i(g, "userId"), i(g, "value"), Integer::sum);
            }
            List<JsonObject> rows = new ArrayList<>();
            for (Map.Entry<Integer, Integer> e : score.entrySet()) {
                JsonObject u = st.publicUser(st.user(e.getKey()));
                JsonObject o = State.obj("userInfo", u, "score", e.getValue());
                for (String k : new String[]{"id", "nickname", "headimg", "level"}) {
                    o.add(k, u.get(k));
                }
                rows.add(o);
            }
            rows.sort((a, b) -> i(b, "score") - i(a, "score"));
            return ok(rank(page(rows, r.num("start", 0), r.num("offset", 0))));
        });
        StubServer.Handler recommend = r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject t : talents()) {
                if (st.user(i(t, "id")).has("recommend")) {
                    JsonObject o = new JsonObject();
                    o.add("roomCoverInfo", t);
                    out.add(o);
                }
            }
            return ok(page(out, r.num("start", 0), r.num("offset", 0)));
        };
        on.put("room/queryrecommend", recommend);
        on.put("home/recommend", recommend);
        on.put("room/queryroommanager", r -> {
            int room = r.optInt("roomId") != null ? r.optInt("roomId") : i(me(r), "id");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject m : st.find("roomManagers", m -> i(m, "roomId") == room)) {
                out.add(st.publicUser(st.user(i(m, "userId"))));
            }
            return ok(out);
        });

        // ---- follows and history ----
        on.put("um/queryconcern", r -> {
            Integer roomId = r.optInt("roomId");
            int start = r.num("start", 0);
            int offset = r.num("offset", 0);
            boolean idsOnly = r.num("queryType", 0) == -1;
            JsonArray ids = new JsonArray();
            List<JsonObject> rows = new ArrayList<>();
            if (roomId != null) {
                for (JsonObject f : st.find("follows", f -> i(f, "roomId") == roomId)) {
                    ids.add(i(f, "userId"));
                    rows.add(st.publicUser(st.user(i(f, "userId"))));
                }
            } else {
                int uid = r.optInt("userId") != null ? r.optInt("userId") : i(me(r), "id");
                String table = r.num("concernType", 1) == 2 ? "history" : "follows";
                List<JsonObject> list = st.find(table, f -> i(f, "userId") == uid);
                list.sort(newest("time"));
                for (JsonObject f : list) {
                    ids.add(i(f, "roomId"));
                    JsonObject t = st.user(i(f, "roomId"));
                    if (t != null) {
                        rows.add(room(t));
                    }
                }
            }
            JsonObject o = State.obj("followed", ids,
                    "users", arr(idsOnly ? new ArrayList<>() : page(rows, start, offset)));
            return ok(o);
        });
        on.put("um/addconcern", r -> {
            JsonObject u = me(r);
            JsonObject t = st.user(r.optInt("roomId"));
            check(t != null, NOT_FOUND, "No such room");
            check(i(t, "id") != i(u, "id"), REFUSED, "You cannot follow yourself.");
            if (st.first("follows", f -> i(f, "userId") == i(u, "id") && i(f, "roomId") == i(t, "id")) == null) {
                JsonObject f = State.obj("userId", i(u, "id"), "roomId", i(t, "id"),
                        "time", System.currentTimeMillis());
                st.insert("follows", f);
            }
            return ok(new JsonPrimitive(st.find("follows", f -> i(f, "roomId") == i(t, "id")).size()));
        });
        on.put("um/delconcern", r -> {
            JsonObject u = me(r);
            int room = r.num("roomId", -1);
            st.table("follows").removeIf(f -> i(f, "userId") == i(u, "id") && i(f, "roomId") == room);
            return ok(new JsonPrimitive(st.find("follows", f -> i(f, "roomId") == room).size()));
        });
        on.put("querytopfollowers", r -> {
            JsonObject u = me(r);
            long from = day(r.str("sTime"), false);
            long to = day(r.str("eTime"), true);
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject f : st.find("follows", f -> i(f, "roomId") == i(u, "id") && l(f, "time") >= from && l(f, "time") <= to)) {
                JsonObject fan = st.publicUser(st.user(i(f, "userId")));
                JsonObject o = new JsonObject();
                for (String k : new String[]{"id", "nickname", "headimg", "fans"}) {
                    o.add(k, fan.get(k));
                }
                o.add("followers", fan.get("fans"));
                out.add(o);
            }
            out.sort((a, b) -> i(b, "followers") - i(a, "followers"));
            return ok(out);
        });

        // ---- albums, moments, comments ----
        on.put("um/queryalbum", r -> {
            int uid = r.optInt("userId") != null ? r.optInt("userId") : i(me(r), "id");
            List<JsonObject> rows = st.find("albums", a -> i(a, "userId") == uid);
            rows.sort(newest("createtime"));
            return ok(page(rows, r.num("start", 0), r.num("offset", 0)));
        });
        on.put("um/addalbum", r -> {
            JsonObject u = me(r);
            checkUpload(r.need("resource"));
            JsonObject a = State.obj("userId", i(u, "id"), "resource", r.str("resource"),
                    "createtime", System.currentTimeMillis());
            st.insert("albums", a);
            return ok((JsonElement) null);
        });
        on.put("um/delalbum", r -> {
            JsonObject u = me(r);
            JsonObject a = st.byId("albums", r.optInt("albumId"));
            check(a != null, NOT_FOUND, "No such photo");
            check(i(a, "userId") == i(u, "id"), NOT_ALLOWED, "Not your photo");
            st.table("albums").remove(a);
            return ok((JsonElement) null);
        });
        on.put("um/querydynamic", r -> {
            Integer uid = r.optInt("userId");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject m : st.find("moments", m -> uid == null || i(m, "userid") == uid)) {
                JsonObject o = State.copy(m);
                JsonObject author = st.user(i(m, "userid"));
                o.addProperty("nickname", s(author, "nickname"));
                o.addProperty("headimg", s(author, "headimg"));
                o.addProperty("replynum", st.find("comments", c -> i(c, "dynamicid") == i(m, "id")).size());
                rows.add(o);
            }
            rows.sort(newest("createtime"));
            return ok(page(rows, r.num("start", 0), r.num("offset", 0)));
        });
        on.put("um/querydynamicreply", r -> {
            int mid = r.num("dynamicid", -1);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject c : st.find("comments", c -> i(c, "dynamicid") == mid)) {
                JsonObject author = st.user(i(c, "userid"));
                JsonObject o = State.obj("id", i(c, "id"), "nickname", s(author, "nickname"),
                        "headimg", s(author, "headimg"), "createtime", l(c, "createtime"));
                JsonObject reply = State.obj("userid", i(c, "userid"), "detail", s(c, "detail"));
                o.add("reply", reply);
                rows.add(o);
            }
            rows.sort(newest("createtime"));
            return ok(page(rows, r.num("start", 0), r.num("offset", 0)));
        });
        on.put("um/adddynamicreply", r -> {
            JsonObject u = me(r);
            JsonObject m = st.byId("moments", r.optInt("dynamicid"));
            check(m != null, NOT_FOUND, "No such moment");
            JsonObject c = State.obj("dynamicid", i(m, "id"), "userid", i(u, "id"), "detail", r.need("content"),
                    "createtime", System.currentTimeMillis());
            st.insert("comments", c);
            return ok((JsonElement) null);
        });

        // ---- agencies ----
        on.put("agency/queryagency", r -> {
            Integer id = r.optInt("id");
            List<JsonObject> rows = st.find("agencies", a -> (id == null || i(a, "id") == id)
                    && (r.optInt("status") == null || i(a, "status") == r.optInt("status")));
            for (int k = 0; k < rows.size(); k++) {
                JsonObject a = State.copy(rows.get(k));
                a.addProperty("users", st.find("agencyMembers", m -> i(m, "agencyId") == i(a, "id")).size());
                a.addProperty("hosts", st.find("agencyMembers", m -> i(m, "agencyId") == i(a, "id")
                        && i(st.user(i(m, "userId")), "status") == 1).size());
                rows.set(k, a);
            }
            return ok(page(rows, r.num("start", 0), r.num("offset", 0)));
        });
        on.put("agency/queryagencymem", r -> {
            Integer uid = r.optInt("id");
            Integer status = r.optInt("status");
            Integer memberType = r.optInt("memberType");
            Integer family = r.optInt("family");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject m : st.find("agencyMembers", m -> (uid == null || i(m, "userId") == uid)
                    && (status == null || i(m, "status") == status) && (memberType == null || i(m, "memberType") == memberType)
                    && (family == null || i(m, "agencyId") == family))) {
                JsonObject o = State.copy(m);
                o.add("user", st.publicUser(st.user(i(m, "userId"))));
                rows.add(o);
            }
            return ok(page(rows, r.num("start", 0), r.num("offset", 0)));
        });
        on.put("agency/queryagencytalent", r -> {
            Integer agency = r.optInt("agencyId");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject m : st.find("agencyMembers", m -> agency == null || i(m, "agencyId") == agency)) {
                JsonObject u = st.user(i(m, "userId"));
                if (i(u, "status") == 1) {
                    rows.add(room(u));
                }
            }
            return ok(page(rows, r.num("start", 0), r.num("offset", 0)));
        });
        on.put("agency/addagencymem", r -> {
            JsonObject u = me(r);
            JsonObject a = st.byId("agencies", r.optInt("family"));
            check(a != null, NOT_FOUND, "No such agency");
            check(st.first("agencyMembers", m -> i(m, "userId") == i(u, "id")) == null, REFUSED, "You already belong to an agency.");
            JsonObject m = State.obj("userId", i(u, "id"), "agencyId", i(a, "id"), "memberType", 2, "status", 1);
            st.insert("agencyMembers", m);
            u.addProperty("agency", i(a, "id"));
            return ok(new JsonPrimitive("You joined " + s(a, "name")));
        });
        on.put("agency/quitagency", r -> {
            JsonObject u = me(r);
            int a = r.num("family", -1);
            check(st.table("agencyMembers").removeIf(m -> i(m, "userId") == i(u, "id") && i(m, "agencyId") == a
                    && i(m, "memberType") != 1), REFUSED, "You are not a member of this agency.");
            u.remove("agency");
            return ok((JsonElement) null);
        });

        // ---- talents: requests, cash out, bills ----
        StubServer.Handler talentQuery = r -> {
            int uid = r.optInt("id") != null ? r.optInt("id") : i(me(r), "id");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject t : st.find("talentRequests", t -> i(t, "userId") == uid)) {
                JsonObject o = State.copy(t);
                o.remove("smsCode");
                rows.add(o);
            }
            rows.sort(newest("createtime"));
            return ok(page(rows, r.num("start", 0), r.num("offset", 0)));
        };
        on.put("talent/querytalent", talentQuery);
        on.put("talent/subscribe", r -> {
            JsonObject u = me(r);
            check(i(u, "status") != 1, REFUSED, "You are already a talent.");
            check(st.first("talentRequests", t -> i(t, "userId") == i(u, "id") && i(t, "status") == 0) == null,
                    REFUSED, "Your request is being reviewed.");
            JsonObject t = State.obj("userId", i(u, "id"), "name", r.need("name"), "identify", r.need("identify"),
                    "introduce", r.need("introduce"), "phoneNumber", r.need("phoneNumber"), "status", 0,
                    "createtime", System.currentTimeMillis());
            st.insert("talentRequests", t);
            return ok((JsonElement) null);
        });
        on.put("talent/subscribeopentalentbysms", r -> {
            JsonObject u = me(r);
            check(i(u, "status") != 1, REFUSED, "You are already a talent.");
            String phone = r.need("phoneNumber");
            check(phone.replaceAll("[^0-9]", "").length() >= 9, BAD_PARAM, "Invalid phone number");
            check(r.need("cnic").length() >= 8, BAD_PARAM, "Invalid ID number");
            byte[] img;
            try {
                img = Base64.getMimeDecoder().decode(r.need("roomImg"));
            } catch (IllegalArgumentException e) {
                throw fail(BAD_PARAM, "The photo could not be read");
            }
            st.table("talentRequests").removeIf(t -> i(t, "userId") == i(u, "id") && i(t, "status") == 0);
            JsonObject t = State.obj("userId", i(u, "id"), "name", r.str("name"), "identify", r.str("cnic"),
                    "phoneNumber", phone, "roomimg", storeUpload(img, "room.jpg"), "status", 0,
                    "smsCode", State.digits(4), "createtime", System.currentTimeMillis());
            st.insert("talentRequests", t);
            st.send(phone, "Your verification code is " + s(t, "smsCode"));
            return ok((JsonElement) null);
        });
        on.put("talent/resendsmsverification", r -> {
            JsonObject u = me(r);
            check(r.num("id", -1) == i(u, "id"), NOT_ALLOWED, "Not your request");
            JsonObject t = st.first("talentRequests", x -> i(x, "userId") == i(u, "id") && x.has("smsCode") && i(x, "status") == 0);
            check(t != null, NOT_FOUND, "No request waits for a code");
            String phone = r.str("phoneNumber") != null ? r.str("phoneNumber") : s(t, "phoneNumber");
            t.addProperty("phoneNumber", phone);
            t.addProperty("smsCode", State.digits(4));
            st.send(phone, "Your verification code is " + s(t, "smsCode"));
            return ok((JsonElement) null);
        });
        on.put("talent/smsverification", r -> {
            JsonObject u = me(r);
            check(r.num("id", -1) == i(u, "id"), NOT_ALLOWED, "Not your request");
            JsonObject t = st.first("talentRequests", x -> i(x, "userId") == i(u, "id") && x.has("smsCode") && i(x, "status") == 0);
            check(t != null, NOT_FOUND, "No request waits for a code");
            Integer code = r.optInt("code");
            check(code != null && code == Integer.parseInt(s(t, "smsCode")), BAD_SMS, "Invalid verification code.");
            t.addProperty("status", 1);
            t.remove("smsCode");
            u.addProperty("status", 1);
            u.addProperty("roomimg", s(t, "roomimg"));
            u.addProperty("time", 0);
            return ok((JsonElement) null);
        });
        on.put("talent/exchangecoins", r -> {
            JsonObject u = me(r);
            Integer coins = r.optInt("coins");
            int type = r.num("type", 0);
            check(coins != null && coins > 0, BAD_PARAM, "Choose an amount");
            check(type == 1 || type == 2, BAD_PARAM, "Choose a cash-out method");
            check(i(u, "money") >= coins, NO_MONEY, "Insufficient balance.");
            int rate = Integer.parseInt(String.valueOf(st.config.get("cash_out_currency_rate").getAsString()));
            JsonObject req = State.obj("type", String.valueOf(type), "email", r.need("email"),
                    "account", r.need("account"), "accountname", r.need("accountname"));
            st.pay(u, -coins, 4, "Cash out");
            JsonObject c = State.obj("userId", i(u, "id"), "applytime", System.currentTimeMillis(),
                    "showmoney", coins, "currency", r.need("currency"), "currencymoney", coins / rate, "status", 0,
                    "detail", (type == 1 ? "Bank " : "M-Pesa ") + s(req, "account"), "request", req);
            st.insert("cashouts", c);
            return ok((JsonElement) null);
        });
        on.put("talent/queryexchangeinfo", r -> {
            JsonObject u = me(r);
            long from = day(r.str("startTime"), false);
            long to = day(r.str("endTime"), true);
            Integer status = r.optInt("status");
            List<JsonObject> rows = st.find("cashouts", c -> i(c, "userId") == i(u, "id") && l(c, "applytime") >= from
                    && l(c, "applytime") <= to && (status == null || i(c, "status") == status));
            rows.sort(newest("applytime"));
            return ok(rows);
        });
        on.put("um/querybill", r -> {
            JsonObject u = me(r);
            long from = day(r.str("startTime"), false);
            long to = day(r.str("endTime"), true);
            Integer type = r.optInt("billType");
            List<JsonObject> rows = st.find("bills", b -> i(b, "userId") == i(u, "id") && l(b, "createtime") >= from
                    && l(b, "createtime") <= to && (type == null || i(b, "billType") == type));
            rows.sort(newest("createtime"));
            return ok(rows);
        });
        on.put("mpesa/paymentwithmpesa", r -> {
            JsonObject u = me(r);
            String amount = r.need("amount");
            double a = Double.parseDouble(amount);
            check(a >= 50 && a <= 10000, BAD_PARAM, "Amount must be between 50 and 10000.");
            check(r.need("msisdn").matches("254\\d{9}"), BAD_PARAM, "Invalid phone number.");
            check(r.num("userId", -1) == i(u, "id"), NOT_ALLOWED, "Wrong account");
            st.insert("payments", State.obj("userId", i(u, "id"), "amount", a, "msisdn", r.need("msisdn"),
                    "status", "unpaid", "createtime", System.currentTimeMillis()));
            // No payment service behind this stand-in: the request is refused and nothing is credited.
            throw fail(UNPAID, "M-Pesa payment is not available; no payment was made.");
        });

        // ---- user videos ----
        on.put("userVideos/list", r -> {
            Integer uid = r.optInt("userId");
            String sort = r.str("sort");
            Integer mine = r.session.userId;
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject v : st.find("videos", v -> i(v, "status") != -1
                    && (uid == null ? i(v, "status") == 0 : i(v, "userId") == uid))) {
                rows.add(video(v, r));
            }
            rows.sort("time".equals(sort) ? newest("createtime") : (a, b) -> i(b, "likes") - i(a, "likes"));
            return ok(page(rows, r.num("start", 0), r.num("offset", 0)));
        });
        on.put("userVideos/detail", r -> {
            JsonObject v = st.byId("videos", r.optInt("videoId"));
            check(v != null && i(v, "status") != -1, NOT_FOUND, "This video does not exist.");
            check(i(v, "status") == 0 || (r.session.userId != null && r.session.userId == i(v, "userId")),
                    PRIVATE, "This video is private.");
            return ok(video(v, r));
        });
        on.put("userVideos/like", r -> {
            JsonObject u = me(r);
            JsonObject v = st.byId("videos", r.optInt("videoId"));
            check(v != null && i(v, "status") != -1, NOT_FOUND, "This video does not exist.");
            check(st.first("videoLikes", x -> i(x, "videoId") == i(v, "id") && i(x, "userId") == i(u, "id")) == null,
                    REFUSED, "You already like this video.");
            JsonObject like = State.obj("videoId", i(v, "id"), "userId", i(u, "id"));
            st.insert("videoLikes", like);
            return ok((JsonElement) null);
        });
        on.put("userVideos/play", r -> {
            JsonObject v = st.byId("videos", r.optInt("videoId"));
            check(v != null && i(v, "status") != -1, NOT_FOUND, "This video does not exist.");
            v.addProperty("plays", i(v, "plays") + 1);
            return ok((JsonElement) null);
        });
        on.put("userVideos/setprivate", r -> {
            JsonObject u = me(r);
            JsonObject v = st.byId("videos", r.optInt("videoId"));
            check(v != null && i(v, "status") != -1, NOT_FOUND, "This video does not exist.");
            check(i(v, "userId") == i(u, "id"), NOT_ALLOWED, "Not your video.");
            String prv = r.need("prv");
            check(prv.equals("Y") || prv.equals("N"), BAD_PARAM, "prv must be Y or N");
            v.addProperty("status", prv.equals("Y") ? 1 : 0);
            return ok((JsonElement) null);
        });
        on.put("userVideos/del", r -> {
            JsonObject u = me(r);
            JsonObject v = st.byId("videos", r.optInt("videoId"));
            check(v != null && i(v, "status") != -1, NOT_FOUND, "This video does not exist.");
            check(i(v, "userId") == i(u, "id"), NOT_ALLOWED, "Not your video.");
            v.addProperty("status", -1);
            return ok((JsonElement) null);
        });

        // ---- lottery ----
        on.put("lottery/checkUserPhone", r -> {
            JsonObject u = me(r);
            check(s(u, "lotteryPhone") != null, REFUSED, "Please verify your phone number first.");
            return ok((JsonElement) null);
        });
        on.put("lottery/sendSMS", r -> {
            me(r);
            String phone = r.need("phoneNumber").replaceAll("[\\s-]", "").replaceFirst("^\\+?254", "");
            check(phone.matches("\\d{9,10}"), BAD_PARAM, "Invalid phone number.");
            r.session.lotteryPhone = "254" + phone;
            r.session.lotteryCode = State.digits(4);
            st.send(r.session.lotteryPhone, "Your verification code is " + r.session.lotteryCode);
            return envelope(OK, "Verification code sent.", null);
        });
        on.put("lottery/verifyUserPhone", r -> {
            JsonObject u = me(r);
            check(r.session.lotteryCode != null && r.session.lotteryCode.equals(r.need("code")),
                    BAD_SMS, "Invalid verification code.");
            u.addProperty("lotteryPhone", r.session.lotteryPhone);
            r.session.lotteryCode = null;
            return ok((JsonElement) null);
        });
        on.put("lottery/nowTerm", r -> {
            String play = r.need("play");
            check(play.equals(s(st.lottery, "play")), NOT_FOUND, "No such game");
            long period = l(st.lottery, "periodMinutes") * 60000L;
            long now = System.currentTimeMillis();
            long begin = now - now % period;
            SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            JsonObject t = State.obj("play", play,
                    "termcode", f.format(begin) + String.format("%03d", (begin % 86400000L) / period + 1),
                    "begintime", begin, "endtime", begin + period, "servertime", now, "status", 2);
            return ok(t);
        });
        on.put("lottery/awardInfo", r -> {
            String play = r.need("play");
            List<JsonObject> rows = st.find("awards", a -> play.equals(s(a, "play")));
            rows.sort((a, b) -> s(b, "termcode").compareTo(s(a, "termcode")));
            return ok(rows);
        });

        // ---- direct messages ----
        on.put("getalldirectmessage", r -> {
            int me = i(me(r), "id");
            Map<Integer, JsonObject> latest = new LinkedHashMap<>();
            List<JsonObject> all = st.find("messages", m -> i(m, "senderId") == me || i(m, "receiverId") == me);
            all.sort(newest("sendAt"));
            for (JsonObject m : all) {
                int peer = i(m, "senderId") == me ? i(m, "receiverId") : i(m, "senderId");
                if (!latest.containsKey(peer)) {
                    JsonObject o = dm(m);
                    o.addProperty("unRead", st.find("messages", x -> i(x, "senderId") == peer && i(x, "receiverId") == me
                            && i(x, "unRead") == 1).size());
                    latest.put(peer, o);
                }
            }
            return ok(new ArrayList<>(latest.values()));
        });
        on.put("getdirectmessage", r -> {
            int me = i(me(r), "id");
            int peer = r.num("userId", -1);
            List<JsonObject> rows = st.find("messages", m -> (i(m, "senderId") == me && i(m, "receiverId") == peer)
                    || (i(m, "senderId") == peer && i(m, "receiverId") == me));
            rows.sort(newest("sendAt"));
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject m : page(rows, r.num("start", 0), r.num("offset", 0))) {
                out.add(dm(m));
                if (i(m, "receiverId") == me) {
                    m.addProperty("unRead", 0);
                }
            }
            return ok(out);
        });
        on.put("senddirectmessage", r -> {
            JsonObject u = me(r);
            JsonObject to = st.user(r.optInt("toId"));
            check(to != null, NOT_FOUND, "No such user");
            check(i(to, "id") != i(u, "id"), REFUSED, "You cannot message yourself.");
            String text = r.need("message");
            check(text.length() <= 500, BAD_PARAM, "Message too long");
            JsonObject m = State.obj("senderId", i(u, "id"), "receiverId", i(to, "id"), "message", text,
                    "sendAt", System.currentTimeMillis(), "unRead", 1);
            st.insert("messages", m);
            return ok((JsonElement) null);
        });
    }
}
