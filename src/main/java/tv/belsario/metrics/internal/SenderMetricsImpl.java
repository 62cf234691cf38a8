/*
 * Sender-side metrics for Android. It adds REMOTE_-prefixed device fields and IDFV at
 * construction, and refreshes the limit-ad-tracking flag and the IDFA on each event. "android" is
 * the device type passed to the session lookups.
 */
package tv.belsario.metrics.internal;

import android.content.Context;
import android.os.Build;

import org.json.JSONException;

import tv.belsario.config.api.ConfigManager;
import tv.belsario.metrics.MetricsProperties;
import tv.belsario.utils.Logger;
import tv.belsario.utils.model.session.app.AppSessionModel;

public class SenderMetricsImpl extends BaseMetricsImpl {

    public SenderMetricsImpl(Context context, ConfigManager configManager) {
        super(context, configManager);
    }

    SenderMetricsImpl(Context context, ConfigManager configManager, MetricsRouter metricsRouter) {
        super(context, configManager, metricsRouter);
    }

    @Override
    protected void populateDefaultProperties() {
        super.populateDefaultProperties();
        try {
            baseProperties.put(MetricsProperties.Key.REMOTE_DEVICE_TYPE.toString(), "Android");
            // IDFV and REMOTE_DEVICE_ID both take the same device ID from configManager.
            baseProperties.put(MetricsProperties.Key.IDFV.toString(),
                    configManager.getDeviceID());
            baseProperties.put(MetricsProperties.Key.REMOTE_DEVICE_ID.toString(),
                    configManager.getDeviceID());
            baseProperties.put(MetricsProperties.Key.REMOTE_DEVICE_MAKE.toString(), Build.MANUFACTURER);
            baseProperties.put(MetricsProperties.Key.REMOTE_DEVICE_MODEL.toString(), Build.MODEL);
        } catch (JSONException e) {
            Logger.e(LOG_TAG, "Error populating default metrics properties: " + e.getLocalizedMessage());
        }
    }

    @Override
    protected void populateDynamicProperties() {

        super.populateDynamicProperties();

        String limitAdTracking = AppSessionModel.getInstance().getLimitAdTracking(getDeviceType());
        // Uppercased here with the default locale, whereas the receiver asks the session for an
        // already uppercased value.
        String deviceIDFA = AppSessionModel.getInstance().getDeviceIDFA(getDeviceType()).toUpperCase();

        try {

            baseProperties.put(MetricsProperties.Key.REMOTE_LIMIT_AD_TRACKING.toString(), limitAdTracking);
            baseProperties.put(MetricsProperties.Key.IDFA.toString(), deviceIDFA);

        } catch (Exception e) {
            Logger.e(LOG_TAG, "Error adding idfa");
        }

    }

    @Override
    protected String getDeviceType() {
        return "android";
    }

}
