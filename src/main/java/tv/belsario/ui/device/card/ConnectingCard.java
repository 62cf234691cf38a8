/*
 * Card with a connecting view: onNext shows it once the base step succeeds, onCancel detaches, and
 * showCard builds the view through the shared view factory only after the base class agrees to
 * show.
 */
package tv.belsario.ui.device.card;

import tv.belsario.ui.SelectCardManager;
import tv.belsario.ui.flow.base.card.BaseDeviceCard;
import tv.belsario.ui.flow.base.card.PresentationContext;
import tv.belsario.ui.presentations.mobile.cards.connecting.contract.ConnectingListener;

public class ConnectingCard extends BaseDeviceCard implements ConnectingListener {

    public ConnectingCard(PresentationContext presentationContext) {
        super(presentationContext);
    }

    @Override
    public void onCancel() {
        onDetach();
    }

    @Override
    public boolean onNext() {
        // The result of showCard is not checked; true is returned whenever the base step succeeds.
        if (!super.onNext()) {
            return false;
        }

        showCard();
        return true;
    }

    @Override
    protected boolean showCard() {

        if (!super.showCard()) {
            return false;
        }

        // Get the card view
        view = SelectCardManager.getViewFactory().createView(this);

        return true;
    }
}
