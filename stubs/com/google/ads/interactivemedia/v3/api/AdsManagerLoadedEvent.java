// Stand-in for Google IMA's AdsManagerLoadedEvent: the ads of a request are ready.
package com.google.ads.interactivemedia.v3.api;

public class AdsManagerLoadedEvent {
  private final AdsManager adsManager;

  AdsManagerLoadedEvent(AdsManager adsManager) {
    this.adsManager = adsManager;
  }

  public AdsManager getAdsManager() {
    return adsManager;
  }
}
