/*
 * Collects analytics properties in a JSON object, keyed by the names of the Key enum constants or
 * by keys copied from other JSON objects. Callers add single values with put and merge other
 * objects with append, where incoming values win, or combine, where existing values win.
 * sanitizeProperties can drop keys that don't match a regex before the object is read back with
 * getProperties. JSON errors on single entries are logged and skipped, not thrown.
 */
package tv.belsario.metrics;

import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.utils.Logger;

public class MetricsProperties {

    static private final String LOG_TAG = "MetricsProperties";

    /**
     * Constant names are used verbatim as JSON keys through toString, so renaming a constant,
     * including the lowercase ones, changes the emitted key.
     */
    public enum Key {
        // Ad Info
        APP_ID, AD_ID, AD_DURATION,
        // Network
        WIFI_CONNECTED, WIFI_BSSID, WIFI_SSID, WIFI_ON_COUNT, EXTERNAL_IP_ADDRESS, WIFIS, WANS,
        // Video info
        VIDEO_ID, VIDEO_TITLE, VIDEO_IS_LIVE, IS_LIVE, VIDEO_LENGTH,
        // Video position
        VIDEO_POSITION_MS, VIDEO_DURATION_MS, VIDEO_POSITION_MIN, VIDEO_ELAPSED_TIME_MS, VIDEO_ELAPSED_TIME_MIN, VIDEO_POSITION_4XMIN,

        // Sender
        SDK_ENTRY_POINT, VIA_SMART_PLAY, IS_ANY_SCREEN_DEVICE_AVAILABLE, IS_ALLOWED_SCREEN_DEVICE_AVAILABLE,
        IS_SCREEN_DEVICE_SELECTED, AUTO_SELECTED, IS_VIDEO_LAUNCHED_FROM_PHONE, ALL_SCREEN_DEVICES_LIST,
        ALLOWED_SCREEN_DEVICES_LIST,
        // Screen (receiver)
        SCREEN_DEVICE_ID, SCREEN_DEVICE_TYPE, SCREEN_DEVICE_MAKE, SCREEN_DEVICE_MODEL,
        SCREEN_FRIENDLY_NAME, SCREEN_SERIAL_NUMBER, SCREEN_DEVICE_VERSION, SCREEN_MODEL_NAME,
        SCREEN_MODEL_NUMBER, SCREEN_MANUFACTURER, SCREEN_ALLOWED_STATUS, SCREEN_WIFI_SSID,
        SCREEN_WIFI_BSSID, SCREEN_WIFI_MAC_ADDRESS, SCREEN_ETH_MAC_ADDRESS,
        SCREEN_MAC_ADDRESS, SCREEN_INTERNAL_IP, SCREEN_IDFA, SCREEN_LIMIT_AD_TRACKING,
        SCREEN_LAUNCHED_WITH_BELSARIO, SCREEN_SDK_VERSION, SCREEN_OS_VERSION, SYNC_CHANNEL_ID, VZB_SCREEN_APP_ID, SCREEN_REQUIRES_APP_INSTALL, SCREEN_APP_INSTALLED,
        // Connect State
        CURRENT_STAGE, CURRENT_STAGE_TIME, PREVIOUS_STAGE_TIME, TOTAL_STAGE_TIME,
        // Install stage
        APP_INSTALL_STAGE, APP_INSTALL_STAGE_TIME, APP_INSTALL_ERROR_VALUE,
        // Connect error values
        CANCELLATION_VALUE, FAILURE_VALUE, EXCEEDED_TIMEOUT, COMMAND_FAILED, EXIT_WITH_OLLEH, RECONNECTION, UNKNOWN, NONE,
        // Remote
        REMOTE_FRIENDLY_NAME, REMOTE_SDK_VERSION, REMOTE_OS_VERSION, REMOTE_DEVICE_TYPE,
        REMOTE_DEVICE_MAKE, REMOTE_DEVICE_MODEL, REMOTE_DEVICE_ID, IDFA, IDFV,
        REMOTE_LIMIT_AD_TRACKING, REMOTE_DEVICE_SCREEN_TYPE, REMOTE_NETWORK_SESSION_ID, REMOTE_DEVICE_REGISTERED_CARRIERS, REMOTE_DEVICE_CURRENT_CARRIERS, REMOTE_REFERRER, REMOTE_SESSION_ID, SOURCE_APPLICATION, GEO_LAT, GEO_LONG, TIMEZONE,
        // Network info
        ACTIVE_NETWORK_INFO_BSSID, ACTIVE_NETWORK_INFO_SSID, ACTIVE_NETWORK_INFO_INTERNAL_IP, ACTIVE_NETWORK_INFO_EXTERNAL_IP, ACTIVE_NETWORK_INFO_CONNECTION_TYPE, ACTIVE_NETWORK_INFO_CONNECTION_STATE,
        CALLBACK_NETWORK_INFO_BSSID, CALLBACK_NETWORK_INFO_SSID, CALLBACK_NETWORK_INFO_INTERNAL_IP, CALLBACK_NETWORK_INFO_EXTERNAL_IP, CALLBACK_NETWORK_INFO_CONNECTION_TYPE, CALLBACK_NETWORK_INFO_CONNECTION_STATE,
        INTENT_NETWORK_INFO_BSSID, INTENT_NETWORK_INFO_SSID, INTENT_NETWORK_INFO_INTERNAL_IP, INTENT_NETWORK_INFO_EXTERNAL_IP, INTENT_NETWORK_INFO_CONNECTION_TYPE, INTENT_NETWORK_INFO_CONNECTION_STATE,
        // App
        APP_STATE,
        // Ignore
        VZB_TIMESTAMP, VZB_SESSION_ID, distinct_id, token, mobile, tablet
    }

