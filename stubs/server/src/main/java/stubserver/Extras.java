/*
 * Stand-in for the other things the app reaches over HTTP: images and video files, the plain web
 * pages (FAQ, talent terms, lottery help and terms, the PayPal top-up page), the YouTube Data API v3
 * search/videos calls, YouTube's watch pages (in a form of this server's own) and streams, and an
 * Instagram-style OAuth authorize/access_token pair.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

import static stubserver.State.i;
import static stubserver.State.s;

/**
 * Serves the app's remaining HTTP routes from the shared State. register maps paths to handlers
 * for images (a stored file or a generated placeholder PNG), seeded clips and catalogue streams
 * that return 2048 zero bytes, static pages, a YouTube-like search, videos and watch set, and a
 * two-step OAuth code exchange that keeps its codes and tokens in State tables.
 */
final class Extras {
    static {
        System.setProperty("java.awt.headless", "true");
    }

    private Extras() {
    }

    static byte[] png(BufferedImage img) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The captcha image: the code's digits drawn with some noise lines. */
    static byte[] captcha(String code) {
        BufferedImage img = new BufferedImage(120, 44, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(0xF2F2F2));
        g.fillRect(0, 0, 120, 44);
        Random rnd = new Random();
        g.setStroke(new BasicStroke(1.5f));
        for (int k = 0; k < 6; k++) {
            g.setColor(new Color(rnd.nextInt(0xB0B0B0)));
            g.drawLine(rnd.nextInt(120), rnd.nextInt(44), rnd.nextInt(120), rnd.nextInt(44));
        }
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 28));
        for (int k = 0; k < code.length(); k++) {
            g.setColor(new Color(rnd.nextInt(0x808080)));
            g.drawString(String.valueOf(code.charAt(k)), 12 + k * 26, 32 + rnd.nextInt(6) - 3);
        }
        g.dispose();
        return png(img);
    }

    /** Plain placeholder art: a flat colour chosen from the name, with a lighter band. */
    static byte[] placeholder(String name) {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        Color c = Color.getHSBColor((name.hashCode() & 0xffff) / 65535f, 0.45f, 0.85f);
        g.setColor(c);
        g.fillRect(0, 0, 64, 64);
        g.setColor(c.brighter());
        g.fillRect(0, 24, 64, 16);
        g.dispose();
        return png(img);
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static void register(Map<String, StubServer.Handler> on, State st) {
        on.put("image/", r -> {
            String name = r.path.substring("image/".length());
            byte[] data = st.files.get(name);
            String type = name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg" : "image/png";
            return data != null ? new StubServer.Res(200, type, data) : new StubServer.Res(200, "image/png", placeholder(name));
        });
        for (JsonObject v : st.table("videos")) {
            // Seeded clips are placeholder files: the app only checks they exist before playing.
            on.put("media/" + s(v, "file"), r -> {
                JsonObject now = st.byId("videos", i(v, "id"));
                return now == null || i(now, "status") == -1 ? new StubServer.Res(404, "text/plain", new byte[0])
                        : new StubServer.Res(200, "video/mp4", new byte[2048]);
            });
        }
        for (JsonObject p : st.table("pages")) {
            on.put(s(p, "path"), r -> StubServer.Res.html(s(p, "title"), s(p, "body")));
        }
        on.put("paypal/paymentwithpaypal", r -> StubServer.Res.html("Top up by PayPal",
                "<p>PayPal payment is not available on this server. No payment was made and your balance"
                        + " is unchanged (amount requested: " + esc(r.str("subtotal")) + ").</p>"));

        // YouTube Data API v3 (GET <root>youtube/v3/search and youtube/v3/videos).
        on.put("youtube/v3/search", r -> {
            JsonObject err = keyError(st, r);
            if (err != null) {
                return StubServer.Res.json(400, err);
            }
            // Only channelId and relatedToVideoId select hits. The q keyword is never read, so a
            // keyword search here gets no hits, where YouTube would match by keyword. A related
            // search returns every other catalogue video.
            List<JsonObject> hits = new ArrayList<>();
            String channel = r.str("channelId");
            String related = r.str("relatedToVideoId");
            JsonObject seed = related == null ? null : st.first("youtube", y -> related.equals(s(y, "videoId")));
            for (JsonObject y : st.table("youtube")) {
                if (channel != null ? channel.equals(s(y, "channelId"))
                        : related != null && seed != null && !related.equals(s(y, "videoId"))) {
                    hits.add(y);
                }
            }
            if ("viewCount".equals(r.str("order"))) {
                hits.sort((a, b) -> Long.compare(State.l(b, "viewCount"), State.l(a, "viewCount")));
            } else {
                // Any order other than viewCount sorts newest first, while YouTube's default order
                // is relevance.
                hits.sort((a, b) -> s(b, "publishedAt").compareTo(s(a, "publishedAt")));
            }
            String token = r.str("pageToken");
            int start = token == null || token.isEmpty() ? 0 : Integer.parseInt(token.substring(1));
            int max = r.num("maxResults", 5);
            JsonObject res = new JsonObject();
            res.addProperty("kind", "youtube#searchListResponse");
            if (start + max < hits.size()) {
                res.addProperty("nextPageToken", "P" + (start + max));
            }
            JsonObject info = State.obj("totalResults", hits.size(), "resultsPerPage", max);
            res.add("pageInfo", info);
            JsonArray items = new JsonArray();
            for (JsonObject y : Api.page(hits, start, max)) {
                JsonObject item = new JsonObject();
                item.addProperty("kind", "youtube#searchResult");
                JsonObject id = State.obj("kind", "youtube#video", "videoId", s(y, "videoId"));
                item.add("id", id);
                item.add("snippet", snippet(y, r));
                items.add(item);
            }
            res.add("items", items);
            return StubServer.Res.json(200, res);
        });
        on.put("youtube/v3/videos", r -> {
            JsonObject err = keyError(st, r);
            if (err != null) {
                return StubServer.Res.json(400, err);
            }
            JsonArray items = new JsonArray();
            // The part parameter, which YouTube requires, is ignored here, and a snippet is always
            // returned.
            for (String vid : String.valueOf(r.str("id")).split(",")) {
                JsonObject y = video(st, vid.trim());
                if (y != null) {
                    JsonObject item = State.obj("kind", "youtube#video", "id", s(y, "videoId"),
                            "snippet", snippet(y, r));
                    items.add(item);
                }
            }
            JsonObject res = State.obj("kind", "youtube#videoListResponse", "items", items);
            return StubServer.Res.json(200, res);
        });
        // A video's watch page, in a form of this server's own: its title and its streams (GET watch?v=<id>).
        on.put("watch", r -> {
            JsonObject y = video(st, r.str("v"));
            if (y == null) {
                return new StubServer.Res(404, "text/plain", "Video unavailable".getBytes(StandardCharsets.UTF_8));
            }
            JsonArray formats = new JsonArray();
            for (JsonElement e : y.getAsJsonArray("formats")) {
                JsonObject f = new JsonParser().parse(e.toString()).getAsJsonObject();
                f.addProperty("url", "http://" + r.host + "/videoplayback?v=" + s(y, "videoId") + "&itag=" + i(f, "itag"));
                formats.add(f);
            }
            return StubServer.Res.json(200, State.obj("title", s(y, "title"), "formats", formats));
        });
        // A stream of a catalogue video: placeholder bytes, as for the seeded clips.
        on.put("videoplayback", r -> {
            JsonObject y = video(st, r.str("v"));
            boolean has = false;
            for (JsonElement e : y == null ? new JsonArray() : y.getAsJsonArray("formats")) {
                has |= String.valueOf(i(e.getAsJsonObject(), "itag")).equals(r.str("itag"));
            }
            return has ? new StubServer.Res(200, "video/mp4", new byte[2048]) : new StubServer.Res(404, "text/plain", new byte[0]);
        });

        // Instagram-style OAuth: authorize shows who signs in and redirects with a code.
        on.put("oauth/authorize", r -> {
            // This redirects at once with no sign-in or consent step, unlike Instagram. The
            // username comes from the query and defaults to instagram_user.
            String redirect = r.need("redirect_uri");
            String username = r.str("username") != null ? r.str("username") : "instagram_user";
            JsonObject code = State.obj("code", State.token(20), "username", username, "redirect", redirect);
            st.insert("oauthCodes", code);
            String target = redirect + (redirect.contains("?") ? "&" : "?") + "code=" + s(code, "code");
            StubServer.Res res = StubServer.Res.html("Sign in", "<p>Signing in as " + esc(username)
                    + "…</p><p><a href=\"" + esc(target) + "\">Continue</a></p>");
            res.status = 302;
            res.headers.put("Location", target);
            return res;
        });
        on.put("oauth/access_token", r -> {
            // No client id, secret or grant type is checked here, and redirect_uri is compared
            // only when it is sent; Instagram's endpoint requires them.
            String code = r.need("code");
            JsonObject c = st.first("oauthCodes", x -> code.equals(s(x, "code")));
            if (c == null || (r.str("redirect_uri") != null && !r.str("redirect_uri").equals(s(c, "redirect")))) {
                JsonObject err = State.obj("error_type", "OAuthException", "code", 400,
                        "error_message", "Matching code was not found or was already used");
                return StubServer.Res.json(400, err);
            }
            st.table("oauthCodes").remove(c);
            String igUser = "ig" + Math.abs(s(c, "username").hashCode());
            JsonObject t = State.obj("token", igUser + "." + State.token(24), "igUser", igUser);
            st.insert("oauthTokens", t);
            JsonObject user = State.obj("id", igUser.substring(2), "username", s(c, "username"),
                    "full_name", s(c, "username"), "profile_picture", "http://" + r.host + "/image/seed/ig.png");
            JsonObject res = State.obj("access_token", s(t, "token"), "user", user);
            return StubServer.Res.json(200, res);
        });
    }

    /** The catalogue video of that id, or null. */
    private static JsonObject video(State st, String id) {
        return st.first("youtube", x -> s(x, "videoId").equals(id));
    }

    private static JsonObject keyError(State st, StubServer.Req r) {
        if (String.valueOf(r.str("key")).equals(s(st.config, "youtube_key"))) {
            return null;
        }
        JsonObject e = State.obj("code", 400, "message", "API key not valid. Please pass a valid API key.");
        JsonObject o = new JsonObject();
        o.add("error", e);
        return o;
    }

    private static JsonObject snippet(JsonObject y, StubServer.Req r) {
        JsonObject sn = State.obj("publishedAt", s(y, "publishedAt"), "channelId", s(y, "channelId"),
                "title", s(y, "title"), "description", s(y, "description"), "channelTitle", s(y, "channelTitle"));
        JsonObject thumbs = new JsonObject();
        for (String size : new String[]{"default", "medium", "high"}) {
            JsonObject t = new JsonObject();
            t.addProperty("url", "http://" + r.host + "/image/yt/" + s(y, "videoId") + "_" + size + ".png");
            thumbs.add(size, t);
        }
        sn.add("thumbnails", thumbs);
        return sn;
    }
}
