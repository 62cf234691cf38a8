/*
 * Starts MainActivity with a chosen intent, takes a native module from the React context that the
 * host built, and calls it as JS would. Replies are read from a JsPromise or from the
 * ReactNativeJS and tag logs. Tests cover deep links, the store's install referrer, comScore
 * playback and metadata, the advertising id, the keep-screen-on flag and consent from shared
 * preferences.
 */
package com.lanrenor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Host.js;
import static testing.Host.log;
import static testing.Host.waitFor;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.WindowManager;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import testing.Host;
import testing.Host.JsPromise;

/** The native modules of RNLanrenorPackage, as the React Native host creates them and JS calls them. */
@RunWith(RobolectricTestRunner.class)
public class ReactModulesTest {
  private static final String LINK = "https://links.streamapp.example/show/1";

  private final Application app = RuntimeEnvironment.getApplication();
  private ActivityController<MainActivity> activity;

  /**
   * The activity is set up before the context is read; the controller is kept so tests can send
   * new intents or end the activity.
   */
  private ReactApplicationContext start(Intent intent) {
    activity = Robolectric.buildActivity(MainActivity.class, intent).setup();
    return ((MainApplication) app).getReactNativeHost().getReactContext();
  }

  private static Intent link(String action, String url) {
    return new Intent(action, url == null ? null : Uri.parse(url));
  }

  private static Object resolved(JsPromise promise) {
    // Replies may come from background work, so the main looper runs until the promise settles; a
    // rejection also ends the wait and returns null.
    waitFor(() -> promise.settled);
    return promise.value;
  }

  @Test
  public void deepLinksReachJs() {
    RNDeepLink deepLink = start(link(Intent.ACTION_VIEW, LINK)).getNativeModule(RNDeepLink.class);
    JsPromise initial = new JsPromise();
    deepLink.getInitialURL(initial);
    assertEquals(LINK, resolved(initial));

    activity.newIntent(link(Intent.ACTION_VIEW, LINK + "?episode=2"));
    // A link arriving while the activity runs is emitted to JS as an onDeepLink device event with
    // the full url, query included.
    assertEquals(Collections.singletonList("RCTDeviceEventEmitter.emit[onDeepLink, {url=" + LINK + "?episode=2}]"), js());
  }

  @Test
  public void deepLinksOtherwiseGiveNothing() {
    RNDeepLink deepLink = start(link(Intent.ACTION_SEND, LINK)).getNativeModule(RNDeepLink.class);
    JsPromise otherAction = new JsPromise();
    deepLink.getInitialURL(otherAction);
    // Only ACTION_VIEW with data counts: the SEND launch resolves null, and neither later intent
    // emits anything.
    assertNull(resolved(otherAction));
    activity.newIntent(link(Intent.ACTION_SEND, LINK));
    activity.newIntent(link(Intent.ACTION_VIEW, null));
    assertTrue(js().isEmpty());

    activity.pause().stop().destroy();
    JsPromise noActivity = new JsPromise();
    // With the activity destroyed the initial URL still resolves, with null.
    deepLink.getInitialURL(noActivity);
    assertNull(resolved(noActivity));

    // A module on a bare ReactApplicationContext emits nothing even for a valid link.
    RNDeepLink.initModule(new ReactApplicationContext(app)).onNewIntent(link(Intent.ACTION_VIEW, LINK));
    assertTrue(js().isEmpty());
  }

