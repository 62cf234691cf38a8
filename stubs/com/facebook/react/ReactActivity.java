// Stand-in for React Native's ReactActivity: starts the application's React Native host and relays
// the host's resume, pause and destroy to the context's LifecycleEventListeners.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.facebook.react.bridge.ReactContext;

public abstract class ReactActivity extends Activity {
  protected String getMainComponentName() {
    return null;
  }

  private ReactContext getReactContext() {
    return ((ReactApplication) getApplication()).getReactNativeHost().getReactContext();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getReactContext();
    Log.i("ReactActivity", "Running main component " + getMainComponentName());
  }

  @Override
  protected void onResume() {
    super.onResume();
    getReactContext().onHostResume(this);
  }

  @Override
  protected void onPause() {
    getReactContext().onHostPause();
    super.onPause();
  }

  @Override
  protected void onDestroy() {
    getReactContext().onHostDestroy();
    super.onDestroy();
  }
}
