// Stand-in for the Google Cast React Native module. Google Cast is a device service that this
// host lacks: initializeCast only logs.
package com.reactnative.googlecast;

import android.content.Context;
import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

public class GoogleCastModule extends ReactContextBaseJavaModule {
  public static boolean CAST_AVAILABLE = true;

  public GoogleCastModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  public static void initializeCast(Context context) {
    Log.i("RNGoogleCast", "Cast context initialized");
  }

  @Override
  public String getName() {
    return "RNGoogleCast";
  }
}
