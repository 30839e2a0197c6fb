/*
 * Stand-in for at.huber.youtubeExtractor.YouTubeExtractor (the "android-youtubeExtractor" library,
 * not served by any registry), which reads a YouTube watch page to find the video's stream URLs.
 * Written from the app's calls only.
 *
 * extract() takes the video id from a youtu.be or watch?v= link and, off the main thread, reads the
 * video's watch page at <base>/watch?v=<id>, where base is the system property "youtube.base"
 * (default https://www.youtube.com), in the stub server's form: JSON with the video's title and its
 * formats (itag, ext, height, audioBitrate, dash, url). It reports the streams (WebM ones only when
 * asked) and the title on the main thread. A link without a video id, or a page that cannot be
 * read, gives null, as a failed extraction does.
 */
package at.huber.youtubeExtractor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class YouTubeExtractor {

    private static final Pattern VIDEO_ID = Pattern.compile(
            "(?:youtu\\.be/|youtube\\.com/watch\\?(?:.*&)?v=|youtube\\.com/embed/)([a-zA-Z0-9_-]{6,})");

    private final Handler handler = new Handler(Looper.getMainLooper());

    public YouTubeExtractor(Context context) {
    }

    public abstract void onExtractionComplete(SparseArray<YtFile> ytFiles, VideoMeta videoMeta);

    public void extract(String youtubeLink, boolean parseDashManifest, final boolean includeWebM) {
        final String videoId = videoId(youtubeLink);
        new Thread(new Runnable() {
            @Override
            public void run() {
                SparseArray<YtFile> files = null;
                VideoMeta meta = null;
                try {
                    JSONObject page = new JSONObject(watchPage(videoId));
                    JSONArray formats = page.getJSONArray("formats");
                    files = new SparseArray<>();
                    for (int i = 0; i < formats.length(); i++) {
                        JSONObject f = formats.getJSONObject(i);
                        Format format = new Format(f.getInt("itag"), f.getString("ext"), f.getInt("height"),
                                f.getInt("audioBitrate"), f.getBoolean("dash"));
                        if (includeWebM || !"webm".equals(format.getExt())) {
                            files.put(format.getItag(), new YtFile(format, f.getString("url")));
                        }
                    }
                    meta = new VideoMeta(videoId, page.getString("title"));
                } catch (Exception e) {
                    files = null;
                }
                final SparseArray<YtFile> result = files;
                final VideoMeta resultMeta = meta;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onExtractionComplete(result, resultMeta);
                    }
                });
            }
        }).start();
    }

    /** The watch page's text; fails for a missing id or an answer other than 200. */
    private static String watchPage(String videoId) throws Exception {
        if (videoId == null) {
            throw new IllegalArgumentException("no video id");
        }
        String base = System.getProperty("youtube.base", "https://www.youtube.com");
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        HttpURLConnection c = (HttpURLConnection) new URL(base + "/watch?v=" + videoId).openConnection();
        try {
            if (c.getResponseCode() != 200) {
                throw new IllegalStateException("watch page: HTTP " + c.getResponseCode());
            }
            InputStream in = c.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            c.disconnect();
        }
    }

    private static String videoId(String link) {
        if (link == null) {
            return null;
        }
        Matcher m = VIDEO_ID.matcher(link.trim());
        return m.find() ? m.group(1) : null;
    }
}
