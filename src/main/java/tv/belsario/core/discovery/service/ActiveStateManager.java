/*
 * A singleton that holds discovery's mode. It starts as PASSIVE, and each setMode replaces the
 * mode and logs it.
 */
package tv.belsario.core.discovery.service;

import tv.belsario.core.discovery.state.ActiveState;
import tv.belsario.utils.Logger;

/**
 * Keeps discovery's mode: ACTIVE while a user is choosing a screen.
 */
public class ActiveStateManager {

    private static final String LOG_TAG = "ActiveStateManager";
    private static ActiveStateManager instance;

    /**
     * PASSIVE until a caller switches the mode to ACTIVE.
     */
    private ActiveState.Mode mode = ActiveState.Mode.PASSIVE;

    public static synchronized ActiveStateManager getInstance() {
        if (instance == null) {
            instance = new ActiveStateManager();
        }
        return instance;
    }

    public void setMode(ActiveState.Mode mode) {
        this.mode = mode;
        Logger.d(LOG_TAG, "Discovery mode " + mode);
    }
}
