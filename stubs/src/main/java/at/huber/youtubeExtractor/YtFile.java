/*
 * Stand-in for at.huber.youtubeExtractor.YtFile (the "android-youtubeExtractor" library, not
 * served by any registry). Written from the app's calls only: one stream, its format and URL.
 */
package at.huber.youtubeExtractor;

public class YtFile {

    private final Format format;
    private final String url;

    YtFile(Format format, String url) {
        this.format = format;
        this.url = url;
    }

    public Format getFormat() {
        return format;
    }

    public String getUrl() {
        return url;
    }
}
