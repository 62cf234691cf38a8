/*
 * Implemented by the selection card; a tapped row passes its device.
 */
package tv.belsario.ui.presentations.mobile.cards.selection.contract;

import tv.belsario.core.model.device.Device;

public interface DeviceSelectionListener {
    void onDeviceSelected(Device selectedDevice);
}
