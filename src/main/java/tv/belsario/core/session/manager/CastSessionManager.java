/*
 * A singleton that owns the current CastSession and the preselected screen. The flow is
 * setPreselectedDevice, then selectPreselectedDevice, which moves the screen into the session as
 * SCREEN_SELECTED, then connect. connect launches the app and then connects to it, moving through
 * SCREEN_APP_LAUNCH_STARTED and SCREEN_CONNECTION_STARTED to SCREEN_CONNECTED by way of Step
 * callbacks. Setting DISCONNECTED swaps in a fresh session, which is how the selected screen is
 * dropped.
 */
package tv.belsario.core.session.manager;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import tv.belsario.core.model.device.Device;
import tv.belsario.core.session.manager.CastSession.ConnectionState;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.UtilsManager;

/**
 * Keeps the current cast session and the screen that the user has chosen but not yet selected.
 * Every change is broadcast as tv.belsario.action.SELECTED_DEVICE_STATE_CHANGED.
 */
public class CastSessionManager {

    private static final String LOG_TAG = "CastSessionManager";
    private static CastSessionManager instance;

    /**
     * These fields are volatile because screens answer on other threads, and their callbacks read
     * the session there.
     */
    private volatile CastSession session = new CastSession();
    private volatile Device preselectedDevice;

    public static synchronized CastSessionManager getInstance() {
        if (instance == null) {
            instance = new CastSessionManager();
        }
        return instance;
    }

    public static CastSession getCurrentSession() {
        return getInstance().session;
    }

    public ConnectionState getState() {
        return session.getState();
    }

    public void setState(ConnectionState state) {
        setState(state, null);
    }

    /**
     * DISCONNECTED ends the session: the selected screen is dropped.
     */
    public void setState(ConnectionState state, BelsarioError error) {
        if (state == ConnectionState.DISCONNECTED) {
            // Replacing the whole session also clears selectedDevice, which makes pending Steps of
            // the old screen ignore their successes.
            session = new CastSession();
        }
        session.state = state;
        Logger.d(LOG_TAG, "State " + state + (error == null ? "" : ", error: " + error));
        changed();
    }

    public Device getPreselectedDevice() {
        return preselectedDevice;
    }

    public void setPreselectedDevice(Device device) {
        preselectedDevice = device;
        changed();
    }

    public Device getSelectedDevice() {
        return session.selectedDevice;
    }

    /**
     * The pre-selected screen becomes the session's screen.
     */
    public void selectPreselectedDevice() {
        // If nothing was preselected, the session's screen becomes null. setPreselectedDevice has
        // to come first.
        session.selectedDevice = preselectedDevice;
        preselectedDevice = null;
        setState(ConnectionState.SCREEN_SELECTED);
    }

    /**
     * Launches the app on the selected screen and connects to it.
     */
    public void connect() {
        // Needs a selected screen that has an appInstaller.
        final Device device = getSelectedDevice();
        setState(ConnectionState.SCREEN_APP_LAUNCH_STARTED);
        device.appInstaller.launchApp(new Step(device) {
            @Override
            void next() {
                setState(ConnectionState.SCREEN_CONNECTION_STARTED);
                // The connection starts only after launchApp has reported true.
                device.connect(new Step(device) {
                    @Override
                    void next() {
                        setState(ConnectionState.SCREEN_CONNECTED);
                    }
                });
            }
        });
    }

    public void endSession() {
        // Clears the preselection as well as the session, so nothing is left chosen.
        preselectedDevice = null;
        setState(ConnectionState.DISCONNECTED);
    }

    private void changed() {
        LocalBroadcastManager.getInstance(UtilsManager.getContext()).sendBroadcast(new Intent("tv.belsario.action.SELECTED_DEVICE_STATE_CHANGED"));
    }

    /**
     * A step of the connection: it goes on while its screen is still the selected one, and a
     * failure ends the session.
     */
    private abstract class Step implements ICommandCallback<Boolean> {
        private final Device device;

        Step(Device device) {
            this.device = device;
        }

        abstract void next();

        @Override
        public void onSuccess(Boolean done) {
            // A success from a screen that is no longer selected is dropped. Example: connect to
            // screen A, then endSession; the selected screen is now null, A.equals(null) is false,
            // and A's late answer changes nothing.
            if (!device.equals(getSelectedDevice())) {
                return;
            }
            // A false answer is turned into a failure with a message naming the screen.
            if (done) {
                next();
            } else {
                onFailure(BelsarioError.newError("Screen " + device + " did not answer"));
            }
        }

        @Override
        public void onFailure(BelsarioError belsarioError) {
            // This path does not check the screen, so a failure from any step ends whichever
            // session is current and drops its selected screen.
            setState(ConnectionState.DISCONNECTED, belsarioError);
        }
    }
}
