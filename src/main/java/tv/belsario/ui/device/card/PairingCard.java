/*
 * Card that gets the selected device paired before the flow goes on. On attach it completes at
 * once for device types that need no pairing; otherwise it asks the device's installer whether the
 * device is paired, then completes, shows the pairing view, or refreshes it. A PIN from the view
 * goes to confirmPairing, and a wrong PIN schedules a recheck through retryRunnable, which
 * onDismissed cancels. View work coming from installer callbacks is posted to the UI thread with
 * AsyncManager. Installer failures or a DISCONNECTED state detach the card.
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
import tv.belsario.ui.flow.base.card.BaseDeviceCard;
import tv.belsario.ui.flow.base.card.PresentationContext;
import tv.belsario.ui.presentations.mobile.cards.pairing.contract.PairingListener;
import tv.belsario.ui.presentations.mobile.cards.pairing.contract.PairingView;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class PairingCard extends BaseDeviceCard implements PairingListener {

    /**
     * Holds the most recently scheduled recheck so onDismissed can cancel it. It is replaced on
     * each schedule and cleared only in onDismissed.
     */
    private Runnable retryRunnable;

    public PairingCard(PresentationContext presentationContext) {
        super(presentationContext);
    }

    @Override
    public boolean onAttach(PresentationContext presentationContext) {

        // Determine whether or not we need to launch pairing
        if (!super.onAttach(presentationContext)) {
            return false;
        }

        Device selectedDevice = CastSessionManager.getInstance().getSelectedDevice();
        // The selected device is used without a null check, so attaching requires a selected
        // device.
        if (!selectedDevice.getDeviceType().pairingRequired) {
            // pairing not required; bypass Card completely
            CastSessionManager.getInstance().setState(ConnectionState.SCREEN_PAIRING_STARTED);
            complete();
        } else {
            // false means no pairing view exists yet, so a not-paired answer shows the view
            // instead of refreshing it.
            checkPairing(false);
        }

        return true;
    }

    private void scheduleRetry(long delayMs) {
        retryRunnable = new Runnable() {
            @Override
            public void run() {
                checkPairing(true);
            }
        };

        // Delayed post to the UI thread; scheduleRetry(500) runs checkPairing(true) half a second
        // later.
        AsyncManager.runOnUIDelayed(retryRunnable, delayMs);
    }

    /**
     * pairingFragmentExists picks the action. Paired with no view completes now; paired with a
     * view dismisses it, then completes; not paired with no view shows the card; not paired with a
     * view refreshes it.
     */
    private void checkPairing(final boolean pairingFragmentExists) {

        Device selectedDevice = CastSessionManager.getInstance().getSelectedDevice();
        AppInstaller appInstaller = (selectedDevice != null) ? selectedDevice.appInstaller : null;

        // Without an installer the method returns silently, and the card neither completes nor
        // detaches.
        if (appInstaller == null) {
            return;
        }

        appInstaller.isPaired(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(final Boolean isPaired) {

                Runnable r;

                if (isPaired) {
                    // There is no view to dismiss, so complete is called directly on the
                    // callback's thread rather than posted.
                    if (!pairingFragmentExists) {
                        Logger.d(logTag, "Device is already paired");
                        complete();
                        return;
                    } else {
                        r = new Runnable() {
                            @Override
                            public void run() {
                                if (view != null) {
                                    ((PairingView) view).dismissPairing();
                                }
                                complete();
                            }
                        };
                    }
                } else {
                    if (!pairingFragmentExists) {
                        Logger.d(logTag, "Device requires pairing: starting new Pairing Fragment");
                        r = new Runnable() {
                            @Override
                            public void run() {
                                showCard();
                            }
                        };
                    } else {
                        Logger.d(logTag, "Device requires pairing: updating existing Pairing Fragment");
                        r = new Runnable() {
                            @Override
                            public void run() {
                                if (view != null) {
                                    ((PairingView) view).refreshPairing();
                                }
                            }
                        };
                    }
                }

                // Exactly one runnable is posted; the already-paired case with no view returned
                // earlier.
                AsyncManager.runOnUI(r);
            }

            @Override
            public void onFailure(BelsarioError belsarioError) {
                // With no view, the card detaches directly from the callback; with a view, the
                // detach is posted to the UI thread.
                if (!pairingFragmentExists) {
                    Logger.d(logTag, "Cannot check pairing. No ClassicPairingCardFragment created. Error=" + belsarioError.getMessage());
                    onDetach();
                } else {
                    Logger.d(logTag, "Cannot check pairing. Closing ClassicPairingCardFragment. Error=" + belsarioError.getMessage());
                    AsyncManager.runOnUI(new Runnable() {
                        @Override
                        public void run() {
                            onDetach();
                        }
                    });
                }
            }
        });
    }

    @Override
    protected boolean showCard() {
        if (!super.showCard()) {
            return false;
        }

        // Grab the pairing card view
        view = SelectCardManager.getViewFactory().createView(this);

        return true;
    }

    @Override
    public void confirmPin(final String pin) {

        Device device = CastSessionManager.getInstance().getSelectedDevice();
        AppInstaller appInstaller = (device != null) ? device.appInstaller : null;

        if (appInstaller == null) {
            return;
        }

        // "Checking..." stays until the answer leads to a dismiss, a refresh or a detach.
        if (view != null) {
            ((PairingView) view).setStatusText("Checking...");
        }

        appInstaller.confirmPairing(pin, new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean pairingStatus) {

                if (pairingStatus) {

                    AsyncManager.runOnUI(new Runnable() {
                        @Override
                        public void run() {
                            Logger.d(logTag, "Finished (success) - pin was accepted.");
                            // active is cleared before the view is dismissed and the card
                            // completes, matching the other cards' finish order.
                            active = false;

                            if (view != null) {
                                ((PairingView) view).dismissPairing();
                            }

                            complete();
                        }
                    });

                } else {
                    Logger.d(logTag, "Entered incorrect PIN, try again");
                    // After a wrong PIN, pairing is re-checked 500 ms later with the view treated
                    // as existing. The view is refreshed, or the card completes if pairing
                    // succeeded in the meantime.
                    // Each retry replaces retryRunnable, so onDismissed can cancel only the latest
                    // one.
                    scheduleRetry(500);
                }
            }

            @Override
            public void onFailure(BelsarioError belsarioError) {
                Logger.d(logTag, "Confirm pairing failed with error=" + belsarioError.getMessage());
                // A failed confirm request detaches on the UI thread with no retry, unlike a wrong
                // PIN.
                AsyncManager.runOnUI(new Runnable() {
                    @Override
                    public void run() {
                        onDetach();
                    }
                });
            }
        });

    }

    @Override
    public void onPairingRequested() {
        // A request from the view counts as the view existing, so a not-paired answer refreshes
        // the view rather than creating a second one.
        AsyncManager.runOnUI(new Runnable() {
            @Override
            public void run() {
                checkPairing(true);
            }
        });
    }

    private void onDisconnected() {
        ConnectionState connectState = CastSessionManager.getInstance().getState();
        // Only DISCONNECTED detaches; other state changes are ignored here.
        if (connectState.equals(ConnectionState.DISCONNECTED)) {
            onDetach();
        }
    }

    @Override
    protected void registerReceivers() {
        // super.registerReceivers is not called here, so only this receiver is registered by this
        // method.
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onDisconnected();
            }
        }, new IntentFilter("tv.belsario.action.SELECTED_DEVICE_STATE_CHANGED"));
    }

    @Override
    protected void onDismissed() {
        // Cancelling before super.onDismissed stops a queued checkPairing(true) from refreshing or
        // completing a card that was already dismissed.
        if (retryRunnable != null) {
            AsyncManager.cancelUIRunnable(retryRunnable);
            retryRunnable = null;
        }
        super.onDismissed();
    }
}
