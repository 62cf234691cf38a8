package tv.belsario.rnsender;

import java.util.Map;

import tv.belsario.api.AppAdapter;
import tv.belsario.api.VideoMetadata;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;

/**
 * The app adapter of a React Native app: the video identifier is the map that the React Native
 * layer passes, with the video's "id" and "title".
 */
public class BelsarioAppAdapter implements AppAdapter {

    @Override
    public void getVideoMetadata(Object videoIdentifier, ICommandCallback<VideoMetadata> callback) {
        if (videoIdentifier instanceof Map && ((Map) videoIdentifier).get("id") != null) {
            Map video = (Map) videoIdentifier;
            callback.onSuccess(new VideoMetadata(String.valueOf(video.get("id")), (String) video.get("title")));
        } else {
            callback.onFailure(BelsarioError.newError("No video id in " + videoIdentifier));
        }
    }
}
