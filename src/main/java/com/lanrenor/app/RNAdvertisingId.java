/*
 * A React Native module whose getAdvertisingId reads the Play services advertising info on a new
 * thread. It resolves the promise with the id and the limit-ad-tracking flag, and rejects it with
 * whatever exception the lookup throws.
 */
package com.lanrenor.app;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Gives JS the Google Play services advertising id and whether ad tracking is limited.
 */
public class RNAdvertisingId extends ReactContextBaseJavaModule {

    public RNAdvertisingId(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JS finds the module under this name.
        return "RNAdvertisingId";
    }

    @ReactMethod
    public void getAdvertisingId(final Promise promise) {
        // Play services must not be asked on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // This call blocks until Play services answers, which is why it runs on its
                    // own thread.
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(getReactApplicationContext());
                    WritableMap map = Arguments.createMap();
                    map.putString("advertisingId", info.getId());
                    map.putBoolean("isLimitAdTrackingEnabled", info.isLimitAdTrackingEnabled());
                    promise.resolve(map);
                } catch (Exception e) {
                    promise.reject(e);
                }
            }
        }).start();
    }
}
