/*
 * Calls that a pairing card gets from its dialog's two buttons.
 */
package tv.belsario.ui.presentations.mobile.cards.pairing.contract;

public interface PairingListener {
    void confirmPin(String pin);

    void onPairingRequested();
}
