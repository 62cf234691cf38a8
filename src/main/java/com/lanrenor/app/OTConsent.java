package com.lanrenor.app;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

/**
 * Gives JS the IAB TCF consent that the consent platform keeps in the default shared preferences.
 */
public class OTConsent extends ReactContextBaseJavaModule {

    public OTConsent(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "OTConsent";
    }

    @ReactMethod
    public void getConsent(Promise promise) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getReactApplicationContext());
        WritableMap consent = Arguments.createMap();
        consent.putString("IABTCF_TCString", preferences.getString("IABTCF_TCString", ""));
        // The platform writes gdprApplies as 0 or 1; it stays absent until then.
        if (preferences.contains("IABTCF_gdprApplies")) {
            consent.putInt("IABTCF_gdprApplies", preferences.getInt("IABTCF_gdprApplies", 0));
        }
        promise.resolve(consent);
    }
}
