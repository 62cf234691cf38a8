package com.lanrenor.app;

import android.view.View;

import com.google.ads.interactivemedia.v3.api.FriendlyObstructionPurpose;

/**
 * A view that JS places over the ad, for IMA to treat as a friendly obstruction.
 */
class Obstruction {
    final View view;
    final FriendlyObstructionPurpose purpose;
    final String reason;

    Obstruction(View view, FriendlyObstructionPurpose purpose, String reason) {
        this.view = view;
        this.purpose = purpose;
        this.reason = reason;
    }
}
