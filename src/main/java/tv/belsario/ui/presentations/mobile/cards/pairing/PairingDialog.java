/*
 * Shows the pairing layout for a card that implements PairingListener: the confirm button sends
 * the typed PIN to confirmPin, and the new-PIN button calls onPairingRequested. bind keeps the
 * status and pin fields once the dialog exists, then resets them. The PairingView methods use
 * those fields, so they need bind to have run first.
 */
package tv.belsario.ui.presentations.mobile.cards.pairing;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import tv.belsario.R;
import tv.belsario.ui.flow.base.card.BaseDeviceCard;
import tv.belsario.ui.flow.base.card.CardDialog;
import tv.belsario.ui.presentations.mobile.cards.pairing.contract.PairingListener;
import tv.belsario.ui.presentations.mobile.cards.pairing.contract.PairingView;

/**
 * PIN entry: the PIN that the screen shows pairs the phone with it.
 */
public class PairingDialog extends CardDialog implements PairingView {

    private TextView status;
    private EditText pin;

    public PairingDialog(BaseDeviceCard card) {
        super(card, R.layout.vzb_card_pairing);
    }

    @Override
    protected void bind(Dialog dialog) {
        status = dialog.findViewById(R.id.vzb_pairing_status);
        pin = dialog.findViewById(R.id.vzb_pairing_pin);
        dialog.findViewById(R.id.vzb_pairing_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PairingListener) card).confirmPin(pin.getText().toString());
            }
        });
        dialog.findViewById(R.id.vzb_pairing_new_pin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PairingListener) card).onPairingRequested();
            }
        });
        refreshPairing();
    }

    @Override
    public void setStatusText(String text) {
        // Unlike showMessage in CardDialog, this does not move to the main thread itself, so
        // callers must already be on it.
        status.setText(text);
    }

    @Override
    public void refreshPairing() {
        pin.setText("");
        status.setText("Enter the PIN that your screen shows");
    }

    @Override
    public void dismissPairing() {
        dismiss();
    }
}
