/*
 * Lists the devices held in DeviceCache as one tappable text row each, and passes a tapped device
 * to the card through DeviceSelectionListener, so the card must implement that interface. bind
 * keeps the list container and fills it once. updateDeviceList rebuilds the list from scratch, and
 * updateConnectivity shows a toast when no network is up.
 */
package tv.belsario.ui.presentations.mobile.cards.selection;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import tv.belsario.R;
import tv.belsario.core.discovery.service.DeviceCache;
import tv.belsario.core.model.device.Device;
import tv.belsario.ui.flow.base.card.BaseDeviceCard;
import tv.belsario.ui.flow.base.card.CardDialog;
import tv.belsario.ui.presentations.mobile.cards.selection.contract.DeviceSelectionListener;
import tv.belsario.ui.presentations.mobile.cards.selection.contract.DeviceSelectionView;

/**
 * The list of screens found: a row a screen; tapping one selects it.
 */
public class DeviceSelectionDialog extends CardDialog implements DeviceSelectionView {

    private LinearLayout deviceList;

    public DeviceSelectionDialog(BaseDeviceCard card) {
        super(card, R.layout.vzb_card_device_selection);
    }

    @Override
    protected void bind(Dialog dialog) {
        deviceList = dialog.findViewById(R.id.vzb_device_list);
        updateDeviceList();
    }

    @Override
    public void updateDeviceList() {
        // Removing every row first means a repeated call shows the cache's current devices without
        // duplicates.
        deviceList.removeAllViews();
        for (final Device device : DeviceCache.getInstance().getDevices()) {
            TextView row = new TextView(deviceList.getContext());
            row.setText(device.name);
            // setPadding takes pixels, so 32 is not scaled by screen density.
            row.setPadding(32, 32, 32, 32);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((DeviceSelectionListener) card).onDeviceSelected(device);
                }
            });
            deviceList.addView(row);
        }
    }

    @Override
    public void updateConnectivity() {
        ConnectivityManager connectivityManager = (ConnectivityManager) deviceList.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A null active network and a network present but not connected both count as offline.
        if (networkInfo == null || !networkInfo.isConnected()) {
            showMessage("No network connection: screens cannot be found");
        }
    }
}
