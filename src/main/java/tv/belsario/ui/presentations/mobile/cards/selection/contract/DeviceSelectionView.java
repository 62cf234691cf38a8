/*
 * What the selection card can ask its dialog to refresh.
 */
package tv.belsario.ui.presentations.mobile.cards.selection.contract;

import tv.belsario.ui.flow.base.card.CardView;

public interface DeviceSelectionView extends CardView {
    void updateDeviceList();

    void updateConnectivity();
}
