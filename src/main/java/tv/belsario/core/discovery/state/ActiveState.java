package tv.belsario.core.discovery.state;

/**
 * How eagerly discovery looks for screens.
 */
public class ActiveState {
    public enum Mode {
        ACTIVE, PASSIVE
    }
}
