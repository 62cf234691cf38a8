/*
 * Receiver-side metrics. It extends the base property set with SCREEN_-prefixed device fields,
 * written once at construction, and ad-tracking fields that are refreshed on every event. "firetv"
 * is the device type used for those session lookups.
 */
package tv.belsario.metrics.internal;

import android.content.Context;
import android.os.Build;

import org.json.JSONException;

import tv.belsario.config.api.ConfigManager;
import tv.belsario.metrics.MetricsProperties;
import tv.belsario.utils.Logger;
import tv.belsario.utils.model.session.app.AppSessionModel;

public class ReceiverMetricsImpl extends BaseMetricsImpl {

    public ReceiverMetricsImpl(Context context, ConfigManager configManager) {
        super(context, configManager);
    }

    ReceiverMetricsImpl(Context context, ConfigManager configManager, MetricsRouter metricsRouter) {
        super(context, configManager, metricsRouter);
    }

    @Override
    protected void populateDefaultProperties() {

        // Runs first so that APP_ID and distinct_id are present. This whole method is invoked from
        // the base constructor.
        super.populateDefaultProperties();

        try {

            baseProperties.put(MetricsProperties.Key.SCREEN_DEVICE_TYPE.toString(),
                    configManager.getDeviceType());
            baseProperties.put(MetricsProperties.Key.SCREEN_DEVICE_ID.toString(),
                    configManager.getDeviceID());
            baseProperties.put(MetricsProperties.Key.SCREEN_DEVICE_MAKE.toString(), Build.MANUFACTURER);
            baseProperties.put(MetricsProperties.Key.SCREEN_DEVICE_MODEL.toString(), Build.MODEL);
            // The SDK version is a fixed literal, not read from the build.
            baseProperties.put(MetricsProperties.Key.SCREEN_SDK_VERSION.toString(), "5.7.9");
            baseProperties.put(MetricsProperties.Key.SCREEN_OS_VERSION.toString(),
                    Build.VERSION.RELEASE);

        } catch (JSONException e) {
            Logger.e(LOG_TAG, "Error populating default metrics properties: " + e.getLocalizedMessage());
        }

    }

    @Override
    protected void populateDynamicProperties() {

        super.populateDynamicProperties();

        // Looked up on every event rather than once, so each event carries the session's current
        // values for this device type.
        String limitAdTracking = AppSessionModel.getInstance().getLimitAdTracking(getDeviceType());
        String deviceIDFA = AppSessionModel.getInstance().getDeviceIDFAWithUpperCase(getDeviceType());

        try {
            baseProperties.put(MetricsProperties.Key.SCREEN_LIMIT_AD_TRACKING.toString(), limitAdTracking);
            baseProperties.put(MetricsProperties.Key.SCREEN_IDFA.toString(), deviceIDFA);
        } catch (Exception e) {
            Logger.e(LOG_TAG, "Error adding idfa");
        }

    }

    @Override
    protected String getDeviceType() {
        return "firetv";
    }

}
