/*
 * Drives the screen-connection flow: show attaches a DeviceSelectionCard and builds its view,
 * while launchCard makes a later card by reflection, attaches it and calls onNext. onCardCompleted
 * launches the card after the finished one in DEVICE_CARDS. Session steps are tied to card
 * classes: PairingCard first triggers selectPreselectedDevice, and ConnectingCard triggers
 * connect.
 */
package tv.belsario.ui.flow.base.card;

import android.app.Activity;

import java.util.Arrays;
import java.util.List;

import tv.belsario.core.session.manager.CastSessionManager;
import tv.belsario.ui.SelectCardManager;
import tv.belsario.ui.device.card.AppInstallCard;
import tv.belsario.ui.device.card.ConnectingCard;
import tv.belsario.ui.device.card.DeviceSelectionCard;
import tv.belsario.ui.device.card.PairingCard;
import tv.belsario.ui.device.card.PowerOnCard;

/**
 * Runs the cards: the device list first; once a screen is chosen, its cards in turn. The screen
 * is selected after it is powered on, and the app is launched on it when connecting starts.
 */
public class CardController {

    private static final List<Class<? extends BaseDeviceCard>> DEVICE_CARDS = Arrays.asList(
            PowerOnCard.class, PairingCard.class, AppInstallCard.class, ConnectingCard.class);

    public void show(Activity activity) {
        PresentationContext presentationContext = new PresentationContext(activity);
        DeviceSelectionCard card = new DeviceSelectionCard(presentationContext);
        if (card.onAttach(presentationContext)) {
            card.view = SelectCardManager.getViewFactory().createView(card);
        }
    }

    void launchCard(Class<? extends BaseDeviceCard> cardClass, PresentationContext presentationContext) {
        if (cardClass == PairingCard.class) {
            CastSessionManager.getInstance().selectPreselectedDevice();
        }
        BaseDeviceCard card;
        try {
            // Every card class launched here needs a public constructor taking only a
            // PresentationContext; a reflective failure becomes an IllegalStateException.
            card = cardClass.getConstructor(PresentationContext.class).newInstance(presentationContext);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        if (card.onAttach(presentationContext)) {
            card.onNext();
        }
        if (cardClass == ConnectingCard.class) {
            // Runs after onAttach has registered the card's receivers, so the card hears the
            // connection's state changes.
            CastSessionManager.getInstance().connect();
        }
    }

    void onCardCompleted(BaseDeviceCard card) {
        int next = DEVICE_CARDS.indexOf(card.getClass()) + 1;
        // indexOf gives -1 for an unlisted class, so next is 0 and nothing runs; ConnectingCard at
        // index 3 gives next 4, equal to the size, so nothing runs either.
        if (next > 0 && next < DEVICE_CARDS.size()) {
            launchCard(DEVICE_CARDS.get(next), card.presentationContext);
        }
    }
}
