package tv.belsario.media;

import tv.belsario.api.BelsarioContext;
import tv.belsario.api.VideoMetadata;
import tv.belsario.utils.ICommandCallback;

/**
 * A video that the user asked to cast: its identifier, and its metadata once the app gave it.
 */
public class MediaRequest {

    private Object videoIdentifier;
    private VideoMetadata videoMetadata;

    public void setVideoIdentifier(Object videoIdentifier) {
        this.videoIdentifier = videoIdentifier;
    }

    /**
     * Asks the app's adapter for the metadata of the video.
     */
    public void fetchMetadata(ICommandCallback callback) {
        BelsarioContext.getInstance().getAppAdapter().getVideoMetadata(videoIdentifier, callback);
    }

    public void setVideoMetadata(VideoMetadata videoMetadata) {
        this.videoMetadata = videoMetadata;
    }

    public VideoMetadata getVideoMetadata() {
        return videoMetadata;
    }

    @Override
    public String toString() {
        return String.valueOf(videoIdentifier);
    }
}
