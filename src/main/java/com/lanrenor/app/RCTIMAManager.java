/*
 * Exposes the RCTIMA view to React Native. Each new view is registered for host lifecycle events,
 * and each JS prop setter forwards its value to the RCTIMA method of the same name. Numeric ad
 * props arrive as doubles and are cut down to long. The obstructions prop is turned from an array
 * of maps into Obstruction objects by looking up each view by its tag under the view's root.
 */
package com.lanrenor.app;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.google.ads.interactivemedia.v3.api.FriendlyObstructionPurpose;

import java.util.ArrayList;
import java.util.List;

/**
 * View manager of the IMA ad view: each JS prop calls the RCTIMA method that it is named after.
 */
public class RCTIMAManager extends SimpleViewManager<RCTIMA> {

    @Override
    public String getName() {
        // JS refers to the component by this name.
        return "RCTIMA";
    }

    @Override
    protected RCTIMA createViewInstance(ThemedReactContext reactContext) {
        RCTIMA view = new RCTIMA(reactContext);
        // Registering the view lets it receive the host's lifecycle events.
        reactContext.addLifecycleEventListener(view);
        return view;
    }

    @ReactProp(name = "config")
    public void setConfig(RCTIMA view, String config) {
        view.setConfig(config);
    }

    @ReactProp(name = "sendAdRequest")
    public void sendAdRequest(RCTIMA view, boolean sendRequest) {
        view.sendAdRequest(sendRequest);
    }

    @ReactProp(name = "onLoad")
    public void onLoad(RCTIMA view, double duration) {
        view.onLoad(duration);
    }

    @ReactProp(name = "videoProgress")
    public void videoProgress(RCTIMA view, int progressInMilliseconds) {
        view.videoProgress(progressInMilliseconds);
    }

    @ReactProp(name = "onAdLoad")
    public void onAdLoad(RCTIMA view, double duration) {
        // The cast drops the fraction, so 12.9 becomes 12; the same happens for ad progress.
        view.onAdLoad((long) duration);
    }

    @ReactProp(name = "onAdVideoProgress")
    public void onAdVideoProgress(RCTIMA view, double progress) {
        view.onAdVideoProgress((long) progress);
    }

    @ReactProp(name = "onAdPause")
    public void onAdPause(RCTIMA view, boolean paused) {
        // The flag itself is not passed on: any update of this prop calls onAdPause. onAdResume
        // and onAdEnd work the same way.
        view.onAdPause();
    }

    @ReactProp(name = "onAdResume")
    public void onAdResume(RCTIMA view, boolean resumed) {
        view.onAdResume();
    }

    @ReactProp(name = "onAdEnd")
    public void onAdEnd(RCTIMA view, boolean ended) {
        view.onAdEnd();
    }

    /**
     * Each item gives the React tag of a view over the ad (viewTag), its purpose (a
     * FriendlyObstructionPurpose name) and a reason.
     */
    @ReactProp(name = "obstructions")
    public void setObstructions(RCTIMA view, ReadableArray items) {
        List<Obstruction> obstructions = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            ReadableMap item = items.getMap(i);
            // A tag with no matching view under the root gives a null view. valueOf throws
            // IllegalArgumentException for a purpose name that is not a FriendlyObstructionPurpose
            // constant.
            obstructions.add(new Obstruction(view.getRootView().findViewById(item.getInt("viewTag")),
                    FriendlyObstructionPurpose.valueOf(item.getString("purpose")), item.getString("reason")));
        }
        // The new list replaces the earlier one as a whole.
        view.setObstructions(obstructions);
    }
}
