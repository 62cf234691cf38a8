// Stand-in for Google IMA's VideoAdPlayer: the app's player of ads, and the callbacks by which it
// reports back to IMA.
package com.google.ads.interactivemedia.v3.api.player;

import com.google.ads.interactivemedia.v3.api.AdPodInfo;

public interface VideoAdPlayer {
  void loadAd(AdMediaInfo adMediaInfo, AdPodInfo adPodInfo);

  void playAd(AdMediaInfo adMediaInfo);

  void pauseAd(AdMediaInfo adMediaInfo);

  void stopAd(AdMediaInfo adMediaInfo);

  void release();

  void addCallback(VideoAdPlayerCallback videoAdPlayerCallback);

  void removeCallback(VideoAdPlayerCallback videoAdPlayerCallback);

  VideoProgressUpdate getAdProgress();

  int getVolume();

  interface VideoAdPlayerCallback {
    void onLoaded(AdMediaInfo adMediaInfo);

    void onPlay(AdMediaInfo adMediaInfo);

    void onPause(AdMediaInfo adMediaInfo);

    void onResume(AdMediaInfo adMediaInfo);

    void onEnded(AdMediaInfo adMediaInfo);

    void onAdProgress(AdMediaInfo adMediaInfo, VideoProgressUpdate videoProgressUpdate);
  }
}
