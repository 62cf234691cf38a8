// Stand-in for Google Play services' AdvertisingIdClient (an ad service; the served package needs
// the Play services app, which this host lacks). The advertising id is made on this device: a
// random id kept for the process, with ad tracking not limited.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.util.UUID;

public class AdvertisingIdClient {
  private static final Info INFO = new Info(UUID.randomUUID().toString(), false);

  public static Info getAdvertisingIdInfo(Context context) {
    return INFO;
  }

  public static final class Info {
    private final String id;
    private final boolean limitAdTrackingEnabled;

    public Info(String id, boolean limitAdTrackingEnabled) {
      this.id = id;
      this.limitAdTrackingEnabled = limitAdTrackingEnabled;
    }

    public String getId() {
      return id;
    }

    public boolean isLimitAdTrackingEnabled() {
      return limitAdTrackingEnabled;
    }
  }
}
