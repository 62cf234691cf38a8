/*
 * Sets up the React Native host and the process-wide SDKs when the app process starts. The host
 * builds its native package list from the autolinked packages, then the app's own package, the
 * cast package and a unimodules adapter over a registry provider created when the object is built.
 * onCreate asks Firebase for an instance ID in the background and logs the token, loads native
 * libraries, and starts comScore if a publisher id resource is non-empty. Then, on devices that
 * are not in TV mode, it starts either Belsario or Google Cast and records which one in
 * GoogleCastModule.CAST_AVAILABLE.
 */
package com.lanrenor.app;

import android.app.Application;
import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.comscore.Analytics;
import com.comscore.PublisherConfiguration;
import com.facebook.react.PackageList;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.soloader.SoLoader;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.lanrenor.app.generated.BasePackageList;
import com.reactnative.googlecast.GoogleCastModule;
import com.reactnative.googlecast.GoogleCastPackage;

import java.util.Arrays;
import java.util.List;

import org.unimodules.adapters.react.ModuleRegistryAdapter;
import org.unimodules.adapters.react.ReactModuleRegistryProvider;
import org.unimodules.core.interfaces.SingletonModule;

import tv.belsario.rnsender.BelsarioBootstrap;

public class MainApplication extends Application implements ReactApplication {
  /**
   * Registry provider built from the generated base package list with no singleton modules;
   * getPackages wraps this same instance, so every host build shares one registry.
   */
  private final ReactModuleRegistryProvider mModuleRegistryProvider = new ReactModuleRegistryProvider(new BasePackageList().getPackageList(), Arrays.<SingletonModule>asList());

  private final String TAG = "MainApplication";

  private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
    @Override
    public boolean getUseDeveloperSupport() {
      // Developer support is off whatever the build type, so the host does not use the development
      // tooling.
      return false;
    }

    @Override
    protected List<ReactPackage> getPackages() {
      // Autolinked packages come first, then the app package, the cast package and the unimodules
      // adapter.
      List<ReactPackage> packages = new PackageList(this).getPackages();

      List<ReactPackage> unimodules = Arrays.<ReactPackage>asList(
          new ModuleRegistryAdapter(mModuleRegistryProvider)
      );
      packages.add(new RNLanrenorPackage());
      packages.add(new GoogleCastPackage());
      packages.addAll(unimodules);

      return packages;
    }

    @Override
    protected String getJSMainModuleName() {
      // Name of the JavaScript entry module the host loads.
      return "index";
    }
  };

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }

  @Override
  public void onCreate() {
    super.onCreate();

    // The token request is asynchronous, so onCreate carries on at once and the listener runs
    // later; on failure it logs a warning with the exception and returns without reading a result.
    FirebaseInstanceId.getInstance().getInstanceId()
      .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
        @Override
        public void onComplete(Task<InstanceIdResult> task) {
          if (!task.isSuccessful()) {
            Log.w("Firebase FCM Token", "getInstanceId failed", task.getException());
            return;
          }

          // Get new Instance ID token
          String token = task.getResult().getToken();

          Log.d("Firebase FCM Token", token);
        }
      });

    // SoLoader must be initialized before React Native loads any native library.
    SoLoader.init(this, /* native exopackage */ false);
    // initializeFlipper has an empty body, so this call does nothing.
    initializeFlipper(this);
    this.initializeComscore();
    // The current UI mode comes from the system UiModeManager service.
    UiModeManager uiModeManager = (UiModeManager) getApplicationContext().getSystemService(UI_MODE_SERVICE);
    // On a TV UI mode the method returns here, so neither Belsario nor Google Cast is set up and
    // CAST_AVAILABLE is never written.
    boolean belsarioDisabled = uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION; // ANDROID TV
    if (belsarioDisabled) {
      return;
    }

    // Google Cast is used only when Belsario was not initialized
    boolean googleCastEnabled = true;
    // Reading a string resource that does not exist throws, which lands in the catch below and
    // leaves Google Cast enabled.
    try {
      String belsarioEnabled = getResources().getString(R.string.BELSARIO_ENABLE_ANDROID);
      String belsarioAppId = getResources().getString(R.string.BELSARIO_APP_ID);

      // Only the exact lowercase text "true" enables Belsario.
      if (belsarioEnabled.equals("true")) {
        BelsarioBootstrap.getInstance().initialize(this, belsarioAppId);
        googleCastEnabled = false;
        Log.i("BELSARIO", "Belsario INITIALIZED with appID = " + belsarioAppId);
      }
    } catch (Exception exception) {
      Log.w("BELSARIO", "Belsario config variables not found. Belsario NOT INITIALIZED");
    }

    // The static CAST_AVAILABLE flag is written before initializeCast runs.
    if (googleCastEnabled) {
      Log.i("BELSARIO", "GoogleCast INITIALIZED");
      GoogleCastModule.CAST_AVAILABLE = true;
      GoogleCastModule.initializeCast(this);
    } else {
      GoogleCastModule.CAST_AVAILABLE = false;
    }

  }

  /**
   * Reads the publisher id from the COMSCORE_C2_VALUE string resource and returns early if it is
   * empty. Otherwise it builds a publisher configuration, adds it as a client and only then starts
   * analytics, so the client is registered before the start call.
   */
  public void initializeComscore() {
    String comScoreId = this.getString(R.string.COMSCORE_C2_VALUE);

    if (comScoreId.isEmpty()) {
      Log.d(TAG, "Comscore configuration not found");
      return;
    }

    PublisherConfiguration config = new PublisherConfiguration.Builder()
      .publisherId(comScoreId)
      .build();

    Log.d(TAG, "Comscore initialized");

    Analytics.getConfiguration().addClient(config);
    Analytics.start(this);
  }

  /**
   * Empty hook that onCreate calls.
   */
  private static void initializeFlipper(Context context) {
  }
}
