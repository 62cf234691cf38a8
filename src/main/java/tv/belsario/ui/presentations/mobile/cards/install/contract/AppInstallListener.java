/*
 * An install card implements this and hands itself to the device's app installer.
 */
package tv.belsario.ui.presentations.mobile.cards.install.contract;

import tv.belsario.core.model.device.Device;

public interface AppInstallListener {
    void onInstallFailed(String errorMessage);

    void onInstallCompleted(boolean success, Device device);
}
