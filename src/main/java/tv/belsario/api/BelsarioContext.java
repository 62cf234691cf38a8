/*
 * A process-wide singleton that holds the application, the app adapter and an enabled flag. Until
 * init runs, getContext and getAppAdapter return null and isSdkEnabled returns false.
 */
package tv.belsario.api;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import tv.belsario.utils.Logger;
import tv.belsario.utils.UtilsManager;

/**
 * The SDK's state in this process: off until init.
 */
public class BelsarioContext {

    private static final String LOG_TAG = "BelsarioContext";
    private static BelsarioContext instance;

    private Application application;
    private AppAdapter appAdapter;
    private boolean sdkEnabled;

    public static synchronized BelsarioContext getInstance() {
        if (instance == null) {
            instance = new BelsarioContext();
        }
        return instance;
    }

    /**
     * Calling init again overwrites the stored values and broadcasts again.
     */
    public void init(Application application, String appId, AppAdapter appAdapter, BelsarioOptions options) {
        this.application = application;
        this.appAdapter = appAdapter;
        // Other SDK classes send their broadcasts through UtilsManager's context, so it is
        // initialised here, before anything can use it.
        UtilsManager.init(application);
        sdkEnabled = true;
        Logger.i(LOG_TAG, "SDK enabled for appID = " + appId + ", " + options);
        // The broadcast goes out last, so listeners that query this object see the SDK already
        // enabled.
        LocalBroadcastManager.getInstance(application).sendBroadcast(new Intent("tv.belsario.action.SDK_MODE_CHANGED"));
    }

    public boolean isSdkEnabled() {
        return sdkEnabled;
    }

    public Context getContext() {
        return application;
    }

    public AppAdapter getAppAdapter() {
        return appAdapter;
    }
}
