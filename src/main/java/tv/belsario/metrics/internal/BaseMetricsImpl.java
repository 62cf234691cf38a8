/*
 * Builds the property set attached to every metrics event and hands each event to two consumers:
 * an in-app broadcast and a MetricsRouter. Each constructor fills the shared baseProperties object
 * once through populateDefaultProperties. Each log call then refreshes time-dependent values
 * through populateDynamicProperties and merges the prefixed session custom attributes and the base
 * properties into the caller's MetricsProperties. It broadcasts the result to this app's package
 * and then routes it. Subclasses extend the two populate hooks and supply getDeviceType for their
 * session lookups.
 */
package tv.belsario.metrics.internal;

import android.content.Context;
import android.content.Intent;

import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.config.api.ConfigManager;
import tv.belsario.metrics.IMetrics;
import tv.belsario.metrics.MetricsEvent;
import tv.belsario.metrics.MetricsProperties;
import tv.belsario.utils.Logger;
import tv.belsario.utils.model.session.app.AppSessionModel;

abstract class BaseMetricsImpl implements IMetrics {

    protected final String LOG_TAG = "BaseMetricsImpl";

    protected final Context context;

    protected final ConfigManager configManager;

    /**
     * Holds two kinds of values: keys written once at construction, and dynamic keys that
     * JSONObject.put replaces on every log call.
     */
    protected final JSONObject baseProperties;

    private final MetricsRouter metricsRouter;

    BaseMetricsImpl(Context context, ConfigManager configManager) {
        this.context = context;
        this.configManager = configManager;
        // The default router is built from the same configManager; the package-private constructor
        // below lets a caller inject one instead.
        metricsRouter = new MetricsRouter(configManager);
        // Must be assigned before populateDefaultProperties runs. That call is virtual, so a
        // subclass override writes into this object before the subclass constructor body runs.
        baseProperties = new JSONObject();
        populateDefaultProperties();
    }

    BaseMetricsImpl(Context context, ConfigManager configManager, MetricsRouter metricsRouter) {
        this.context = context;
        this.configManager = configManager;
        this.metricsRouter = metricsRouter;
        baseProperties = new JSONObject();
        populateDefaultProperties();
    }

    /**
     * Subclasses may override this method to populate their properties
     */
    protected void populateDefaultProperties() {

        try {
            baseProperties.put(MetricsProperties.Key.APP_ID.toString(), configManager.getAppID());
            baseProperties.put(MetricsProperties.Key.distinct_id.toString(), configManager.getDeviceID());
        } catch (JSONException e) {
            Logger.e(LOG_TAG, "Error populating default metrics properties: " + e.getLocalizedMessage());
        }

    }

    /**
     * Subclasses may override this method to populate their properties
     */
    protected void populateDynamicProperties() {

        try {
            // Epoch milliseconds at the moment of logging, overwriting the previous event's
            // timestamp.
            baseProperties.put(MetricsProperties.Key.VZB_TIMESTAMP.toString(), Calendar.getInstance().getTimeInMillis());
        } catch (JSONException e) {
            Logger.e(LOG_TAG, "Error populating dynamic metrics properties: " + e.getLocalizedMessage());
        }

    }

    /**
     * Renames each key to "CUSTOM_" plus the key, uppercased with Locale.ROOT; for example,
     * "userTier" becomes "CUSTOM_USERTIER". A null input yields an empty object. Keys differing
     * only in case collapse to one entry, and the last one iterated wins.
     */
    final JSONObject prefixCustomAttributeKeys(JSONObject properties) {

        JSONObject prefixedProperties = new JSONObject();

        if (properties != null) {
            Iterator<String> keys = properties.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    prefixedProperties.put(String.format("CUSTOM_%s", key).toUpperCase(Locale.ROOT), properties.opt(key));
                } catch (Exception e) {
                    Logger.e(LOG_TAG, "Error prefixing custom attribute keys : "
                            + e.getLocalizedMessage());
                }
            }
        }

        return prefixedProperties;

    }

    /*******************************************************************************
     * Metrics Event
     ******************************************************************************/

    /**
     * We have a base implementation that's used by both senders and receivers
     */
    @Override
    public void log(MetricsEvent event, MetricsProperties properties) {
    
        // The session read and its merge into properties run while holding this instance's lock.
        synchronized (this) {
            AppSessionModel sessionModel = AppSessionModel.getInstance();
            JSONObject customProps = sessionModel.getCustomProperties();
            properties.combine(prefixCustomAttributeKeys(customProps));
        }

        populateDynamicProperties();

        // Merged after the custom attributes, so the event carries both the caller's values and
        // the shared device and app fields.
        properties.combine(baseProperties);

        // Notify anyone in this app listening about this metrics event
        try {
            JSONObject jsonProps = properties.getProperties();
            jsonProps.put("EVENT", event.toString());
            Intent metricsEventNotification = new Intent("tv.belsario.METRICS_EVENT_NOTIFICATION");
            // Restricting the broadcast to this package keeps the event from being delivered to
            // receivers in other apps.
            metricsEventNotification.setPackage(context.getPackageName());
            metricsEventNotification.putExtra("tv.belsario.EXTRA.METRICS_EVENT", jsonProps.toString());
            context.sendBroadcast(metricsEventNotification);
        } catch (JSONException e) {
            Logger.e(LOG_TAG, "ERROR sending metrics event notification : " + e.getLocalizedMessage());
        }

        // Now, go send this event through the metrics router
        metricsRouter.send(event, properties);

    }

    /**
     * Subclasses pass this value into AppSessionModel to pick the ad-tracking values for their
     * platform.
     */
    abstract String getDeviceType();

}
