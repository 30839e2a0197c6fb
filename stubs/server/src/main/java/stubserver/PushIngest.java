/*
 * Stand-in for the live stream ingest that a talent's push engine sends to: takes the framing of
 * the push engine's native library (stubs/native/pushengine.c: "GPSH" header with the URL path,
 * 'V' / 'A' frames, 'E' end) on a loopback port and counts the frames of each stream path.
 */
package stubserver;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

final class PushIngest {

    private final ServerSocket server;
    /** Stream path (without the query) to frames received by type: 'V', 'A', and 'E' for ended streams. */
    private final Map<String, Map<Character, Integer>> counts = new HashMap<>();
    private volatile boolean stopped;

    PushIngest(InetAddress bind) throws IOException {
        this.server = new ServerSocket(0, 50, bind);
    }

    int port() {
        return server.getLocalPort();
    }

    void start() {
        RoomSocket.acceptAll(server, () -> stopped, this::serve, "push-ingest");
    }

    void stop() {
        stopped = true;
        try {
            server.close();
        } catch (IOException ignored) {
            // closing anyway
        }
    }

    /** Frames of the given type ('V', 'A', or 'E' for ends) received on the stream path so far. */
    synchronized int frames(String path, char type) {
        Map<Character, Integer> m = counts.get(path);
        Integer n = m == null ? null : m.get(type);
        return n == null ? 0 : n;
    }

    private synchronized void count(String path, char type) {
        counts.computeIfAbsent(path, k -> new HashMap<>()).merge(type, 1, Integer::sum);
    }

    private void serve(Socket sock) {
        try (Socket s = sock) {
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            byte[] magic = new byte[4];
            in.readFully(magic);
            if (!"GPSH".equals(new String(magic, StandardCharsets.US_ASCII))) {
                return;
            }
            in.readUnsignedByte(); // version
            in.readUnsignedByte(); // encode type
            byte[] p = new byte[in.readUnsignedShort()];
            in.readFully(p);
            String path = new String(p, StandardCharsets.UTF_8);
            int q = path.indexOf('?');
            if (q >= 0) {
                path = path.substring(0, q);
            }
            while (true) {
                char type = (char) in.readUnsignedByte();
                int len = in.readInt();
                in.readInt(); // timestamp
                if (len < 0 || len > 64 * 1024 * 1024) {
                    return;
                }
                in.readFully(new byte[len]);
                count(path, type);
                if (type == 'E') {
                    return;
                }
            }
        } catch (IOException e) {
            // the sender went away
        }
    }
}
