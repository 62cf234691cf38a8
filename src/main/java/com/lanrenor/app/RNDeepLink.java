/*
 * Native module that gives JS the app's deep-link URLs. JS pulls the launch URL through
 * getInitialURL, while later intents are pushed as "onDeepLink" events by onNewIntent. Other code
 * reaches onNewIntent through the static instance that initModule records, and each call to
 * initModule replaces that instance.
 */
package com.lanrenor.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public class RNDeepLink extends ReactContextBaseJavaModule {
	private static final String TAG = "RNDeepLink";

	private ReactApplicationContext reactContext = null;
	private DeviceEventManagerModule.RCTDeviceEventEmitter jsModule = null;

	/**
	 * Null until initModule runs, then the module created by the latest call.
	 */
	private static RNDeepLink instance = null;

	private RNDeepLink(ReactApplicationContext reactContext) {
		super(reactContext);

		this.reactContext = reactContext;
	}

	static RNDeepLink initModule(ReactApplicationContext reactContext) {
		instance = new RNDeepLink(reactContext);
		return instance;
	}

	static RNDeepLink getInstance() {
		return instance;
	}

	@ReactMethod
	public void getInitialURL(Promise promise) {
		// Resolves null when there is no current activity or it has no intent; otherwise resolves
		// with whatever parseDeepLinkIntent returns, which may also be null.
		Activity activity = this.reactContext.getCurrentActivity();
		if (activity != null && activity.getIntent() != null) {
			promise.resolve(parseDeepLinkIntent(activity.getIntent()));
		} else {
			promise.resolve(null);
		}
	}

	private String parseDeepLinkIntent(Intent intent) {
		String action = intent.getAction();
		// Only view intents count. Any other action, or a view intent with no data, yields null.
		if (Intent.ACTION_VIEW.equals(action)) {
		    Uri data = intent.getData();
		    if (data != null) {
		        return data.toString();
		    }
		}
		return null;
	}

	void onNewIntent(Intent intent) {
	    String deepLink = parseDeepLinkIntent(intent);
		// Nothing is sent while the React instance is not active. The emitter is fetched once and
		// then cached for later intents.
		if (!reactContext.hasActiveCatalystInstance()) {
			return;
		}
		if (this.jsModule == null) {
			this.jsModule = reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
		}
        if (deepLink == null) {
            return;
        }
		
		WritableMap params = new WritableNativeMap();
		params.putString("url", deepLink);

		jsModule.emit("onDeepLink", params);
		Log.d(TAG, String.format("onDeepLink: %s", deepLink));
	}

    @Override
    public String getName() {
        // JS finds this module under the name "RNDeepLink".
        return TAG;
    }
}
