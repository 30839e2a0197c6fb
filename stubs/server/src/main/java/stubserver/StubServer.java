/*
 * Stand-in for the app's backend: the HTTP API that HttpService declares, the pages and images the
 * app opens, the YouTube Data API calls of YoutubeConnector, an Instagram-style OAuth pair, the AWS
 * calls of the log upload (Aws), and the live rooms' WebSocket server that CometClient talks to.
 * Loopback only; state is kept in memory, loaded from seed.json on the class path.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {

    /** One request: verb, path without the leading '/', query and form parameters, upload. */
    public static final class Req {
        String method;
        String path;
        final Map<String, String> params = new LinkedHashMap<>();
        String fileName;
        byte[] file;
        byte[] body;
        State.Session session;
        String host;
        Map<String, String> headers = new HashMap<>();

        String str(String name) {
            String v = params.get(name);
            return v == null ? null : v.trim();
        }

        String need(String name) {
            String v = str(name);
            if (v == null || v.isEmpty()) {
                throw new Fail("100001", "Missing parameter: " + name);
            }
            return v;
        }

        Integer optInt(String name) {
            String v = str(name);
            if (v == null || v.isEmpty()) {
                return null;
            }
            try {
                return (int) Double.parseDouble(v);
            } catch (NumberFormatException e) {
                throw new Fail("100002", "Bad number: " + name);
            }
        }

        int num(String name, int def) {
            Integer v = optInt(name);
            return v == null ? def : v;
        }
    }

    /** A raw (non-envelope) answer: a page, an image, a redirect or foreign JSON. */
    public static final class Res {
        int status = 200;
        String type;
        byte[] body;
        final Map<String, String> headers = new HashMap<>();

        Res(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Res html(String title, String body) {
            String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                    + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
            return new Res(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        }

        static Res json(int status, JsonElement json) {
            return new Res(status, "application/json; charset=utf-8",
                    json.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A refusal, answered in the envelope with its code. */
    public static final class Fail extends RuntimeException {
        final String code;

        Fail(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    private final State state;
    private final HttpServer http;
    private final RoomSocket rooms;
    private final PushIngest ingest;
    private final Aws aws;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Map<String, Handler> routes = new HashMap<>();

    private StubServer(State state, int port, int wsPort) throws IOException {
        this.state = state;
        InetAddress lo = InetAddress.getLoopbackAddress();
        this.rooms = new RoomSocket(state, lo, wsPort);
        this.ingest = new PushIngest(lo);
        rooms.pushPort = ingest.port();
        Api.register(routes, state, rooms);
        Extras.register(routes, state);
        this.http = HttpServer.create(new InetSocketAddress(lo, port), 50);
        this.aws = new Aws(routes, http.getAddress().getPort());
        http.createContext("/", this::serve);
        http.setExecutor(pool);
        http.start();
        rooms.start();
        ingest.start();
    }

    /** Starts on the given HTTP port (0 = any free port) with the room socket on a free port. */
    public static StubServer start(int port) throws IOException {
        return start(port, 0);
    }

    /** Starts with a fresh state loaded from seed.json; 0 for either port picks a free one. */
    public static StubServer start(int port, int wsPort) throws IOException {
        return new StubServer(State.load(), port, wsPort);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The room socket's port; CometClient's host is "127.0.0.1:" + wsPort(). */
    public int wsPort() {
        return rooms.port();
    }

    /** The push ingest's port (a free one, chosen at start); push URLs are rtmp://127.0.0.1:PORT/live/ID. */
    public int pushPort() {
        return ingest.port();
    }

    /** Frames of a type ('V' video, 'A' audio, 'E' stream ends) pushed to the stream path, e.g. "/live/2003". */
    public int pushedFrames(String path, char type) {
        return ingest.frames(path, type);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public String roomHost() {
        return "127.0.0.1:" + wsPort();
    }

    /** The AWS stand-in: its regions file for the SDK and the stored S3 objects. */
    public Aws aws() {
        return aws;
    }

    public State state() {
        return state;
    }

    /** The rows of one table as JSON text (e.g. "users", "follows", "complaints"), for tests to read. */
    public String rows(String table) {
        synchronized (state) {
            return state.table(table).toString();
        }
    }

    /** Sets one value of the config the app loads from common/queryconfigs (e.g. "wifi_support"); returns the old one. */
    public String setConfig(String key, String value) {
        synchronized (state) {
            com.google.gson.JsonElement old = state.config.get(key);
            state.config.addProperty(key, value);
            return old == null || old.isJsonNull() ? null : old.getAsString();
        }
    }

    /** SMS and mail this server sent, oldest first, each "to|text" (there is no real gateway). */
    public List<String> outbox() {
        synchronized (state) {
            return new ArrayList<>(state.outbox);
        }
    }

    /** The code the captcha image of this session shows (null when none is pending). */
    public String captcha(String sessionId) {
        synchronized (state) {
            State.Session s = state.sessions.get(sessionId);
            return s == null ? null : s.captcha;
        }
    }

    public void stop() {
        rooms.stop();
        ingest.stop();
        http.stop(0);
        pool.shutdownNow();
    }

    /** args: [httpPort (default 8080)] [roomSocketPort (default 13999)]. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        int wsPort = args.length > 1 ? Integer.parseInt(args[1]) : 13999;
        StubServer s = start(port, wsPort);
        System.out.println("Stub server: HTTP " + s.baseUrl() + "  room socket ws://" + s.roomHost() + "/websocket");
        System.out.println("AWS regions file (com.amazonaws.regions.RegionUtils.fileOverride): " + s.aws().regionsFile());
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            Req r = new Req();
            r.method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            while (path.startsWith("/")) {
                path = path.substring(1);
            }
            r.path = path;
            r.host = ex.getRequestHeaders().getFirst("Host");
            for (String k : ex.getRequestHeaders().keySet()) {
                r.headers.put(k.toLowerCase(), ex.getRequestHeaders().getFirst(k));
            }
            parseForm(ex.getRequestURI().getRawQuery(), r.params);
            byte[] body = readAll(ex.getRequestBody());
            r.body = body;
            String ctype = ex.getRequestHeaders().getFirst("Content-Type");
            if (ctype != null && ctype.startsWith("multipart/")) {
                parseMultipart(ctype, body, r);
            } else if (body.length > 0 && (ctype == null || ctype.startsWith("application/x-www-form-urlencoded"))) {
                parseForm(new String(body, StandardCharsets.UTF_8), r.params);
            }
            String jsid = null;
            String app = null;
            String cookie = ex.getRequestHeaders().getFirst("Cookie");
            if (cookie != null) {
                for (String c : cookie.split(";")) {
                    String[] kv = c.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals("JSESSIONID")) {
                        jsid = kv[1];
                    } else if (kv.length == 2 && kv[0].equals("app")) {
                        app = kv[1];
                    }
                }
            }
            Object out;
            synchronized (state) {
                r.session = state.session(jsid, app);
                Handler h = routes.get(path);
                if (h == null && path.startsWith("image/")) {
                    h = routes.get("image/");
                }
                if (h == null && path.startsWith(Aws.BUCKET + "/")) {
                    h = routes.get(Aws.BUCKET + "/");
                }
                try {
                    out = h == null ? new Res(404, "text/plain", ("Not found: /" + path).getBytes(StandardCharsets.UTF_8))
                            : h.handle(r);
                } catch (Fail f) {
                    out = Api.envelope(f.code, f.getMessage(), null);
                }
            }
            // As a servlet server does, the session cookie goes out only when a session starts.
            if (!r.session.id.equals(jsid)) {
                ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + r.session.id + "; Path=/");
            }
            Res res = out instanceof Res ? (Res) out
                    : Res.json(200, out == null ? Api.envelope(Api.OK, "OK", null) : (JsonElement) out);
            for (Map.Entry<String, String> h : res.headers.entrySet()) {
                ex.getResponseHeaders().add(h.getKey(), h.getValue());
            }
            ex.getResponseHeaders().add("Content-Type", res.type);
            ex.sendResponseHeaders(res.status, res.body.length == 0 ? -1 : res.body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(res.body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            byte[] msg = ("Server error: " + e).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(500, msg.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(msg);
            }
        } finally {
            ex.close();
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }

    static void parseForm(String raw, Map<String, String> into) throws IOException {
        if (raw == null) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            String[] kv = pair.split("=", 2);
            into.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
    }

    /** Reads the parts of a multipart body: the "file" part becomes the upload, others params. */
    private static void parseMultipart(String ctype, byte[] body, Req r) {
        int b = ctype.indexOf("boundary=");
        if (b < 0) {
            return;
        }
        String boundary = "--" + ctype.substring(b + 9).replace("\"", "").split(";")[0].trim();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int pos = text.indexOf(boundary);
        while (pos >= 0) {
            int start = pos + boundary.length();
            if (text.startsWith("--", start)) {
                break;
            }
            int headEnd = text.indexOf("\r\n\r\n", start);
            int next = text.indexOf("\r\n" + boundary, headEnd < 0 ? start : headEnd);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = text.substring(start, headEnd);
            String name = attr(head, "name");
            String fileName = attr(head, "filename");
            byte[] content = new byte[next - headEnd - 4];
            System.arraycopy(body, headEnd + 4, content, 0, content.length);
            if (fileName != null || "file".equals(name)) {
                r.fileName = fileName == null ? "file" : fileName;
                r.file = content;
            } else if (name != null) {
                r.params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next + 2;
        }
    }

    private static String attr(String head, String key) {
        int i = head.indexOf(" " + key + "=\"");
        if (i < 0) {
            i = head.indexOf(";" + key + "=\"");
        }
        if (i < 0) {
            return null;
        }
        int s = i + key.length() + 3;
        return head.substring(s, head.indexOf('"', s));
    }

    static JsonObject obj() {
        return new JsonObject();
    }
}
