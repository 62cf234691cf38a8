/*
 * A module whose keepScreenOn sets or clears FLAG_KEEP_SCREEN_ON on the window of the current
 * activity, on that activity's UI thread.
 */
package com.lanrenor.app;

import android.app.Activity;
import android.view.WindowManager;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

/**
 * Lets JS keep the screen on while the current activity shows, or stop doing so.
 */
public class RNKeepScreenOn extends ReactContextBaseJavaModule {

    public RNKeepScreenOn(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "RNKeepScreenOn";
    }

    @ReactMethod
    public void keepScreenOn(final boolean keepOn) {
        final Activity activity = getCurrentActivity();
        // With no current activity the request is dropped and not remembered for a later activity.
        if (activity == null) {
            return;
        }
        // Window flags must be changed on the UI thread, and React methods are called on the
        // native modules thread instead.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (keepOn) {
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        });
    }
}
