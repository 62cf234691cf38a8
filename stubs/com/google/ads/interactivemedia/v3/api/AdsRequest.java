// Stand-in for Google IMA's AdsRequest: a request for the ads of an ad tag.
package com.google.ads.interactivemedia.v3.api;

public class AdsRequest {
  private String adTagUrl;

  public void setAdTagUrl(String adTagUrl) {
    this.adTagUrl = adTagUrl;
  }

  public String getAdTagUrl() {
    return adTagUrl;
  }
}
