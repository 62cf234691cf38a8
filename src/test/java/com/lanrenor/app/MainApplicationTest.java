/*
 * Starts the application under Robolectric and checks what its start leaves behind: the SDK
 * enabled, the Cast flag off and each service's log line. It also checks the native modules and
 * IMA view manager that the React host builds once MainActivity is set up. A second test swaps in
 * a subclass that sets television UI mode first, and expects only the Comscore step to have run.
 */
package com.lanrenor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Host.log;
import static testing.Host.waitFor;

import android.app.UiModeManager;
import android.content.res.Configuration;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactContext;
import com.reactnative.googlecast.GoogleCastModule;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import tv.belsario.api.BelsarioContext;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

  @Test
  public void startInitialisesTheSdkAndTheReactHost() {
    MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
    assertTrue(BelsarioContext.getInstance().isSdkEnabled());
    assertFalse(GoogleCastModule.CAST_AVAILABLE);
    assertTrue(log("MainApplication").contains("Comscore initialized"));
    assertTrue(log("BELSARIO").contains("Belsario INITIALIZED with appID = YOUR_BELSARIO_APP_ID"));
    // The FCM token arrives from background work, so the main looper runs until its line appears
    // or ten seconds pass.
    waitFor(() -> !log("Firebase FCM Token").isEmpty());

    Robolectric.buildActivity(MainActivity.class).setup();
    ReactContext reactContext = app.getReactNativeHost().getReactContext();
    for (Class<? extends NativeModule> module : Arrays.asList(RNAdvertisingId.class, RNKeepScreenOn.class,
        RNDeepLink.class, OTConsent.class, RNInstallReferrer.class, RNComscoreStreaming.class)) {
      // The class name is the assertion message, so a missing module is named in the failure.
      assertNotNull(module.getSimpleName(), reactContext.getNativeModule(module));
    }
    assertTrue(log("ReactNativeHost").contains("View manager created: RCTIMA"));
    assertEquals("StreamApp", log("ReactActivity").get(0).replace("Running main component ", ""));
  }

  /** The app on a television: the UI mode is set before the app starts. */
  public static class TelevisionApp extends MainApplication {
    @Override
    public void onCreate() {
      // The mode is set before super.onCreate so the start already sees a television, which is
      // what keeps the later SDK and Cast logs empty.
      shadowOf((UiModeManager) getSystemService(UI_MODE_SERVICE)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
      super.onCreate();
    }
  }

  @Test
  @Config(application = TelevisionApp.class)
  public void onATelevisionNothingAfterTheCheckRuns() {
    assertTrue(log("MainApplication").contains("Comscore initialized"));
    assertTrue(log("BELSARIO").isEmpty());
    assertTrue(log("BelsarioContext").isEmpty());
    assertTrue(log("RNGoogleCast").isEmpty());
  }
}
