package tv.belsario.metrics;

/**
 * A metrics event, known by its name.
 */
public class MetricsEvent {

    private final String name;

    public MetricsEvent(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
