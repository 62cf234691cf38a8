/*
 * A native React Native view that connects the IMA ad SDK to a video player running on the JS
 * side. It acts as IMA's VideoAdPlayer: loadAd, playAd, pauseAd and stopAd become events for JS.
 * JS then reports playback back through onAdLoad, onAdVideoProgress, onAdPause, onAdResume and
 * onAdEnd, and those calls are passed on to every registered VideoAdPlayerCallback. adMediaInfo,
 * adState and the ad progress and duration values tie the two directions together. setConfig must
 * come before onLoad, because onLoad passes the parsed "ima" section to IMAManager and sets the
 * flag that decides how host pause and resume are handled. While the view is attached, a
 * Choreographer callback lays out its children on every frame.
 */
package com.lanrenor.app;

import android.util.Log;
import android.view.Choreographer;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.google.ads.interactivemedia.v3.api.AdPodInfo;
import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class RCTIMA extends RelativeLayout implements LifecycleEventListener, IMAManager.ContentCompleteCallback, IMAManager.PlayerControl, IMAManager.VideoInfo, VideoAdPlayer, IMAManagerListener {
    private static final String TAG = "RCTIMA";

    /**
     * Created in the constructor and destroyed when the view leaves the window.
     */
    private IMAManager imaManager;
    private Choreographer.FrameCallback layoutHack;

    /**
     * Last raw JSON string given to setConfig. It starts as "{}", so a first config of exactly
     * "{}" is skipped.
     */
    private String currentPlayerConfig = "{}";
    /**
     * The "ima" object from the last config that had one. A later config without "ima" leaves it
     * unchanged.
     */
    private LinkedTreeMap imaConfig = null;

    /**
     * Content duration as JS passed it to onLoad, returned by getVideoDuration.
     */
    private double videoDuration;
    /**
     * Last content position in milliseconds reported by JS.
     */
    private int videoProgress;
    /**
     * True only after onLoad ran with an ima config. It chooses whether host pause and resume go
     * to IMAManager or become play and pause requests to JS.
     */
    private boolean isImaActive;

    enum AdState { NONE, PLAYING, PAUSED }
    
    /**
     * Set to PLAYING by onAdLoad and playAd and to PAUSED by pauseAd, and reset to NONE by onAdEnd
     * and release. playAd reads it to choose between onResume and onPlay.
     */
    private AdState adState = AdState.NONE;
    /**
     * Ad position and length in milliseconds as reported by JS; getAdProgress pairs them.
     */
    private long adVideoProgressMs;
    private long adVideoDurationMs;
    /**
     * Ad currently handled, set by loadAd and playAd and cleared by onAdEnd and release. onAdLoad
     * and onAdEnd do nothing while it is null.
     */
    private AdMediaInfo adMediaInfo = null;
    /**
     * Callbacks added through addCallback, in insertion order. The same callback can be added
     * twice, and removeCallback removes only one entry.
     */
    private final List<VideoAdPlayerCallback> adCallbacks = new ArrayList<VideoAdPlayerCallback>(1);

    public RCTIMA(ThemedReactContext context) {
        super(context);

        // The manager gets the current activity and this view twice as constructor arguments. The
        // three setters below then register the view as player control, content-complete callback
        // and source of video info.
        imaManager = new IMAManager(context.getCurrentActivity(), this, this);
        imaManager.setPlayerControl(this);
        imaManager.setContentCompleteCallback(this);
        imaManager.setVideoInfo(this);

        setupLayoutHack();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts the layout loop again if leaving the window stopped it.
        Choreographer.getInstance().removeFrameCallback(layoutHack);
        // Removing first keeps a single copy of the callback queued if it was still pending.
        Choreographer.getInstance().postFrameCallback(layoutHack);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The manager is destroyed before the frame callback is removed and before the superclass
        // detaches.
        this.imaManager.destroy();
        Choreographer.getInstance().removeFrameCallback(layoutHack);
        super.onDetachedFromWindow();
    }

    /**
     * React Native does not lay out natively added children. So every frame this sizes them to the
     * parent and fires a global layout, then reposts itself until the view leaves the window.
     */
    void setupLayoutHack() {
        layoutHack = new Choreographer.FrameCallback() {
            @Override
            public void doFrame(long frameTimeNanos) {
                manuallyLayoutChildren();
                getViewTreeObserver().dispatchOnGlobalLayout();
                Choreographer.getInstance().postFrameCallback(this);
            }
        };
        Choreographer.getInstance().postFrameCallback(layoutHack);
    }

    /**
     * Children marked GONE are measured unspecified and placed with zero size. Every other child
     * is measured exactly to this view's measured size and placed at the origin. For example, a
     * 1080x608 parent places each visible child at 0,0,1080,608.
     */
    void manuallyLayoutChildren() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);

            if (child.getVisibility() == View.GONE) {
                child.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
                child.layout(0, 0, 0,0);
                continue;
            }

            // Fixed width and height to match parent
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            child.measure(
                    MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
        }
    }

    /**
     * Only true starts an ad request; false does nothing.
     */
    public void sendAdRequest(boolean sendRequest) {
        if (sendRequest) {
            this.imaManager.performAdRequest();
        }
    }

    /**
     * A string equal to the previous one returns at once. Malformed JSON prints a stack trace and
     * keeps the earlier imaConfig. Gson turns nested JSON objects into LinkedTreeMap, which is why
     * the "ima" value is cast to it.
     */
    public void setConfig(String config) {
        if (config.equals(this.currentPlayerConfig)) {
            return;
        }

        this.currentPlayerConfig = config;
        HashMap playerConfig = null;

        try {
            Gson gson = new Gson();
            playerConfig = gson.fromJson(config, new TypeToken<HashMap<String, Object>>(){}.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (playerConfig != null && playerConfig.get("ima") != null) {
            this.imaConfig = (LinkedTreeMap) playerConfig.get("ima");
        }
    }

    public void onLoad(double videoDuration) {
        this.videoDuration = videoDuration;

        if (this.imaConfig != null) {
            // The manager receives a new HashMap copy of the top-level ima entries rather than the
            // stored map.
            this.imaManager.setup(new HashMap(this.imaConfig), this);
            this.isImaActive = true;
        } else {
            this.isImaActive = false;
        }
    }

    /**
     * Each report is stored for getVideoProgress and also passed to the manager.
     */
    public void videoProgress(int progressInMilliseconds) {
        this.videoProgress = progressInMilliseconds;
        this.imaManager.updateProgress(progressInMilliseconds);
    }

    /**
     * Called from JS once the ad media has loaded. It is ignored until loadAd has supplied media;
     * otherwise it marks the ad as playing, stores its length and tells every callback the ad
     * loaded.
     */
    public void onAdLoad(long duration) {

        Log.d(TAG, "Called onAdLoad - DURATION = " + Long.toString(duration));

        if (this.adMediaInfo == null) {
            Log.d(TAG, "Invalid onAdLoad (called without media info)");
            return;
        }

        this.adState = AdState.PLAYING;
        this.adVideoDurationMs = duration;

        Log.d(TAG, "adCallbacks size = " + Integer.toString(adCallbacks.size()));
        for (int i = 0; i < adCallbacks.size(); i++) {
            Log.d(TAG, "Calling adCallback = " + Integer.toString(i));

            adCallbacks.get(i).onLoaded(adMediaInfo);
        }
    }

    /**
     * Stores the position, then sends each callback a new progress snapshot built from it and the
     * stored duration.
     */
    public void onAdVideoProgress(long progress) {
        Log.d(TAG, "Called onAdVideoProgress + PROGRESS = " + Long.toString(progress));
        this.adVideoProgressMs = progress;
        for (int i = 0; i < adCallbacks.size(); i++) {
            adCallbacks.get(i).onAdProgress(adMediaInfo, this.getAdProgress());
        }
    }

    /**
     * Only notifies callbacks; adState is changed by pauseAd, not here.
     */
    public void onAdPause() {
        Log.d(TAG, "Called onPause");

        for (int i = 0; i < adCallbacks.size(); i++) {
            adCallbacks.get(i).onPause(adMediaInfo);
        }
    }

    public void onAdResume() {
        Log.d(TAG, "Called onResume");

        for (int i = 0; i < adCallbacks.size(); i++) {
            adCallbacks.get(i).onResume(adMediaInfo);
        }
    }

    /**
     * adState is reset before the callbacks run, and adMediaInfo is cleared only after them, so
     * each callback still gets the ad that ended.
     */
    public void onAdEnd() {
        Log.d(TAG, "Called onAdEnd");

        if (this.adMediaInfo == null) {
            Log.d(TAG, "Invalid onAdEnd");
            return;
        }

        this.adState = AdState.NONE;

        for (int i = 0; i < adCallbacks.size(); i++) {
            adCallbacks.get(i).onEnded(adMediaInfo);
        }

        this.adMediaInfo = null;
    }

    // ---------
    // CALLBACKS
    // ---------

    @Override
    public void onIMAContentComplete() {
        // IMA reports that the content is complete; JS receives an onFinish event.
        this.dispatchFinishEvent();
    }

    /**
     * With IMA active the manager handles the resume; without it, JS is asked to play the content.
     */
    @Override
    public void onHostResume() {
        if (this.isImaActive) {
            this.imaManager.onResume();
        } else {
            this.triggerPlayerPlay();
        }
    }

    /**
     * Same split as onHostResume, for pause.
     */
    @Override
    public void onHostPause() {
        if (this.isImaActive) {
            this.imaManager.onPause();
        } else {
            this.triggerPlayerPause();
        }
    }

    @Override
    public void onHostDestroy() {
        Log.d(TAG, "onHostDestroy");
    }

    // -----------------
    // DISPATCH METHODS
    // -----------------

    private void dispatchFinishEvent() {
        // Events go through RCTEventEmitter keyed by this view's id, so they reach this view's JS
        // component; this one carries no data.
        WritableMap event = Arguments.createMap();

        ReactContext reactContext = (ReactContext)getContext();
        reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
            getId(),
            "onFinish",
            event);
    }

    @Override
    public void triggerPlayerPlay() {
        WritableMap event = Arguments.createMap();

        ReactContext reactContext = (ReactContext)getContext();
        reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
            getId(),
            "onPlayRequested",
            event);
    }

    @Override
    public void triggerPlayerPause() {
        WritableMap event = Arguments.createMap();

        ReactContext reactContext = (ReactContext)getContext();
        reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
            getId(),
            "onPauseRequested",
            event);
    }

    @Override
    public void triggerClicked() {
        WritableMap event = Arguments.createMap();

        ReactContext reactContext = (ReactContext)getContext();
        reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
            getId(),
            "onClicked",
            event);
    }

    @Override
    public void triggerTapped() {
        WritableMap event = Arguments.createMap();

        ReactContext reactContext = (ReactContext)getContext();
        reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
            getId(),
            "onTapped",
            event);
    }

    @Override
    public double getVideoDuration() {
        return this.videoDuration;
    }

    @Override
    public int getVideoProgress() {
        return this.videoProgress;
    }

    /**
     * Stores the media and sends JS the ad's URL as "src", together with the ad tag the manager
     * last requested, so JS can load the ad.
     */
    @Override
    public void loadAd(AdMediaInfo adMediaInfo, AdPodInfo adPodInfo) {
        if (adMediaInfo == null) {
            Log.d(TAG, "Called loadAd without info");
            return;
        }

        Log.d(TAG, "Called loadAd " + adMediaInfo.getUrl());

        this.adMediaInfo = adMediaInfo;

        WritableMap event = Arguments.createMap();
        event.putString("src", adMediaInfo.getUrl());
        event.putString("adTag", this.imaManager.lastRequestedAdTag);

        ReactContext reactContext = (ReactContext)getContext();
        reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                getId(),
                "onLoadAdRequested",
                event);
    }

    /**
     * The state check happens inside the loop, before adState is set to PLAYING after the JS
     * event. A playAd that follows pauseAd therefore gives callbacks onResume, and any other
     * playAd gives onPlay.
     */
    @Override
    public void playAd(AdMediaInfo adMediaInfo) {
        if (adMediaInfo == null) {
            Log.d(TAG, "Called playAd without info");
            return;
        }
        
        Log.d(TAG, "Called playAd " + adMediaInfo.getUrl());

        this.adMediaInfo = adMediaInfo;

        for (int i = 0; i < adCallbacks.size(); i++) {
            if (this.adState == AdState.PAUSED) {
                adCallbacks.get(i).onResume(this.adMediaInfo);
            } else {
                adCallbacks.get(i).onPlay(this.adMediaInfo);
            }
        }

        WritableMap event = Arguments.createMap();

        ReactContext reactContext = (ReactContext)getContext();
        reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
            getId(),
            "onPlayAdRequested",
            event);
        this.adState = AdState.PLAYING;
    }

    /**
     * Only JS is told here; callbacks hear about the pause when JS calls onAdPause.
     */
    @Override
    public void pauseAd(AdMediaInfo adMediaInfo) {
        if (adMediaInfo == null) {
            Log.d(TAG, "Called pauseAd without info");
            return;
        }

        Log.d(TAG, "called pauseAd");

        WritableMap event = Arguments.createMap();

        ReactContext reactContext = (ReactContext)getContext();
        reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                getId(),
                "onPauseAdRequested",
                event);
        this.adState = AdState.PAUSED;
    }

    /**
     * Sends JS an event only; adMediaInfo and adState stay as they are until onAdEnd or release.
     */
    @Override
    public void stopAd(AdMediaInfo adMediaInfo) {
        if (adMediaInfo == null) {
            Log.d(TAG, "Called stopAd without info");
            return;
        }

        Log.d(TAG, "called stopAd");

        WritableMap event = Arguments.createMap();

        ReactContext reactContext = (ReactContext)getContext();
        reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                getId(),
                "onStopAdRequested",
                event);
    }

    @Override
    public void onAdRequestStart(String adTagUrl) {
        WritableMap event = Arguments.createMap();
        event.putString("adTag", adTagUrl);

        ReactContext reactContext = (ReactContext)getContext();
        reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
            getId(),
            "onRequest",
            event);
    }

    @Override
    public void onAdRequestError(String adTag, String error) {
        WritableMap event = Arguments.createMap();
        event.putString("adTag", adTag);
        event.putString("errorMessage", error);

        ReactContext reactContext = (ReactContext)getContext();
        reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
            getId(),
            "onError",
            event);
    }

    @Override
    public void release() {
        Log.d(TAG, "called release");

        this.adMediaInfo = null;
        this.adState = AdState.NONE;
    }

    @Override
    public void addCallback(VideoAdPlayerCallback videoAdPlayerCallback) {
        Log.d(TAG, "Called addCallback");

        this.adCallbacks.add(videoAdPlayerCallback);
    }

    @Override
    public void removeCallback(VideoAdPlayerCallback videoAdPlayerCallback) {
        Log.d(TAG, "Called removeCallback");

        this.adCallbacks.remove(videoAdPlayerCallback);
    }

    @Override
    public VideoProgressUpdate getAdProgress() {
        return new VideoProgressUpdate(this.adVideoProgressMs, this.adVideoDurationMs);
    }

    public void setObstructions(List<Obstruction> obstructions) {
        this.imaManager.setObstructions(obstructions);
     }

    @Override
    public int getVolume() {
        return 80;
    }

}
