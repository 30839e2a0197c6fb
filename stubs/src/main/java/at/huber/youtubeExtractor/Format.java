/*
 * Stand-in for at.huber.youtubeExtractor.Format (the "android-youtubeExtractor" library, not
 * served by any registry). Written from the app's calls only: the kind of one stream.
 */
package at.huber.youtubeExtractor;

public class Format {

    private final int itag;
    private final String ext;
    // -1 for audio-only streams
    private final int height;
    // -1 for video-only streams
    private final int audioBitrate;
    private final boolean isDashContainer;

    Format(int itag, String ext, int height, int audioBitrate, boolean isDashContainer) {
        this.itag = itag;
        this.ext = ext;
        this.height = height;
        this.audioBitrate = audioBitrate;
        this.isDashContainer = isDashContainer;
    }

    int getItag() {
        return itag;
    }

    public String getExt() {
        return ext;
    }

    public int getHeight() {
        return height;
    }

    public int getAudioBitrate() {
        return audioBitrate;
    }

    public boolean isDashContainer() {
        return isDashContainer;
    }
}
