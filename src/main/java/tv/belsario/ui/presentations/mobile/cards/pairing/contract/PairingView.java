/*
 * What a pairing card can change in its dialog: status text, reset, close.
 */
package tv.belsario.ui.presentations.mobile.cards.pairing.contract;

import tv.belsario.ui.flow.base.card.CardView;

public interface PairingView extends CardView {
    void setStatusText(String text);

    void refreshPairing();

    void dismissPairing();
}
