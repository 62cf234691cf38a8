/*
 * Card that powers on the preselected device when it is off and can be powered on, and completes
 * right away in every other case. It sets the session state to SCREEN_POWER_ON_STARTED, asks
 * PowerOnController to bring the device up within 45 seconds, completes on success and detaches on
 * any failure. The controller is reset on attach and after each successful detach, and stopping
 * the card detaches it.
 */
package tv.belsario.ui.device.card;

import tv.belsario.api.BelsarioContext;
import tv.belsario.core.control.hardware.power.PowerOnController;
import tv.belsario.core.session.manager.CastSession.ConnectionState;
import tv.belsario.core.session.manager.CastSessionManager;
import tv.belsario.core.model.device.Device;
import tv.belsario.ui.flow.base.card.BaseDeviceCard;
import tv.belsario.ui.flow.base.card.PresentationContext;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.BelsarioError;

public class PowerOnCard extends BaseDeviceCard {

    /**
     * 45 * 1000 = 45000 ms, passed as the timeout to powerOn.
     */
    private static final int POWER_ON_TIMEOUT_MS = 45 * 1000;

    PowerOnController powerOnController;

    public PowerOnCard(final PresentationContext presentationContext) {
        super(presentationContext);
        powerOnController = new PowerOnController(BelsarioContext.getInstance().getContext());
    }

    @Override
    public boolean onAttach(PresentationContext presentationContext) {

        // Determine whether or not the selected device can be powered on
        // ...if not, then the Card should go away right away!
        if (!super.onAttach(presentationContext)) {
            return false;
        }

        powerOnController.reset();
        // Uses the preselected device stored by DeviceSelectionCard, not the selected device.
        Device selectedDevice = CastSessionManager.getInstance().getPreselectedDevice();
        // No preselected device, a device that is already on, or one that cannot be powered on all
        // complete at once, so the card never waits in these cases.
        if (selectedDevice != null && selectedDevice.isPoweredOff()) {
            if (powerOnController.canPowerOn(selectedDevice)) {
                startPowerOn(selectedDevice);
            } else {
                complete();
            }
        } else {
            complete();
        }

        return true;
    }

    private void startPowerOn(final Device selectedDevice) {

        // Update the connection state
        CastSessionManager.getInstance().setState(ConnectionState.SCREEN_POWER_ON_STARTED, null);

        // start the power on waiting process
        powerOnController.powerOn(selectedDevice, POWER_ON_TIMEOUT_MS, new ICommandCallback<Boolean>() {

            @Override
            public void onSuccess(final Boolean success) {
                // A false result detaches just as onFailure does.
                if (success) {
                    complete();
                } else {
                    onDetach();
                }
            }

            @Override
            public void onFailure(BelsarioError belsarioError) {
                onDetach();
            }
        });

    }

    @Override
    public boolean onDetach() {
        // The controller is reset only when the base detach succeeds.
        if (!super.onDetach()) {
            return false;
        }

        powerOnController.reset();
        return true;
    }

    @Override
    public boolean onStop() {
        if (!super.onStop()) {
            return false;
        }

        // Stopping detaches after the base stop, which also resets the controller.
        onDetach();
        return true;
    }

}
