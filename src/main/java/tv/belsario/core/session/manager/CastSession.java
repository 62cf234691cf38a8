package tv.belsario.core.session.manager;

import tv.belsario.core.model.device.Device;

/**
 * The session with the selected screen, from its selection to the connection with its app.
 */
public class CastSession {

    public enum ConnectionState {
        DISCONNECTED,
        SCREEN_SELECTED,
        SCREEN_POWER_ON_STARTED,
        SCREEN_PAIRING_STARTED,
        SCREEN_INSTALL_STARTED,
        SCREEN_APP_LAUNCH_STARTED,
        SCREEN_CONNECTION_STARTED,
        SCREEN_CONNECTED
    }

    ConnectionState state = ConnectionState.DISCONNECTED;
    Device selectedDevice;

    public ConnectionState getState() {
        return state;
    }
}
