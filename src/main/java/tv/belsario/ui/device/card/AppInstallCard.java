/*
 * Card that, once attached, asks the selected device's installer whether the app is present.
 * Depending on the answer it completes at once, shows its own install view, or hands over to a
 * ConnectingCard. Install results arrive through onInstallFailed and onInstallCompleted, and a
 * successful result is acted on only if it comes from the device still selected in
 * CastSessionManager. A failed check, a missing installer, a failed install, a dismissal, or a
 * state broadcast that finds the session DISCONNECTED makes the card detach; install failure and
 * dismissal also end the session first.
 */
package tv.belsario.ui.device.card;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import tv.belsario.core.control.app.install.AppInstaller;
import tv.belsario.core.session.manager.CastSession.ConnectionState;
import tv.belsario.core.session.manager.CastSessionManager;
import tv.belsario.core.model.device.Device;
import tv.belsario.ui.SelectCardManager;
import tv.belsario.ui.flow.base.card.BaseInstallCard;
import tv.belsario.ui.flow.base.card.PresentationContext;
import tv.belsario.ui.flow.device.config.CardConfig;
import tv.belsario.ui.presentations.mobile.cards.install.contract.AppInstallListener;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class AppInstallCard extends BaseInstallCard implements AppInstallListener {

    public AppInstallCard(PresentationContext presentationContext) {
        super(presentationContext);
    }

    @Override
    public int getCardType() {
        // Returns 1 when the config provider gives this card the SMART_HELP type, and 0 for every
        // other type.
        return (SelectCardManager.getConfigProvider().getConfig(this).getType() == CardConfig.Type.SMART_HELP) ? 1 : 0;
    }

    @Override
    public void onInstallFailed(String errorMessage) {

        // The session is ended before detaching here. A completion with success false only
        // detaches and leaves the session as it is.
        Logger.d(logTag, "App install failed with error: " + errorMessage);

        // End the session
        CastSessionManager.getInstance().endSession();

        onDetach();

    }

    @Override
    public void onInstallCompleted(boolean success, Device device) {

        Logger.d(logTag, String.format("App install completed on %s, success = %s", device.name, success));

        if (success) {

            // Is install status from currently selected device?
            Device selectedDevice = CastSessionManager.getInstance().getSelectedDevice();
            // A result for a device that is no longer selected, for example after the user picked
            // another screen while the install ran, returns without changing the card.
            if (!device.equals(selectedDevice)) {
                Logger.d(logTag, "Ignoring callback from outdated selection " + device);
                return;
            }

            // active is cleared before complete(), the same order the other device cards use when
            // they finish.
            active = false;
            complete();

        } else {
            onDetach();
        }

    }

    @Override
    protected void registerReceivers() {

        // Fires on every selected-device state change; onDeviceDisconnected narrows this to
        // DISCONNECTED.
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onDeviceDisconnected();
            }
        }, new IntentFilter("tv.belsario.action.SELECTED_DEVICE_STATE_CHANGED"));

    }

    // Close the card when the selected device disconnects
    private void onDeviceDisconnected() {

        ConnectionState connectState = CastSessionManager.getInstance().getState();
        // Any state other than DISCONNECTED leaves the card in place.
        if (connectState.equals(ConnectionState.DISCONNECTED)) {
            onDetach();
        }

    }

    @Override
    protected void onDismissed() {

        // Dismissal ends the session and then detaches, the same steps as a failed install.
        Logger.d(logTag, "App install card was dismissed");

        // End the session
        CastSessionManager.getInstance().endSession();

        onDetach();
    }

    @Override
    public boolean onAttach(PresentationContext presentationContext) {

        // If the base class refuses the attach, no install check starts and false is passed on.
        if (!super.onAttach(presentationContext)) {
            return false;
        }

        // Make sure that the app is installed
        checkAppInstalled(CastSessionManager.getInstance().getSelectedDevice());

        // True is returned as soon as the check has been started; its outcome arrives later
        // through the callback.
        return true;
    }

    // Call this method first - implements step #1 of this Card's primary function
    private void checkAppInstalled(final Device device) {

        Logger.d(logTag, ("STEP 1: GetAppStatus device=" + device));

        // A null device, or a device without an installer, detaches the card without asking
        // anything.
        AppInstaller appInstaller = (device != null) ?
                device.appInstaller : null;

        if (appInstaller != null) {
            appInstaller.isAppInstalled(new ICommandCallback<Boolean>() {

                @Override
                public void onSuccess(Boolean status) {

                    // There are three outcomes: installed completes, not installed goes to
                    // launchInstallCard, and a failed query detaches.
                    if (status) {
                        // Case 1: Android app is already installed
                        Logger.d(logTag, "App is already installed");
                        complete();
                    } else {
                        // Case 2: Android app is not installed
                        Logger.d(logTag, "App is not installed, proceeding with install");
                        launchInstallCard(device);
                    }

                }

                @Override
                public void onFailure(BelsarioError belsarioError) {
                    Logger.d(logTag, "App Install check failed: " + belsarioError.getMessage());
                    // Case 3: Could not find out whether full app is installed
                    onDetach();
                }
            });
        } else {
            onDetach();
        }

    }

    // Give app install card UI
    private void launchInstallCard(final Device device) {

        Logger.d(logTag, "Launching app install card " + device);

        // The installer is read again from the same device and checked for null once more, even
        // though checkAppInstalled already found it present.
        AppInstaller appInstaller = device.appInstaller;

        // Launch full install card
        if (appInstaller != null) {

            // When the installer cannot install, the flow moves to ConnectingCard instead of
            // showing the install view.
            if (appInstaller.canInstallApp()) {

                // Show app install card UI
                showCard();

            } else {

                // Otherwise launch the connecting card
                launchCard(ConnectingCard.class);
            }

        } else {
            onDetach();
        }

    }

    @Override
    protected boolean showCard() {

        // The view is created only after the base class agrees to show; otherwise view keeps its
        // previous value.
        if (!super.showCard()) {
            return false;
        }

        // Get the install card view
        view = SelectCardManager.getViewFactory().createView(this);

        return true;
    }

}
