package tv.belsario.ui.flow.base.card;

/**
 * A card of the install flow, which may come in more than one presentation.
 */
public abstract class BaseInstallCard extends BaseDeviceCard {

    public BaseInstallCard(PresentationContext presentationContext) {
        super(presentationContext);
    }

    public int getCardType() {
        return 0;
    }
}
