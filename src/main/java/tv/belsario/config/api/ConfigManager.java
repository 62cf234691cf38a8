package tv.belsario.config.api;

import android.content.Context;
import android.provider.Settings;

/**
 * The SDK's configuration as the metrics read it.
 */
public class ConfigManager {

    private final Context context;
    private final String appId;

    public ConfigManager(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    public String getAppID() {
        return appId;
    }

    public String getDeviceID() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * "firetv" on a Fire TV, else "android".
     */
    public String getDeviceType() {
        return context.getPackageManager().hasSystemFeature("amazon.hardware.fire_tv") ? "firetv" : "android";
    }
}
