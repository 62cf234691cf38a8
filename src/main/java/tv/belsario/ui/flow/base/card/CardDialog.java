package tv.belsario.ui.flow.base.card;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Toast;

import tv.belsario.utils.Async.AsyncManager;

/**
 * A card's view: a dialog in the card's activity, made and changed on the main thread. A dialog
 * that the user closes while its card is active dismisses the card.
 */
public class CardDialog implements CardView {

    protected final BaseDeviceCard card;
    private Dialog dialog;

    public CardDialog(final BaseDeviceCard card, final int layoutResId) {
        this.card = card;
        onUI(new Runnable() {
            @Override
            public void run() {
                dialog = new Dialog(card.presentationContext.getActivity());
                dialog.setContentView(layoutResId);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        if (card.active) {
                            card.onDismissed();
                        }
                    }
                });
                bind(dialog);
                dialog.show();
            }
        });
    }

    /**
     * Binds the views of the layout, once the dialog exists.
     */
    protected void bind(Dialog dialog) {
    }

    private static void onUI(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            AsyncManager.runOnUI(runnable);
        }
    }

    @Override
    public void showMessage(final String message) {
        onUI(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(card.presentationContext.getActivity(), message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Closes the dialog after whatever the main thread has still to do with it.
     */
    @Override
    public void dismiss() {
        AsyncManager.runOnUI(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        });
    }
}
