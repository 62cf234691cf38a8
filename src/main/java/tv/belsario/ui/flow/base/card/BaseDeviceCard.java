package tv.belsario.ui.flow.base.card;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import tv.belsario.core.session.manager.CastSession.ConnectionState;
import tv.belsario.core.session.manager.CastSessionManager;
import tv.belsario.ui.SelectCardManager;
import tv.belsario.utils.Logger;

/**
 * A step of choosing and connecting a screen. It is attached, may show its view, and ends either
 * by completing, which moves the flow to the next card, or by detaching, which closes it.
 */
public abstract class BaseDeviceCard {

    protected final String logTag = getClass().getSimpleName();
    protected final PresentationContext presentationContext;
    protected CardView view;
    /**
     * True while the card is attached; a card that finishes on its own clears it first, so that
     * closing its view is not taken for the user's dismissal.
     */
    protected volatile boolean active;

    private boolean attached;
    private final List<BroadcastReceiver> receivers = new ArrayList<>();
    private final List<BroadcastReceiver> systemReceivers = new ArrayList<>();

    public BaseDeviceCard(PresentationContext presentationContext) {
        this.presentationContext = presentationContext;
    }

    public boolean onAttach(PresentationContext presentationContext) {
        synchronized (this) {
            if (attached) {
                return false;
            }
            attached = true;
            active = true;
        }
        Logger.d(logTag, "onAttach");
        registerReceivers();
        return true;
    }

    public boolean onNext() {
        return active;
    }

    public boolean onStop() {
        return active;
    }

    public void onReset() {
    }

    protected boolean showCard() {
        return active;
    }

    /**
     * Closes the card: false when it was not attached.
     */
    public boolean onDetach() {
        synchronized (this) {
            if (!attached) {
                return false;
            }
            attached = false;
            active = false;
        }
        Logger.d(logTag, "onDetach");
        for (BroadcastReceiver receiver : receivers) {
            LocalBroadcastManager.getInstance(presentationContext.getActivity()).unregisterReceiver(receiver);
        }
        receivers.clear();
        for (BroadcastReceiver receiver : systemReceivers) {
            presentationContext.getActivity().unregisterReceiver(receiver);
        }
        systemReceivers.clear();
        onDetachView(presentationContext);
        return true;
    }

    public boolean onDetachView(PresentationContext presentationContext) {
        if (view != null) {
            view.dismiss();
            view = null;
        }
        return true;
    }

    protected void complete() {
        if (onDetach()) {
            SelectCardManager.getInstance().getController().onCardCompleted(this);
        }
    }

    protected void launchCard(Class<? extends BaseDeviceCard> cardClass) {
        SelectCardManager.getInstance().getController().launchCard(cardClass, presentationContext);
    }

    /**
     * By default a card is done once the selected screen is connected.
     */
    protected void registerReceivers() {
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (CastSessionManager.getInstance().getState() == ConnectionState.SCREEN_CONNECTED) {
                    complete();
                }
            }
        }, new IntentFilter("tv.belsario.action.SELECTED_DEVICE_STATE_CHANGED"));
    }

    /**
     * The SDK's own actions are sent in the app; the system's reach the card through the activity.
     */
    protected void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (filter.getAction(0).startsWith("android.")) {
            systemReceivers.add(receiver);
            presentationContext.getActivity().registerReceiver(receiver, filter);
            return;
        }
        receivers.add(receiver);
        LocalBroadcastManager.getInstance(presentationContext.getActivity()).registerReceiver(receiver, filter);
    }

    /**
     * The user closed the card's view.
     */
    protected void onDismissed() {
        onDetach();
    }
}
