/*
 * Native module that gives JS, through a promise, the install referrer kept in default shared
 * preferences under "install_referrer". It has the same static instance pattern as the deep-link
 * module, with initModule replacing the instance on each call.
 */
package com.lanrenor.app;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class RNInstallReferrer extends ReactContextBaseJavaModule {
	private static final String TAG = "RNInstallReferrer";

	private ReactApplicationContext reactContext = null;

	private static RNInstallReferrer instance = null;

	private RNInstallReferrer(ReactApplicationContext reactContext) {
		super(reactContext);

		this.reactContext = reactContext;
	}

	static RNInstallReferrer initModule(ReactApplicationContext reactContext) {
		instance = new RNInstallReferrer(reactContext);
		return instance;
	}

	static RNInstallReferrer getInstance() {
		return instance;
	}

	@ReactMethod
	public void getInstallReferrer(Promise promise) {
		// This module only reads the value; if the key is absent, the promise resolves with an
		// empty string, not null.
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.reactContext);
		String referrer = sharedPreferences.getString("install_referrer", "");
		Log.d(TAG, "referrer=" + referrer);
		promise.resolve(referrer);
	}

    @Override
    public String getName() {
        return TAG;
    }
}
