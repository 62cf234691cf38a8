package tv.belsario.metrics;

/**
 * Where the SDK logs its metrics events.
 */
public interface IMetrics {
    void log(MetricsEvent event, MetricsProperties properties);
}
