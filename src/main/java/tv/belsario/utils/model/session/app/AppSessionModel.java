package tv.belsario.utils.model.session.app;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.utils.Logger;
import tv.belsario.utils.UtilsManager;
import tv.belsario.utils.ads.AdvertisingIdClientFactory;

// Contains app session parameters that apps can change

public class AppSessionModel {
    private static final String LOG_TAG = AppSessionModel.class.getSimpleName();

    /**
     * Created on the first call to getInstance; every later call returns that same instance.
     */
    private static AppSessionModel sInstance;
    public static synchronized AppSessionModel getInstance() {
        if (sInstance == null) {
            sInstance = new AppSessionModel();
            Logger.d(LOG_TAG, "New instance of Remote Control created");
        }
        return sInstance;
    }

    // -------------------------------------------------------
    // Custom Properties
    // -------------------------------------------------------

    // custom properties, object with multiple curated values that will be used to target message with
    // Usage example #1:
    //      "loggedIn": true
    //      "numberOfLikedShows": 2
    //      "onboardingComplete": true
    // Usage example #2:
    //      "loginStatus": "unavailable"
    //      "numberOfLikedShows": 2
    private JSONObject customProperties;

    /**
     * Keeps the caller's object itself rather than a copy, so later edits to it show up here; null
     * clears all properties.
     */
    public synchronized void setCustomAttributes(JSONObject customProperties) {
        this.customProperties = customProperties;
    }
    /**
     * Builds a fresh object so one returned earlier by getCustomProperties is never changed. On a
     * duplicate key the new value replaces the old one. The argument must not be null.
     */
    public synchronized void addCustomAttributes(JSONObject customProperties) {
        JSONObject mergedCustomProperties = new JSONObject();
        if (this.customProperties != null) {
            // check previous customProperties
            for (Iterator<String> iterator = this.customProperties.keys(); iterator.hasNext(); ) {
                String key = iterator.next();
                try {
                    mergedCustomProperties.put(key, this.customProperties.get(key));
                } catch (JSONException e) {
                    // A key whose value cannot be read is logged and left out of the merge.
                    Logger.e(LOG_TAG, "Error appending property: key = " + key);
                }
            }
        }
        for (Iterator<String> iterator = customProperties.keys(); iterator.hasNext(); ) {
            String key = iterator.next();
            try {
                mergedCustomProperties.put(key, customProperties.get(key));
            } catch (JSONException e) {
                Logger.e(LOG_TAG, "Error appending property: key = " + key);
            }
        }
        this.customProperties = mergedCustomProperties;
    }
    /**
     * Returns null until properties are set, and otherwise the stored object itself.
     */
    public synchronized JSONObject getCustomProperties() {
        return this.customProperties;
    }

    // -------------------------------------------------------
    // LAT & IDFA
    // -------------------------------------------------------

    /**
     * Get a string representing whether or not non-personal ad tracking is enabled
     */
    public String getLimitAdTracking(String advertizingIDClientName) {
        return AdvertisingIdClientFactory.getAdvertisingIdClient(UtilsManager.getContext(),advertizingIDClientName).getLimitAdTracking();
    }
    /**
     * IDFA for iOS, a.k.a Google Play Advertising ID for Android
     * @return identifier
     */
    public String getDeviceIDFA(String advertizingIDClientName) {
        return AdvertisingIdClientFactory.getAdvertisingIdClient(UtilsManager.getContext(),advertizingIDClientName).getDeviceIDFA();
    }
    /**
     * IDFA All Uppercase for iOS, a.k.a Google Play Advertising ID for Android
     * @return identifier
     */
    public String getDeviceIDFAWithUpperCase(String advertizingIDClientName) {
        // Upper-cases using the default locale.
        return this.getDeviceIDFA(advertizingIDClientName).toUpperCase();
    }
}
