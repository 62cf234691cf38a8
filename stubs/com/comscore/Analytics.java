// Stand-in for comScore's Analytics (see PublisherConfiguration): logs what it is given.
package com.comscore;

import android.content.Context;
import android.util.Log;

public class Analytics {
  private static final Configuration CONFIGURATION = new Configuration();

  public static Configuration getConfiguration() {
    return CONFIGURATION;
  }

  public static void start(Context context) {
    Log.i("comScore", "start " + context.getPackageName());
  }
}
