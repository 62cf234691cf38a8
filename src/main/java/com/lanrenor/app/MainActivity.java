package com.lanrenor.app;

import android.content.Intent;

import com.facebook.react.ReactActivity;

/**
 * The app's only activity: it runs the React Native app and hands new deep links to JS.
 */
public class MainActivity extends ReactActivity {

    @Override
    protected String getMainComponentName() {
        return BuildConfig.APP_DISPLAY_NAME;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        RNDeepLink.getInstance().onNewIntent(intent);
    }
}
