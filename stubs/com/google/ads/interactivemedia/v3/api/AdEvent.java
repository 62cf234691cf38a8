// Stand-in for Google IMA's AdEvent, its types and its listener.
package com.google.ads.interactivemedia.v3.api;

public class AdEvent {
  private final AdEventType type;

  AdEvent(AdEventType type) {
    this.type = type;
  }

  public AdEventType getType() {
    return type;
  }

  public enum AdEventType {
    LOADED, CONTENT_PAUSE_REQUESTED, STARTED, PAUSED, RESUMED, COMPLETED, CONTENT_RESUME_REQUESTED,
    ALL_ADS_COMPLETED, CLICKED, TAPPED
  }

  public interface AdEventListener {
    void onAdEvent(AdEvent adEvent);
  }
}
