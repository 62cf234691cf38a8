// Stand-in for comScore's StreamingAnalytics. The served comScore package runs only with its
// native library, which this JVM cannot load; this one logs each call with the values it gets.
package com.comscore.streaming;

import android.util.Log;

public class StreamingAnalytics {
  private static final String TAG = "comScore";

  private void log(String call) {
    Log.i(TAG, call);
  }

  public void setImplementationId(String implementationId) {
    log("setImplementationId " + implementationId);
  }

  public void setProjectId(String projectId) {
    log("setProjectId " + projectId);
  }

  public void setMediaPlayerName(String mediaPlayerName) {
    log("setMediaPlayerName " + mediaPlayerName);
  }

  public void setMediaPlayerVersion(String mediaPlayerVersion) {
    log("setMediaPlayerVersion " + mediaPlayerVersion);
  }

  public void createPlaybackSession() {
    log("createPlaybackSession");
  }

  public void notifyBufferStart() {
    log("notifyBufferStart");
  }

  public void notifyBufferStop() {
    log("notifyBufferStop");
  }

  public void notifyPlay() {
    log("notifyPlay");
  }

  public void notifyPause() {
    log("notifyPause");
  }

  public void notifyEnd() {
    log("notifyEnd");
  }

  public void notifySeekStart() {
    log("notifySeekStart");
  }

  public void startFromPosition(long positionInMs) {
    log("startFromPosition " + positionInMs);
  }

  public void setMetadata(AssetMetadata metadata) {
    log("setMetadata " + metadata);
  }
}