    /**
     * combine replaces this with a new object, so a reference taken earlier from getProperties no
     * longer sees later changes.
     */
    private JSONObject properties;

    public MetricsProperties() {
        properties = new JSONObject();
    }

    /**
     * With org.json a null value removes the key, and a non-finite number such as NaN raises
     * JSONException, which is logged while the value is dropped.
     */
    public void put(Key key, Object value) {
        try {
            properties.put(key.toString(), value);
        } catch (JSONException e) {
            Logger.e(LOG_TAG, "Error appending metrics property: " + e.getLocalizedMessage());
        }
    }

    /**
     * Writes into the existing object, so incoming keys replace existing ones: {A:1} appended with
     * {A:2, B:3} gives {A:2, B:3}.
     */
    public void append(JSONObject newProperties) {
        Iterator<String> keys = newProperties.keys();
        while(keys.hasNext()) {
            String key = keys.next();
            try{
                properties.put(key, newProperties.get(key));
            } catch (JSONException e) {
                Logger.e(LOG_TAG, "Error appending property: key = " + key);
            }
        }
    }

    /**
     * Builds a fresh object from the incoming keys first and then copies the existing ones over
     * them, so existing values win: {A:1} combined with {A:2, B:3} gives {A:1, B:3}. A null
     * argument leaves a copy of the current properties.
     */
    public void combine(JSONObject newProperties) {
        JSONObject combinedProperties = new JSONObject();

        if(newProperties != null) {
            Iterator<String> keys = newProperties.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    combinedProperties.put(key, newProperties.get(key));
                } catch (JSONException e) {
                    Logger.e(LOG_TAG, "Error appending property: key = " + key);
                }
            }
        }
        Iterator<String> keys = properties.keys();
        while(keys.hasNext()) {
            String key = keys.next();
            try{
                combinedProperties.put(key, properties.get(key));
            } catch (JSONException e) {
                Logger.e(LOG_TAG, "Error appending property: key = " + key);
            }
        }
        properties = combinedProperties;
    }

    public boolean has(Key key) {
        return properties.has(key.toString());
    }

    /**
     * Returns the live object, not a copy, so changes made through it alter these properties.
     */
    public JSONObject getProperties() {
        return properties;
    }

    /**
     * Keeps only keys in which the pattern is found, ignoring case; for example "^video_" keeps
     * VIDEO_ID and drops APP_ID. An invalid pattern is caught and logged, and the properties stay
     * unchanged.
     */
    public void sanitizeProperties(String filter) {
        try {
            Pattern p = Pattern.compile(filter, Pattern.CASE_INSENSITIVE);
            Iterator<String> it = properties.keys();
            while(it.hasNext()) {
                // Uses find rather than matches, so the filter only has to match part of the key.
                Matcher m = p.matcher(it.next());
                if (!m.find())
                    it.remove();
            }
        } catch(Exception e) {
            Logger.e(LOG_TAG, "Exception thrown when checking event filter: " + e.getLocalizedMessage());
        }
    }
}