  @Test
  public void installReferrerIsKeptFromTheStoreBroadcast() {
    RNInstallReferrer referrer = start(new Intent()).getNativeModule(RNInstallReferrer.class);
    JsPromise none = new JsPromise();
    referrer.getInstallReferrer(none);
    // Before any broadcast the referrer resolves to an empty string rather than null.
    assertEquals("", resolved(none));

    // The store's broadcast reaches the receivers that the manifest declares for it.
    Intent broadcast = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=store");
    // Receivers are looked up through the package manager and built by reflection, so whatever the
    // manifest registers is what gets the broadcast.
    for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(broadcast, 0)) {
      ((BroadcastReceiver) Host.call(() -> Class.forName(receiver.activityInfo.name).newInstance())).onReceive(app, broadcast);
    }
    JsPromise kept = new JsPromise();
    referrer.getInstallReferrer(kept);
    assertEquals("utm_source=store", resolved(kept));
  }

  /**
   * Pairs alternating keys and values, choosing the put method by the value's type. Any other
   * value must be a ReadableMap or the cast fails, and an odd count ends in an index error.
   */
  private static WritableMap map(Object... keysAndValues) {
    WritableMap map = Arguments.createMap();
    for (int i = 0; i < keysAndValues.length; i += 2) {
      String key = (String) keysAndValues[i];
      Object value = keysAndValues[i + 1];
      if (value instanceof String) {
        map.putString(key, (String) value);
      } else if (value instanceof Integer) {
        map.putInt(key, (Integer) value);
      } else if (value instanceof Boolean) {
        map.putBoolean(key, (Boolean) value);
      } else {
        map.putMap(key, (ReadableMap) value);
      }
    }
    return map;
  }

  private static String lastComscoreCall() {
    // Newest comScore log line; it throws when nothing has been logged.
    return log("comScore").get(log("comScore").size() - 1);
  }

  @Test
  public void comscoreGetsPlaybackAndMetadata() {
    RNComscoreStreaming comscore = start(new Intent()).getNativeModule(RNComscoreStreaming.class);
    comscore.notifyPlay();
    assertEquals("notifyPlay", lastComscoreCall());
    // lengthMs becomes length and the "1" flag sets classifyAsCompleteEpisode; keys not given
    // print as empty.
    comscore.setMetadata(map("programTitle", "Show", "lengthMs", 30000, "completeEpisodeFlag", "1", "c3", "news"));
    assertEquals("setMetadata ContentMetadata{mediaType=112, length=30000, uniqueId=, publisherName=, programId=, "
        + "programTitle=Show, episodeTitle=, episodeSeasonNumber=, episodeNumber=, genreName=, classifyAsCompleteEpisode=true, "
        + "stationTitle=, dictionaryClassificationC3=news, dictionaryClassificationC4=, dictionaryClassificationC6=}", lastComscoreCall());
  }

  @Test
  public void comscoreMetadataRules() {
    RNComscoreStreaming comscore = start(new Intent()).getNativeModule(RNComscoreStreaming.class);
    // Content whenever programTitle is there; values of the wrong type are dropped; only "1" is a complete episode.
    comscore.setMetadata(map("programTitle", 5, "lengthMs", "30000", "completeEpisodeFlag", true,
        "relatedContentMetadata", map("programTitle", "Other")));
    // Here that gives an empty title, length 0 and a false flag, and the related map is ignored
    // because programTitle is present.
    assertTrue(lastComscoreCall().startsWith("setMetadata ContentMetadata{mediaType=112, length=0, "));
    assertTrue(lastComscoreCall().contains("programTitle=, ") && lastComscoreCall().contains("classifyAsCompleteEpisode=false"));

    // An ad: its length and type from the outer map, the content's from the related map.
    comscore.setMetadata(map("relatedContentMetadata", map("programTitle", "Show", "lengthMs", 60000),
        "lengthMs", 15000, "mediaType", "OnDemandPreRoll"));
    assertTrue(lastComscoreCall().startsWith("setMetadata AdvertisementMetadata{mediaType=211, length=15000, "
        + "relatedContentMetadata=ContentMetadata{mediaType=112, length=60000, "));
    comscore.setMetadata(map("relatedContentMetadata", map(), "mediaType", "OnDemandMidRoll"));
    // A mid-roll without lengthMs gets length 0 and its own media type.
    assertTrue(lastComscoreCall().startsWith("setMetadata AdvertisementMetadata{mediaType=212, length=0"));
    comscore.setMetadata(map("relatedContentMetadata", map(), "mediaType", "onDemandPreRoll"));
    // The lowercase spelling gives a third type, so the name is matched with its case.
    assertTrue(lastComscoreCall().startsWith("setMetadata AdvertisementMetadata{mediaType=200"));

    // Neither content nor ad: nothing reaches comScore.
    int calls = log("comScore").size();
    comscore.setMetadata(map("relatedContentMetadata", "not a map"));
    assertEquals(calls, log("comScore").size());
    // A relatedContentMetadata that is not a map, with no programTitle, is neither kind, so only
    // an error line is logged.
    assertTrue(log("RNComscoreStreaming").contains("Invalid setMetadata call"));
  }

  @Test
  public void advertisingIdResolvesWithItsLimitFlag() {
    RNAdvertisingId advertisingId = start(new Intent()).getNativeModule(RNAdvertisingId.class);
    JsPromise promise = new JsPromise();
    advertisingId.getAdvertisingId(promise);
    ReadableMap result = (ReadableMap) resolved(promise);
    // The expected id comes from the same Play services call, so the check holds for whatever id
    // the environment gives.
    assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(app).getId(), result.getString("advertisingId"));
    assertEquals("{advertisingId=" + result.getString("advertisingId") + ", isLimitAdTrackingEnabled=false}", result.toString());
  }

  @Test
  public void keepScreenOnSetsAndClearsTheWindowFlag() {
    RNKeepScreenOn keepScreenOn = start(new Intent()).getNativeModule(RNKeepScreenOn.class);
    keepScreenOn.keepScreenOn(true);
    // The flag change is applied on the main thread, so the looper is idled before the window's
    // flags are read.
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue((activity.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    keepScreenOn.keepScreenOn(false);
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse((activity.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
  }

  @Test
  public void consentIsReadFromTheTcfKeys() {
    OTConsent consent = start(new Intent()).getNativeModule(OTConsent.class);
    JsPromise none = new JsPromise();
    consent.getConsent(none);
    // With nothing stored, the TC string is present as empty while gdprApplies is left out.
    assertEquals("{IABTCF_TCString=}", resolved(none).toString());

    PreferenceManager.getDefaultSharedPreferences(app).edit()
        .putString("IABTCF_TCString", "CPXxRfAPXxRfAAfKABENB").putInt("IABTCF_gdprApplies", 1).apply();
    JsPromise given = new JsPromise();
    consent.getConsent(given);
    assertEquals("{IABTCF_TCString=CPXxRfAPXxRfAAfKABENB, IABTCF_gdprApplies=1}", resolved(given).toString());
  }
}
