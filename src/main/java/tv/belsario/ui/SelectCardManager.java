/*
 * Gives the card flow its shared parts: one CardController behind a lazily made singleton, plus a
 * static ConfigProvider and ViewFactory that callers reach without the instance. CardController
 * asks the factory for a card's view. The views' buttons call back into the card through the
 * listener interfaces it implements, or into CastSessionManager.
 */
package tv.belsario.ui;

import android.app.Dialog;
import android.view.View;

import tv.belsario.R;
import tv.belsario.core.model.device.Device;
import tv.belsario.core.session.manager.CastSession.ConnectionState;
import tv.belsario.core.session.manager.CastSessionManager;
import tv.belsario.ui.flow.base.card.BaseDeviceCard;
import tv.belsario.ui.flow.base.card.CardController;
import tv.belsario.ui.flow.base.card.CardDialog;
import tv.belsario.ui.flow.base.card.CardView;
import tv.belsario.ui.flow.device.config.CardConfig;
import tv.belsario.ui.presentations.mobile.cards.connecting.contract.ConnectingListener;
import tv.belsario.ui.presentations.mobile.cards.install.contract.AppInstallListener;
import tv.belsario.ui.presentations.mobile.cards.pairing.PairingDialog;
import tv.belsario.ui.presentations.mobile.cards.pairing.contract.PairingListener;
import tv.belsario.ui.presentations.mobile.cards.selection.DeviceSelectionDialog;

/**
 * The SDK's screens for choosing and connecting a screen: their controller, the cards' configs
 * and their views.
 */
public class SelectCardManager {

    private static SelectCardManager instance;
    private static final ConfigProvider CONFIG_PROVIDER = new ConfigProvider();
    private static final ViewFactory VIEW_FACTORY = new ViewFactory();

    /**
     * The one controller that launches cards and moves the flow on; cards reach it through
     * getInstance().getController().
     */
    private final CardController controller = new CardController();

    public static synchronized SelectCardManager getInstance() {
        if (instance == null) {
            instance = new SelectCardManager();
        }
        return instance;
    }

    public CardController getController() {
        return controller;
    }

    public static ConfigProvider getConfigProvider() {
        return CONFIG_PROVIDER;
    }

    public static ViewFactory getViewFactory() {
        return VIEW_FACTORY;
    }

    public static class ConfigProvider {
        /**
         * Ignores the card: every card gets a new DEFAULT config.
         */
        public CardConfig getConfig(BaseDeviceCard card) {
            return new CardConfig(CardConfig.Type.DEFAULT);
        }
    }

    /**
     * Makes and shows the view of a card, by the listener that the card is.
     */
    public static class ViewFactory {
        public CardView createView(final BaseDeviceCard card) {
            // Checks run in this order and the first match wins, so a card implementing both
            // PairingListener and AppInstallListener gets the pairing dialog; a card matching none
            // gets the device list.
            if (card instanceof PairingListener) {
                return new PairingDialog(card);
            } else if (card instanceof AppInstallListener) {
                // bind runs on the main thread after setContentView, so findViewById finds this
                // layout's buttons.
                return new CardDialog(card, R.layout.vzb_card_install) {
                    @Override
                    protected void bind(final Dialog dialog) {
                        dialog.findViewById(R.id.vzb_install).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Device device = CastSessionManager.getInstance().getSelectedDevice();
                                // The state goes to SCREEN_INSTALL_STARTED before installApp runs,
                                // and the card itself is the listener that hears the install's
                                // outcome; a selected device is needed here.
                                CastSessionManager.getInstance().setState(ConnectionState.SCREEN_INSTALL_STARTED);
                                device.appInstaller.installApp((AppInstallListener) card);
                            }
                        });
                        dialog.findViewById(R.id.vzb_close).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // cancel leads to CardDialog's dismiss listener, which calls the
                                // card's onDismissed while the card is still active, detaching it
                                // and ending the flow.
                                dialog.cancel();
                            }
                        });
                    }
                };
            } else if (card instanceof ConnectingListener) {
                return new CardDialog(card, R.layout.vzb_card_connecting) {
                    @Override
                    protected void bind(Dialog dialog) {
                        dialog.findViewById(R.id.vzb_cancel).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((ConnectingListener) card).onCancel();
                            }
                        });
                    }
                };
            }
            return new DeviceSelectionDialog(card);
        }
    }
}
