package com.lanrenor.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

/**
 * Keeps the store's install referrer in the default shared preferences, where RNInstallReferrer
 * reads it.
 */
public class InstallReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("install_referrer", intent.getStringExtra("referrer"))
                .apply();
    }
}
