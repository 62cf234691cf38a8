// Stand-in for Google IMA's FriendlyObstruction: a view over the ad that viewability ignores.
package com.google.ads.interactivemedia.v3.api;

import android.view.View;

public class FriendlyObstruction {
  private final View view;
  private final FriendlyObstructionPurpose purpose;
  private final String detailedReason;

  FriendlyObstruction(View view, FriendlyObstructionPurpose purpose, String detailedReason) {
    this.view = view;
    this.purpose = purpose;
    this.detailedReason = detailedReason;
  }

  @Override
  public String toString() {
    return "FriendlyObstruction{view=" + view + ", purpose=" + purpose + ", reason=" + detailedReason + "}";
  }
}
