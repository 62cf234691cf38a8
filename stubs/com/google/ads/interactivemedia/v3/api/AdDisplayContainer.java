// Stand-in for Google IMA's AdDisplayContainer: the view that ads play in and their player.
package com.google.ads.interactivemedia.v3.api;

import android.util.Log;
import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

public class AdDisplayContainer {
  final ViewGroup adContainer;
  final VideoAdPlayer player;

  AdDisplayContainer(ViewGroup adContainer, VideoAdPlayer player) {
    this.adContainer = adContainer;
    this.player = player;
  }

  public void registerFriendlyObstruction(FriendlyObstruction friendlyObstruction) {
    Log.i("IMA", "registerFriendlyObstruction " + friendlyObstruction);
  }
}
