// Stand-in for React Native's ReactNativeHost. The real host runs only with its native libraries,
// which this JVM lacks: this one builds the ReactApplicationContext and creates the native modules
// and view managers of every package of getPackages(); the JS side is the context's logging one.
package com.facebook.react;

import android.app.Application;
import android.util.Log;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

public abstract class ReactNativeHost {
  private static final String TAG = "ReactNativeHost";
  private final Application mApplication;
  private ReactApplicationContext mReactContext;

  protected ReactNativeHost(Application application) {
    mApplication = application;
  }

  public abstract boolean getUseDeveloperSupport();

  protected abstract List<ReactPackage> getPackages();

  protected String getJSMainModuleName() {
    return "index.android";
  }

  /** Builds the context, its native modules and view managers on the first call. */
  public synchronized ReactApplicationContext getReactContext() {
    if (mReactContext == null) {
      ReactApplicationContext context = new ReactApplicationContext(mApplication);
      List<NativeModule> modules = new ArrayList<>();
      for (ReactPackage reactPackage : getPackages()) {
        for (NativeModule module : reactPackage.createNativeModules(context)) {
          Log.i(TAG, "Native module created: " + module.getName());
          modules.add(module);
        }
        for (ViewManager viewManager : reactPackage.createViewManagers(context)) {
          Log.i(TAG, "View manager created: " + viewManager.getName());
        }
      }
      context.initializeWithInstance(modules);
      Log.i(TAG, "JS main module: " + getJSMainModuleName());
      mReactContext = context;
    }
    return mReactContext;
  }
}
