// Stand-in for Google IMA's AdsManager (IMA is an ad service). It plays the one ad of its request
// through the app's VideoAdPlayer the way IMA does, follows the player's callbacks and reports ad
// events: init loads the ad; start requests content pause and plays it; the player's end requests
// content resume; contentComplete ends with all ads completed. A click on the ad container while
// the ad plays is CLICKED, at any other time TAPPED.
package com.google.ads.interactivemedia.v3.api;

import android.util.Log;
import android.view.View;

import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdsManager {
  private static final String TAG = "IMA";
  private final AdDisplayContainer container;
  private final AdMediaInfo adMediaInfo;
  private final List<AdEvent.AdEventListener> listeners = new CopyOnWriteArrayList<>();
  private boolean playing;

  private final VideoAdPlayer.VideoAdPlayerCallback callback = new VideoAdPlayer.VideoAdPlayerCallback() {
    @Override
    public void onLoaded(AdMediaInfo media) {
      Log.d(TAG, "ad loaded " + media.getUrl());
    }

    @Override
    public void onPlay(AdMediaInfo media) {
      fire(AdEvent.AdEventType.STARTED);
    }

    @Override
    public void onPause(AdMediaInfo media) {
      fire(AdEvent.AdEventType.PAUSED);
    }

    @Override
    public void onResume(AdMediaInfo media) {
      fire(AdEvent.AdEventType.RESUMED);
    }

    @Override
    public void onEnded(AdMediaInfo media) {
      playing = false;
      fire(AdEvent.AdEventType.COMPLETED);
      fire(AdEvent.AdEventType.CONTENT_RESUME_REQUESTED);
    }

    @Override
    public void onAdProgress(AdMediaInfo media, VideoProgressUpdate progress) {
      Log.d(TAG, "ad progress " + progress);
    }
  };

  AdsManager(AdDisplayContainer container, AdMediaInfo adMediaInfo) {
    this.container = container;
    this.adMediaInfo = adMediaInfo;
  }

  private void fire(AdEvent.AdEventType type) {
    Log.d(TAG, "ad event " + type);
    for (AdEvent.AdEventListener listener : listeners) {
      listener.onAdEvent(new AdEvent(type));
    }
  }

  public void addAdEventListener(AdEvent.AdEventListener listener) {
    listeners.add(listener);
  }

  public void init() {
    container.player.addCallback(callback);
    container.adContainer.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        fire(playing ? AdEvent.AdEventType.CLICKED : AdEvent.AdEventType.TAPPED);
      }
    });
    container.player.loadAd(adMediaInfo, new AdPodInfo());
    fire(AdEvent.AdEventType.LOADED);
  }

  public void start() {
    fire(AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED);
    playing = true;
    container.player.playAd(adMediaInfo);
  }

  public void pause() {
    container.player.pauseAd(adMediaInfo);
  }

  public void resume() {
    container.player.playAd(adMediaInfo);
  }

  void contentComplete() {
    fire(AdEvent.AdEventType.ALL_ADS_COMPLETED);
  }

  public void destroy() {
    if (playing) {
      container.player.stopAd(adMediaInfo);
    }
    container.player.removeCallback(callback);
    container.adContainer.setOnClickListener(null);
  }
}
