/*
 * Adds the build's token to an event's properties, runs them through sanitizeProperties with the
 * build's filter, then hands them to a MetricsTransport for the build's URL. Each step is skipped
 * when its build value is empty.
 */
package tv.belsario.metrics.internal;

import android.text.TextUtils;

import tv.belsario.config.api.ConfigManager;
import tv.belsario.metrics.BuildConfig;
import tv.belsario.metrics.MetricsEvent;
import tv.belsario.metrics.MetricsProperties;

/**
 * Sends metrics events to the metrics service that the build names. With no MIXPANEL_URL nothing
 * is sent.
 */
class MetricsRouter {

    private final ConfigManager configManager;
    private final MetricsTransport transport = new MetricsTransport();

    MetricsRouter(ConfigManager configManager) {
        this.configManager = configManager;
    }

    void send(MetricsEvent event, MetricsProperties properties) {
        if (!TextUtils.isEmpty(BuildConfig.MIXPANEL_TOKEN)) {
            properties.put(MetricsProperties.Key.token, BuildConfig.MIXPANEL_TOKEN);
        }
        if (!TextUtils.isEmpty(BuildConfig.MIXPANEL_FILTER)) {
            properties.sanitizeProperties(BuildConfig.MIXPANEL_FILTER);
        }
        // The steps above change the properties in place even when no URL is set and nothing is
        // sent.
        if (!TextUtils.isEmpty(BuildConfig.MIXPANEL_URL)) {
            transport.encodeAndTransmitData(event, properties, BuildConfig.MIXPANEL_URL, null);
        }
    }
}
