/*
 * Holds at most one video waiting to be cast and plays it on the selected screen once the session
 * state is SCREEN_CONNECTED. Two paths reach playPendingMedia: setPendingMedia tries at once, and
 * a local broadcast receiver, registered when the singleton is made, tries again on each
 * selected-device state change. Both are synchronized on the one instance, so checking, taking and
 * clearing the request happen together.
 */
package tv.belsario.devices.session.metadata;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import tv.belsario.core.model.device.Device;
import tv.belsario.core.session.manager.CastSession.ConnectionState;
import tv.belsario.core.session.manager.CastSessionManager;
import tv.belsario.media.MediaRequest;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.UtilsManager;

/**
 * Keeps the video that waits for a screen, and starts it on the selected screen once the session
 * is connected.
 */
public class MetadataFetcher {

    private static final String LOG_TAG = "MetadataFetcher";
    private static MetadataFetcher instance;

    /**
     * A newer request replaces one that has not been played yet.
     */
    private MediaRequest pendingMedia;

    public static synchronized MetadataFetcher getInstance() {
        if (instance == null) {
            instance = new MetadataFetcher();
        }
        return instance;
    }

    private MetadataFetcher() {
        LocalBroadcastManager.getInstance(UtilsManager.getContext()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                playPendingMedia();
            }
        }, new IntentFilter("tv.belsario.action.SELECTED_DEVICE_STATE_CHANGED"));
    }

    /**
     * videoDuration is only logged.
     */
    public synchronized void setPendingMedia(MediaRequest request, long videoDuration) {
        Logger.d(LOG_TAG, "Pending media " + request.getVideoMetadata() + ", duration " + videoDuration);
        pendingMedia = request;
        playPendingMedia();
    }

    private synchronized void playPendingMedia() {
        Device device = CastSessionManager.getInstance().getSelectedDevice();
        // If any check fails the request stays; for example, one set while disconnected plays on a
        // later state-change broadcast.
        if (pendingMedia == null || device == null
                || CastSessionManager.getInstance().getState() != ConnectionState.SCREEN_CONNECTED) {
            return;
        }
        final MediaRequest media = pendingMedia;
        // Cleared before play is called, so another state-change broadcast cannot start the same
        // video twice, whether this play succeeds or fails.
        pendingMedia = null;
        device.play(media.getVideoMetadata(), new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean playing) {
                Logger.i(LOG_TAG, "Playing " + media.getVideoMetadata() + ": " + playing);
            }

            @Override
            public void onFailure(BelsarioError belsarioError) {
                Logger.w(LOG_TAG, "Could not play " + media.getVideoMetadata() + ": " + belsarioError.getMessage());
            }
        });
    }
}
