// Stand-in for Google IMA's AdsLoader (IMA is an ad service): a request loads one ad whose media is
// the request's ad tag; an empty tag is an ad error.
package com.google.ads.interactivemedia.v3.api;

import android.text.TextUtils;

import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdsLoader {
  private final AdDisplayContainer container;
  private final List<AdErrorEvent.AdErrorListener> errorListeners = new CopyOnWriteArrayList<>();
  private final List<AdsLoadedListener> loadedListeners = new CopyOnWriteArrayList<>();
  private AdsManager adsManager;

  AdsLoader(AdDisplayContainer container) {
    this.container = container;
  }

  public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
    errorListeners.add(listener);
  }

  public void addAdsLoadedListener(AdsLoadedListener listener) {
    loadedListeners.add(listener);
  }

  public void requestAds(AdsRequest request) {
    if (TextUtils.isEmpty(request.getAdTagUrl())) {
      AdErrorEvent event = new AdErrorEvent(new AdError("Ad tag URL is empty"));
      for (AdErrorEvent.AdErrorListener listener : errorListeners) {
        listener.onAdError(event);
      }
      return;
    }
    adsManager = new AdsManager(container, new AdMediaInfo(request.getAdTagUrl()));
    for (AdsLoadedListener listener : loadedListeners) {
      listener.onAdsManagerLoaded(new AdsManagerLoadedEvent(adsManager));
    }
  }

  /** The content has ended: the ads of the last request are all completed. */
  public void contentComplete() {
    if (adsManager != null) {
      adsManager.contentComplete();
    }
  }

  public void release() {
    adsManager = null;
  }

  public interface AdsLoadedListener {
    void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent);
  }
}
