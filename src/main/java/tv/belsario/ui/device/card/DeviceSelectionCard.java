/*
 * Card where the user picks a device, keeping ActiveStateManager in ACTIVE mode while attached and
 * returning it to PASSIVE on detach or view detach. A picked device is filtered by
 * handlePreselection, then stored as the preselected device in CastSessionManager before a
 * PowerOnCard is launched. Broadcast receivers refresh the device list and the connectivity
 * display in the view. A selected-device state change completes the card once the session reaches
 * a connecting or app-launching state.
 */
package tv.belsario.ui.device.card;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import tv.belsario.api.BelsarioContext;
import tv.belsario.core.discovery.service.ActiveStateManager;
import tv.belsario.core.discovery.state.ActiveState;
import tv.belsario.core.control.hardware.power.PowerOnController;
import tv.belsario.core.session.manager.CastSession.ConnectionState;
import tv.belsario.core.session.manager.CastSessionManager;
import tv.belsario.core.model.device.Device;
import tv.belsario.ui.flow.base.card.BaseInstallCard;
import tv.belsario.ui.flow.base.card.PresentationContext;
import tv.belsario.ui.presentations.mobile.cards.selection.contract.DeviceSelectionListener;
import tv.belsario.ui.presentations.mobile.cards.selection.contract.DeviceSelectionView;
import tv.belsario.utils.Logger;

public class DeviceSelectionCard extends BaseInstallCard implements DeviceSelectionListener {

    public DeviceSelectionCard(PresentationContext presentationContext) {
        super(presentationContext);
    }

    @Override
    public void onDeviceSelected(Device selectedDevice) {
        // True means the pick was rejected or is already in hand, so nothing is stored and no card
        // is launched.
        if (handlePreselection(selectedDevice)) {
            return;
        }
        CastSessionManager.getInstance().setPreselectedDevice(selectedDevice);
        launchCard(PowerOnCard.class);
    }

    @Override
    public boolean onAttach(PresentationContext presentationContext) {

        // We are now "ON" at this card
        ActiveStateManager.getInstance().setMode(ActiveState.Mode.ACTIVE);

        // ACTIVE is set before the base attach runs, so it is set even when super.onAttach returns
        // false.
        return super.onAttach(presentationContext);
    }

    private void onDeviceCacheChanged() {
        // With no view yet, the broadcast is dropped; this method does not queue the refresh for
        // later.
        if (view != null) {
            ((DeviceSelectionView) view).updateDeviceList();
        }
    }

    private void onConnectivityChanged() {
        if (view != null) {
            ((DeviceSelectionView) view).updateConnectivity();
        }
    }

    protected boolean handlePreselection(Device newlySelectedDevice) {

        // The controller is created on every call and used only for the powered-off check below.
        PowerOnController powerOnController = new PowerOnController(BelsarioContext.getInstance().getContext());

        Device existingPreselectedDevice = CastSessionManager.getInstance().getPreselectedDevice();
        Device existingSelectedDevice = CastSessionManager.getInstance().getSelectedDevice();

        // The checks run in order (preselected, then selected, then power), and the first match
        // wins. Tapping the current preselected device again returns true before its power state
        // is looked at.
        if (existingPreselectedDevice != null && newlySelectedDevice.equals(existingPreselectedDevice)) {
            Logger.d(logTag, "Ignoring newly selected device - already pre-selected");
            return true;
        }

        // Ignore if this device has already been selected
        if (existingSelectedDevice != null && newlySelectedDevice.equals(existingSelectedDevice)) {
            Logger.d(logTag, "Ignoring newly selected device - already selected");
            return true;
        }

        // Ignore if this device cannot be powered on
        if (newlySelectedDevice.isPoweredOff() && !powerOnController.canPowerOn(newlySelectedDevice)) {
            Logger.d(logTag, "Ignoring newly selected device - cannot be powered on");
            if (view != null) {
                // The message appears only if a view exists, but true is returned either way.
                view.showMessage("Power on your " + newlySelectedDevice.getDeviceType().getDisplayName() + " to play videos");
            }
            return true;
        }

        return false;
    }

    @Override
    public boolean onDetachView(PresentationContext presentationContext) {

        // We no longer need to be "ON" at this card
        ActiveStateManager.getInstance().setMode(ActiveState.Mode.PASSIVE);

        // PASSIVE is set both here and in onDetach, so either path leaves the mode passive.
        return super.onDetachView(presentationContext);
    }

    @Override
    protected void registerReceivers() {

        // Calling super first keeps any receivers the base class registers; the three below are
        // added to them.
        super.registerReceivers();

        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Logger.d(logTag, "DEVICE_CACHE_ALLOWED_DEVICES_CHANGED_EVENT received");
                onDeviceCacheChanged();
            }
        }, new IntentFilter("tv.belsario.action.DEVICE_CACHE_CHANGED"));

        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Logger.d(logTag, "SELECTED_DEVICE_STATE_CHANGED_EVENT received");
                onDeviceStateChanged();
            }
        }, new IntentFilter("tv.belsario.action.SELECTED_DEVICE_STATE_CHANGED"));

        // Listener for Internet Connectivity changes
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Logger.d(logTag, "CONNECTIVITY_ACTION received");
                onConnectivityChanged();
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

    }

    /**
     * Has no body, so resetting does nothing for this card.
     */
    @Override
    public void onReset() {
    }

    @Override
    public boolean onDetach() {
        // We no longer need to be "ON" at this card
        ActiveStateManager.getInstance().setMode(ActiveState.Mode.PASSIVE);

        return super.onDetach();
    }

    // Finish once the selected device starts launching or connecting
    protected void onDeviceStateChanged() {
        ConnectionState deviceState = CastSessionManager.getInstance().getState();
        // Only the three states that start or finish the screen connection, or start the app
        // launch, complete the card. For example, DISCONNECTED falls to default and the card
        // stays.
        switch(deviceState) {
            case SCREEN_CONNECTION_STARTED:
            case SCREEN_CONNECTED:
            case SCREEN_APP_LAUNCH_STARTED:
                Logger.d(logTag, "onFinish() - Device state changed to: " + deviceState);
                active = false;
                complete();
                break;
            default:
                break;
        }
    }

}
