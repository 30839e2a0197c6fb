/*
 * Stand-in for at.huber.youtubeExtractor.YouTubeExtractor (the "android-youtubeExtractor" library,
 * not served by any registry), which reads a YouTube watch page to find the video's stream URLs.
 * Written from the app's calls only.
 *
 * YouTube is a remote host, so no page is read. extract() takes the video id from a youtu.be or
 * watch?v= link and reports, on the main thread, a small fixed set of stream formats whose URLs are
 * made from the id under the base URL in the system property "youtube.base" (default
 * https://www.youtube.com): <base>/videoplayback?v=<id>&itag=<itag>. Without a page there is no
 * title, so the video's title is its id. A link without a video id gives null, as a failed
 * extraction does.
 */
package at.huber.youtubeExtractor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class YouTubeExtractor {

    private static final Pattern VIDEO_ID = Pattern.compile(
            "(?:youtu\\.be/|youtube\\.com/watch\\?(?:.*&)?v=|youtube\\.com/embed/)([a-zA-Z0-9_-]{6,})");

    // itag, extension, height (-1 audio only), audio bitrate (-1 video only), DASH stream
    private static final Object[][] FORMATS = {
            {17, "3gp", 144, 24, false},
            {18, "mp4", 360, 96, false},
            {22, "mp4", 720, 192, false},
            {137, "mp4", 1080, -1, true},
            {140, "m4a", -1, 128, true},
            {251, "webm", -1, 160, true},
    };

    private final Handler handler = new Handler(Looper.getMainLooper());

    public YouTubeExtractor(Context context) {
    }

    public abstract void onExtractionComplete(SparseArray<YtFile> ytFiles, VideoMeta videoMeta);

    public void extract(String youtubeLink, boolean parseDashManifest, final boolean includeWebM) {
        final String videoId = videoId(youtubeLink);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (videoId == null) {
                    onExtractionComplete(null, null);
                    return;
                }
                String base = System.getProperty("youtube.base", "https://www.youtube.com");
                while (base.endsWith("/")) {
                    base = base.substring(0, base.length() - 1);
                }
                SparseArray<YtFile> files = new SparseArray<>();
                for (Object[] f : FORMATS) {
                    Format format = new Format((Integer) f[0], (String) f[1], (Integer) f[2],
                            (Integer) f[3], (Boolean) f[4]);
                    if (!includeWebM && "webm".equals(format.getExt())) {
                        continue;
                    }
                    files.put(format.getItag(), new YtFile(format,
                            base + "/videoplayback?v=" + videoId + "&itag=" + format.getItag()));
                }
                onExtractionComplete(files, new VideoMeta(videoId, videoId));
            }
        });
    }

    private static String videoId(String link) {
        if (link == null) {
            return null;
        }
        Matcher m = VIDEO_ID.matcher(link.trim());
        return m.find() ? m.group(1) : null;
    }
}
