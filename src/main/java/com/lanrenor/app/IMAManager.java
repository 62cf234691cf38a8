/*
 * Runs the IMA ad cycle for one content video. setup releases any earlier manager and loader,
 * builds an ad display container over the view with the VideoAdPlayer, registers the stored
 * obstructions and listens to a new loader. performAdRequest then asks for the configured tag's
 * ads. The loaded manager starts on LOADED, and its pause, resume, click and tap events go to the
 * PlayerControl. Progress passed to updateProgress tells the loader when the content has ended,
 * after which ALL_ADS_COMPLETED calls the ContentCompleteCallback. The three setters must run
 * before events or progress arrive, because those fields are used without null checks.
 */
package com.lanrenor.app;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Runs IMA for one content video: it requests the ads of the configured ad tag, plays them
 * through the VideoAdPlayer and turns IMA's ad events into player commands.
 */
class IMAManager implements AdsLoader.AdsLoadedListener, AdErrorEvent.AdErrorListener, AdEvent.AdEventListener {
    private static final String TAG = "IMAManager";

    /**
     * Called only after the content has ended and IMA then reports that all ads are done.
     */
    interface ContentCompleteCallback {
        void onIMAContentComplete();
    }

    interface PlayerControl {
        void triggerPlayerPlay();

        void triggerPlayerPause();

        void triggerClicked();

        void triggerTapped();
    }

    /**
     * Used by updateProgress to compare milliseconds played against the duration, which is in
     * seconds.
     */
    interface VideoInfo {
        double getVideoDuration();

        int getVideoProgress();
    }

    private final Activity activity;
    private final IMAManagerListener listener;
    private final VideoAdPlayer videoAdPlayer;
    private final ImaSdkFactory sdkFactory = ImaSdkFactory.getInstance();

    private PlayerControl playerControl;
    private ContentCompleteCallback contentCompleteCallback;
    private VideoInfo videoInfo;

    private AdDisplayContainer adDisplayContainer;
    private AdsLoader adsLoader;
    private AdsManager adsManager;
    private String adTagUrl;
    /**
     * Set once progress reaches the duration and reset by setup. It makes contentComplete go to
     * the loader at most once per setup, and it gates the completion callback.
     */
    private boolean contentCompleted;
    /**
     * Kept so that each new container built by setup gets the same obstructions.
     */
    private List<Obstruction> obstructions = new ArrayList<>();

    /**
     * Holds the tag of the latest request, so that onAdError reports the tag together with the
     * error.
     */
    String lastRequestedAdTag;

    IMAManager(Activity activity, IMAManagerListener listener, VideoAdPlayer videoAdPlayer) {
        this.activity = activity;
        this.listener = listener;
        this.videoAdPlayer = videoAdPlayer;
    }

    void setPlayerControl(PlayerControl playerControl) {
        this.playerControl = playerControl;
    }

    void setContentCompleteCallback(ContentCompleteCallback contentCompleteCallback) {
        this.contentCompleteCallback = contentCompleteCallback;
    }

    void setVideoInfo(VideoInfo videoInfo) {
        this.videoInfo = videoInfo;
    }

    /**
     * config is the "ima" section of the player config.
     */
    void setup(HashMap config, ViewGroup view) {
        // Releasing the old manager and loader first stops a repeated setup from leaving them
        // running alongside the new ones.
        destroy();
        // When the key is missing, adTagUrl becomes null.
        adTagUrl = (String) config.get("adTagUrl");
        contentCompleted = false;
        adDisplayContainer = sdkFactory.createAdDisplayContainer(view, videoAdPlayer);
        // Obstructions registered earlier belong to the old container, so they are registered
        // again on the new one.
        setObstructions(obstructions);
        adsLoader = sdkFactory.createAdsLoader(activity, adDisplayContainer);
        adsLoader.addAdErrorListener(this);
        adsLoader.addAdsLoadedListener(this);
    }

    void performAdRequest() {
        // Before setup or after destroy there is no loader, and the request is dropped without any
        // notice.
        if (adsLoader == null) {
            return;
        }
        AdsRequest request = sdkFactory.createAdsRequest();
        request.setAdTagUrl(adTagUrl);
        lastRequestedAdTag = adTagUrl;
        listener.onAdRequestStart(adTagUrl);
        adsLoader.requestAds(request);
    }

    /**
     * Milliseconds of content played; the duration is in seconds.
     */
    void updateProgress(int progressInMilliseconds) {
        // Ignored without a loader or once the content has completed.
        if (adsLoader == null || contentCompleted) {
            return;
        }
        // Example: a duration of 30.5 s gives a threshold of 30500 ms, so 30499 does nothing and
        // 30500 ends the content.
        if (progressInMilliseconds >= videoInfo.getVideoDuration() * 1000) {
            contentCompleted = true;
            adsLoader.contentComplete();
        }
    }

    void onPause() {
        // This is a no-op until onAdsManagerLoaded has stored a manager, as is onResume.
        if (adsManager != null) {
            adsManager.pause();
        }
    }

    void onResume() {
        if (adsManager != null) {
            adsManager.resume();
        }
    }

    void setObstructions(List<Obstruction> obstructions) {
        this.obstructions = obstructions;
        // Without a container the list is only stored, and setup registers it later.
        if (adDisplayContainer == null) {
            return;
        }
        for (Obstruction obstruction : obstructions) {
            adDisplayContainer.registerFriendlyObstruction(
                    sdkFactory.createFriendlyObstruction(obstruction.view, obstruction.purpose, obstruction.reason));
        }
    }

    /**
     * Both fields are set to null so the guards in the other methods treat the manager as torn
     * down.
     */
    void destroy() {
        if (adsManager != null) {
            adsManager.destroy();
            adsManager = null;
        }
        if (adsLoader != null) {
            adsLoader.release();
            adsLoader = null;
        }
    }

    @Override
    public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
        adsManager = adsManagerLoadedEvent.getAdsManager();
        adsManager.addAdEventListener(this);
        // init only prepares the manager; playback starts when the LOADED event arrives.
        adsManager.init();
    }

    @Override
    public void onAdError(AdErrorEvent adErrorEvent) {
        Log.w(TAG, "Ad error: " + adErrorEvent.getError().getMessage());
        // Errors are logged and reported; nothing is retried.
        listener.onAdRequestError(lastRequestedAdTag, adErrorEvent.getError().getMessage());
    }

    @Override
    public void onAdEvent(AdEvent adEvent) {
        switch (adEvent.getType()) {
            case LOADED:
                adsManager.start();
                break;
            case CONTENT_PAUSE_REQUESTED:
                playerControl.triggerPlayerPause();
                break;
            case CONTENT_RESUME_REQUESTED:
                playerControl.triggerPlayerPlay();
                break;
            case CLICKED:
                playerControl.triggerClicked();
                break;
            case TAPPED:
                playerControl.triggerTapped();
                break;
            case ALL_ADS_COMPLETED:
                // Ads that finish before the content has ended do not trigger the callback.
                if (contentCompleted) {
                    contentCompleteCallback.onIMAContentComplete();
                }
                break;
            default:
                break;
        }
    }
}
