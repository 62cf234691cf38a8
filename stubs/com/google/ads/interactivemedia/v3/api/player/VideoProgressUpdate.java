// Stand-in for Google IMA's VideoProgressUpdate: a position and a duration, in milliseconds.
package com.google.ads.interactivemedia.v3.api.player;

public class VideoProgressUpdate {
  private final long currentTimeMs;
  private final long durationMs;

  public VideoProgressUpdate(long currentTimeMs, long durationMs) {
    this.currentTimeMs = currentTimeMs;
    this.durationMs = durationMs;
  }

  @Override
  public String toString() {
    return currentTimeMs + "/" + durationMs + " ms";
  }
}
