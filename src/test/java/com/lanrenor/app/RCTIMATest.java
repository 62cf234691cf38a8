/*
 * Drives the IMA ad view through its view manager's props and commands as JS would, and reads what
 * JS received from the ReactNativeJS log through Host.js(). Each test mounts a fresh view with id
 * 7 as the activity's content. The tests cover event order around a pre-roll, when an ad request
 * is made, host pause and resume, child layout and a request error.
 */
package com.lanrenor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testing.Host.js;
import static org.robolectric.Shadows.shadowOf;
import static testing.Host.log;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

/** The IMA ad view as JS drives it through its view manager. */
@RunWith(RobolectricTestRunner.class)
public class RCTIMATest {
  private static final String CONFIG = "{\"ima\":{\"adTagUrl\":\"https://ads.example/tag\"},\"autoplay\":true}";

  private ActivityController<MainActivity> activity;
  private RCTIMAManager manager;
  private RCTIMA view;

  @Before
  public void mountTheView() {
    activity = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
    ReactApplicationContext reactContext = ((MainApplication) RuntimeEnvironment.getApplication()).getReactNativeHost().getReactContext();
    // The test relies on the IMA manager being first in createViewManagers; the cast fails if that
    // order changes.
    manager = (RCTIMAManager) new RNLanrenorPackage().createViewManagers(reactContext).get(0);
    view = manager.createView(new ThemedReactContext(reactContext, activity.get()));
    view.setId(7);
    activity.get().setContentView(view);
  }

  private static String event(String name, String body) {
    // Each view event reaches JS as a receiveEvent line for tag 7, e.g. event("onTapped", "{}")
    // gives "RCTEventEmitter.receiveEvent[7, onTapped, {}]".
    return "RCTEventEmitter.receiveEvent[7, " + name + ", " + body + "]";
  }

  @Test
  public void adPlaysBeforeTheContent() {
    FrameLayout controls = new FrameLayout(activity.get());
    controls.setId(12);
    ((FrameLayout) view.getParent()).addView(controls);
    WritableMap obstruction = Arguments.createMap();
    obstruction.putInt("viewTag", 12);
    obstruction.putString("purpose", "VIDEO_CONTROLS");
    obstruction.putString("reason", "player controls");
    WritableArray obstructions = Arguments.createArray();
    obstructions.pushMap(obstruction);
    // Tag 12 names the sibling added above; the first IMA log line shows it was registered as a
    // friendly obstruction when the request went out.
    manager.setObstructions(view, obstructions);

    manager.setConfig(view, CONFIG);
    manager.onLoad(view, 60);
    manager.sendAdRequest(view, true);
    assertTrue(log("IMA").get(0).startsWith("registerFriendlyObstruction FriendlyObstruction{view=android.widget.FrameLayout"));
    // A 15000 ms ad and 5000 ms of progress give the "ad progress 5000/15000 ms" line checked at
    // the end.
    manager.onAdLoad(view, 15000);
    manager.onAdVideoProgress(view, 5000);
    // The same click is onClicked while the ad plays and onTapped once it has ended.
    view.performClick();
    manager.onAdEnd(view, true);
    // onAdEnd twice yields one onPlayRequested, so the repeat adds no event.
    manager.onAdEnd(view, true);
    view.performClick();
    manager.videoProgress(view, 30000);
    // 30 s of the 60 s content gives no event; reaching 60 s gives onFinish.
    manager.videoProgress(view, 60000);

    assertEquals(Arrays.asList(
        event("onRequest", "{adTag=https://ads.example/tag}"),
        event("onLoadAdRequested", "{src=https://ads.example/tag, adTag=https://ads.example/tag}"),
        event("onPauseRequested", "{}"),
        event("onPlayAdRequested", "{}"),
        event("onClicked", "{}"),
        event("onPlayRequested", "{}"),
        event("onTapped", "{}"),
        event("onFinish", "{}")), js());
    assertTrue(log("IMA").contains("ad progress 5000/15000 ms"));
  }

  @Test
  public void configRulesAndAdsWithoutMedia() {
    // Without IMA set up, before onLoad or with no "ima" config, no request is made.
    manager.sendAdRequest(view, true);
    manager.setConfig(view, "{\"autoplay\":true}");
    manager.onLoad(view, 60);
    manager.sendAdRequest(view, true);
    assertTrue(js().isEmpty());

    manager.setConfig(view, CONFIG);
    // An autoplay-only config keeps the ad tag set earlier, as the request at the end still
    // carries it.
    manager.setConfig(view, "{\"autoplay\":false}");
    manager.onAdLoad(view, 15000);
    manager.onAdEnd(view, true);
    // Ad callbacks before any ad request are logged as invalid and send nothing to JS.
    assertTrue(log("RCTIMA").containsAll(Arrays.asList("Invalid onAdLoad (called without media info)", "Invalid onAdEnd")));
    manager.onLoad(view, 60);
    // The second argument decides the request: false sends nothing, true sends onRequest.
    manager.sendAdRequest(view, false);
    assertTrue(js().isEmpty());
    manager.sendAdRequest(view, true);
    assertEquals(event("onRequest", "{adTag=https://ads.example/tag}"), js().get(0));
  }

  @Test
  public void hostPauseAndResume() {
    // Without IMA, JS is asked to pause and play the content.
    manager.onLoad(view, 60);
    activity.pause().resume();
    assertEquals(Arrays.asList(event("onPauseRequested", "{}"), event("onPlayRequested", "{}")), js());

    // With IMA, the ad pauses, and playAd after pauseAd resumes it.
    manager.setConfig(view, CONFIG);
    manager.onLoad(view, 60);
    manager.sendAdRequest(view, true);
    activity.pause().resume();
    // The first six events come before this pause, so subList(6, 8) holds just its two.
    assertEquals(Arrays.asList(event("onPauseAdRequested", "{}"), event("onPlayAdRequested", "{}")), js().subList(6, 8));
    assertTrue(log("IMA").contains("ad event RESUMED"));
  }

  @Test
  public void nativeChildrenFillTheViewWhileItIsInTheWindow() {
    // A paused choreographer runs frame callbacks only as the looper's clock moves, so each
    // idleFor below is where layout happens.
    ShadowChoreographer.setPaused(true);
    View hidden = new View(activity.get());
    hidden.setVisibility(View.GONE);
    View shown = new View(activity.get());
    view.addView(hidden, 10, 10);
    view.addView(shown, 10, 10);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    assertEquals(view.getWidth(), shown.getWidth());
    assertTrue(shown.getWidth() > 10);

    // Out of the window no frame lays out its children; back in, they fill it again.
    ViewGroup parent = (ViewGroup) view.getParent();
    parent.removeView(view);
    View later = new View(activity.get());
    view.addView(later, 10, 10);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    assertEquals(0, later.getWidth());
    parent.addView(view);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    assertEquals(shown.getWidth(), later.getWidth());
  }

  @Test
  public void anAdRequestErrorReachesJs() {
    manager.setConfig(view, "{\"ima\":{\"adTagUrl\":\"\"}}");
    manager.onLoad(view, 60);
    manager.sendAdRequest(view, true);
    // An empty ad tag still sends onRequest, and the failure reaches JS as onError with the tag
    // and message.
    assertEquals(Arrays.asList(event("onRequest", "{adTag=}"), event("onError", "{adTag=, errorMessage=Ad tag URL is empty}")), js());
  }
}
