package tv.belsario.api;

import tv.belsario.utils.ICommandCallback;

/**
 * What the SDK asks of the app that embeds it.
 */
public interface AppAdapter {
    /**
     * Gives the callback the metadata of the video that the identifier names.
     */
    void getVideoMetadata(Object videoIdentifier, ICommandCallback<VideoMetadata> callback);
}
