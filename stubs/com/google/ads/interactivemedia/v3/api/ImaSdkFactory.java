// Stand-in for Google IMA's ImaSdkFactory (IMA is an ad service): makes the IMA objects.
package com.google.ads.interactivemedia.v3.api;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

public class ImaSdkFactory {
  private static final ImaSdkFactory INSTANCE = new ImaSdkFactory();

  public static ImaSdkFactory getInstance() {
    return INSTANCE;
  }

  public AdDisplayContainer createAdDisplayContainer(ViewGroup container, VideoAdPlayer player) {
    return new AdDisplayContainer(container, player);
  }

  /**
   * The context is ignored; only the container reaches the loader in this stub.
   */
  public AdsLoader createAdsLoader(Context context, AdDisplayContainer container) {
    return new AdsLoader(container);
  }

  public AdsRequest createAdsRequest() {
    return new AdsRequest();
  }

  public FriendlyObstruction createFriendlyObstruction(View view, FriendlyObstructionPurpose purpose, String detailedReason) {
    return new FriendlyObstruction(view, purpose, detailedReason);
  }
}
