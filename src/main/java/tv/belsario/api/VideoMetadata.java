package tv.belsario.api;

/**
 * A video as the app describes it: its id and title.
 */
public class VideoMetadata {

    private final String id;
    private final String title;

    public VideoMetadata(String id, String title) {
        this.id = id;
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return String.format("VideoMetadata{id=%s, title=%s}", id, title);
    }
}
