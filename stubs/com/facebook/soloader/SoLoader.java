// Stand-in for SoLoader, which loads React Native's native libraries. This JVM has none to load.
package com.facebook.soloader;

import android.content.Context;
import android.util.Log;

public class SoLoader {
  public static void init(Context context, boolean nativeExopackage) {
    Log.i("SoLoader", "init: no native libraries to load");
  }
}
