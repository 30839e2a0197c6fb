/*
 * Stand-in for at.huber.youtubeExtractor.VideoMeta (the "android-youtubeExtractor" library, not
 * served by any registry). Written from the app's calls only: facts about the video.
 */
package at.huber.youtubeExtractor;

public class VideoMeta {

    private final String videoId;
    private final String title;

    VideoMeta(String videoId, String title) {
        this.videoId = videoId;
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
