/*
 * Chooses, from a device type string, how the device's advertising id and limit-ad-tracking flag
 * are read. It returns an IAdvertisingIdClient whose getters read anew on each call. The "firetv"
 * branch reads two secure settings. Other types ask Google Play services, where a failed lookup is
 * logged and read as empty strings.
 */
package tv.belsario.utils.ads;

import android.content.Context;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import tv.belsario.utils.Logger;

/**
 * Gives the advertising id client of a device type: "firetv" reads the system settings, any
 * other type Google Play services. Values that cannot be read are empty.
 */
public class AdvertisingIdClientFactory {

    private static final String LOG_TAG = "AdvertisingIdClientFactory";

    public static IAdvertisingIdClient getAdvertisingIdClient(final Context context, String deviceType) {
        // The match is exact and case-sensitive, so null or any other spelling takes the Play
        // services branch.
        if ("firetv".equals(deviceType)) {
            return new IAdvertisingIdClient() {
                @Override
                public String getLimitAdTracking() {
                    // An absent setting defaults to 0 and gives "false"; any nonzero value gives
                    // "true".
                    return String.valueOf(Settings.Secure.getInt(context.getContentResolver(), "limit_ad_tracking", 0) != 0);
                }

                @Override
                public String getDeviceIDFA() {
                    String id = Settings.Secure.getString(context.getContentResolver(), "advertising_id");
                    return id == null ? "" : id;
                }
            };
        }
        return new IAdvertisingIdClient() {
            @Override
            public String getLimitAdTracking() {
                AdvertisingIdClient.Info info = getInfo();
                return info == null ? "" : String.valueOf(info.isLimitAdTrackingEnabled());
            }

            @Override
            public String getDeviceIDFA() {
                AdvertisingIdClient.Info info = getInfo();
                return info == null || info.getId() == null ? "" : info.getId();
            }

            // Each getter makes its own lookup, so reading both values costs two calls.
            private AdvertisingIdClient.Info getInfo() {
                try {
                    return AdvertisingIdClient.getAdvertisingIdInfo(context);
                } catch (Exception e) {
                    Logger.w(LOG_TAG, "Advertising id not available: " + e.getMessage());
                    return null;
                }
            }
        };
    }
}
