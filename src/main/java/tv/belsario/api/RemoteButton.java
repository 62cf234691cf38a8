/*
 * A cast icon widget that shows the current screen-connection state and opens the screen-selection
 * card when tapped. State comes from a chain of checks: the SDK enabled flag, then the device
 * count in DeviceCache, then the current CastSession's state. Each link either settles on a
 * CastingState or defers to the next. Three local broadcast receivers are registered while the
 * view is attached to a window and removed on detach; they re-enter that chain at different
 * points, and any window visibility change re-runs it from the top. setCastingState funnels every
 * result into updateAppearance, which sets visibility, clickability, description and the tinted
 * icon. A click with a video identifier first fetches metadata through a callback that holds weak
 * references, then shows the card.
 */
package tv.belsario.api;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import tv.belsario.R;
import tv.belsario.media.MediaRequest;
import tv.belsario.core.discovery.service.DeviceCache;
import tv.belsario.core.session.manager.CastSession;
import tv.belsario.core.session.manager.CastSessionManager;
import tv.belsario.devices.session.metadata.MetadataFetcher;
import tv.belsario.styling.ThemeUtils;
import tv.belsario.ui.SelectCardManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class RemoteButton extends FrameLayout {

    private static final String LOG_TAG = RemoteButton.class
            .getSimpleName();

    /**
     * Colour applied with SRC_ATOP to every icon drawable. It is read from the
     * vzb_remoteButtonTint attribute, falling back to the theme's vzb_castIconColor, and can be
     * replaced through setDrawableTintColor.
     */
    private int tintColor;
    private TextView iconView;
    private Drawable icon;
    /**
     * Drawable resource chosen by updateAppearance; it stays 0 until updateAppearance has run
     * once.
     */
    private int iconResId;
    /**
     * Starts as DEACTIVATED, the hidden state, and changes only through setCastingState.
     */
    private CastingState castingState = CastingState.DEACTIVATED;

    /**
     * Receivers registered on attach, kept so that detach can unregister exactly these before the
     * list is cleared.
     */
    private ArrayList<BroadcastReceiver> receivers;

    /**
     * Holds only the callback of the latest metadata request; each new click replaces it.
     */
    private MetadataCallback metadataCallback;

    public RemoteButton(Context context) {
        this(context, null);
    }

    public RemoteButton(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.vzb_remoteButtonStyle);
    }

    public RemoteButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Default description, overwritten by updateAppearance on every state change.
        setContentDescription(getResources().getString(R.string.vzb_cast_icon));

        this.receivers = new ArrayList<BroadcastReceiver>();

        this.iconView = new TextView(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        iconView.setLayoutParams(params);
        addView(iconView);
        // The pressed and focus background is drawn over the icon as a foreground.
        setForeground(ContextCompat.getDrawable(getContext(),
                R.drawable.vzb_cast_icon_background));

        iconView.setCompoundDrawablePadding(0);
        DisplayMetrics metrics = getContext().getResources()
                .getDisplayMetrics();
        // Converts 12dp to pixels; at density 2.0 this gives 24 px of padding on every side.
        int padding = (int) (metrics.density * 12.0f);
        setPadding(padding, padding, padding, padding);

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.VZBRemoteButton);
        tintColor = a.getColor(R.styleable.VZBRemoteButton_vzb_remoteButtonTint, ThemeUtils.getThemeColor(context, R.attr.vzb_castIconColor));
        a.recycle();

        // In a layout editor preview the button is forced visible in DISCONNECTED so the usual off
        // icon renders; super is used because the public setVisibility ignores calls.
        if (isInEditMode()) {
            super.setVisibility(View.VISIBLE);
            setCastingState(CastingState.DISCONNECTED);
        }
    }

    /**
     * Shows the card for selecting a screen.
     */
    public void click() {
        showSelectCard();
    }

    /**
     * Fetches metadata for the given video and then shows the card for
     * selecting a screen.
     */
    public void click(Object videoIdentifier,
                      long videoDuration) {
        // The request carries only the identifier until the callback adds metadata to it.
        MediaRequest request = new MediaRequest();
        request.setVideoIdentifier(videoIdentifier);
        // The field keeps the callback reachable for as long as the view lives. The callback holds
        // the button's activity and request only weakly; if either is gone when the result
        // arrives, nothing is shown.
        metadataCallback = new MetadataCallback(getActivity(),
                request, videoDuration);
        // The callback shows the card whatever the outcome: on success it first stores the
        // metadata and registers the request as pending media, on failure it shows the card
        // without them.
        request.fetchMetadata(metadataCallback);
    }

    /**
     * Gets the current casting state.
     *
     * @return The cast state.
     */
    public CastingState getCastingState() {
        return castingState;
    }

    /**
     * Starts listening for new data changes and updating the display.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Logger.v(LOG_TAG, "Attached to window");
        // Registering also fires each receiver once, so the state is synced as soon as the view is
        // attached.
        registerReceivers();
    }

    /**
     * Stops listening for new data changes.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger.v(LOG_TAG, "Detached from window");
        unregisterReceivers();
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        Logger.v(LOG_TAG, "Window visibility changed " + visibility
                + " state: " + castingState);
        // Runs for every visibility value, hidden ones included, and restarts the chain at the SDK
        // check.
        refreshFromSdkMode();
    }

    @Override
    public void setVisibility(int visibility) {
        // We don't allow manually changing visibility, but internally we use
        // super.setVisibility rather than the overridden method
    }

    @Override
    public boolean performClick() {
        Logger.v(LOG_TAG, "In performClick");
        // super returns true only when an OnClickListener handled the click; otherwise the button
        // plays the click sound and opens the card itself.
        boolean handled = super.performClick();
        if (!handled) {
            playSoundEffect(SoundEffectConstants.CLICK);
            // showSelectCard returns true even when no activity is found, so a click with no
            // listener always counts as handled.
            handled = showSelectCard();
        }
        return handled;
    }

    @Override
    public boolean performLongClick() {
        // A registered long-click listener takes precedence over the tooltip toast.
        if (super.performLongClick()) {
            return true;
        }
        CharSequence contentDesc = this.getContentDescription();
        if (TextUtils.isEmpty(contentDesc)) {
            Logger.v(LOG_TAG, "No cheat sheet");
            return false;
        } else {

            int[] screenPos = new int[2];
            Rect displayFrame = new Rect();
            getLocationOnScreen(screenPos);
            getWindowVisibleDisplayFrame(displayFrame);
            Context context = getContext();
            int width = getWidth();
            int height = getHeight();
            // The vertical centre of the view in screen coordinates decides the toast's placement.
            // For example, a view at y 100 with height 96 gives midy 148; against a frame height
            // of 1920 the top branch is taken.
            int midy = screenPos[1] + height / 2;
            int refWidth = context.getResources().getDisplayMetrics().widthPixels;

            Toast cheatSheet = Toast.makeText(context, contentDesc,
                    Toast.LENGTH_SHORT);
            // Show along the top of the view
            if (midy < displayFrame.height()) {
                // With END gravity the x offset counts from the right edge. For refWidth 1080,
                // screen x 900 and width 96 it is 1080 - 900 - 48 = 132, centring the toast under
                // the view; the y offset equals the view height.
                cheatSheet.setGravity(Gravity.TOP | Gravity.END, refWidth
                        - screenPos[0] - width / 2, height);
            } else { // Show along the bottom center
                cheatSheet.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                        0, height);
            }
            cheatSheet.show();
            performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            return true;
        }
    }

    /**
     * Set the tint color of the Cast icon drawable to the color resource
     * specified
     *
     * @param resId Resource ID for color
     */
    public void setDrawableTintColor(int resId) {
        // Reapplies the whole appearance for the unchanged state so the current icon is recoloured
        // at once.
        tintColor = getResources().getColor(resId);
        updateAppearance();
    }

    @Override
    public String toString() {
        return String.format("Casting state: %s", castingState);
    }

    private boolean showSelectCard() {

        Logger.v(LOG_TAG, "showSelectCard invoked");

        final Activity activity = getActivity();

        if (activity != null) {
            SelectCardManager.getInstance().getController().show(activity);
        }
        return true;
    }

    private void updateAppearance() {

        // The hidden states still pick an icon, so every branch leaves iconResId non-zero.
        switch (castingState) {
            case DEACTIVATED:
                setContentDescription(getContext().getString(R.string.vzb_cast_icon_deactivated));
                super.setVisibility(View.GONE);
                setClickable(false);
                iconResId = R.drawable.vzb_ic_media_route_off_mono_dark;
                break;
            case UNAVAILABLE:
                setContentDescription(getContext().getString(R.string.vzb_cast_icon_unavailable));
                super.setVisibility(View.GONE);
                setClickable(false);
                iconResId = R.drawable.vzb_ic_media_route_off_mono_dark;
                break;
            case DISCONNECTED:
                setContentDescription(getContext().getString(R.string.vzb_cast_icon_disconnected));
                super.setVisibility(View.VISIBLE);
                setClickable(true);
                // Alpha is reset to fully opaque in each visible state.
                setAlpha(1.f);
                iconResId = R.drawable.vzb_ic_media_route_off_mono_dark;
                break;
            case CONNECTING:
                setContentDescription(getContext().getString(R.string.vzb_cast_icon_connecting));
                super.setVisibility(View.VISIBLE);
                setClickable(true);
                setAlpha(1.f);
                iconResId = R.drawable.vzb_ic_remote_connecting_holo_dark;
                break;
            case CONNECTED:
                setContentDescription(getContext().getString(R.string.vzb_cast_icon_connected));
                super.setVisibility(View.VISIBLE);
                setClickable(true);
                setAlpha(1.f);
                iconResId = R.drawable.vzb_ic_media_route_on_mono_dark;
                break;
        }

        Logger.d(LOG_TAG, this.toString());
        applyIcon();
    }

    private void applyIcon() {

        // A fresh drawable is loaded on every change; if the resource cannot be resolved, nothing
        // is updated and the previous icon stays.
        icon = ContextCompat.getDrawable(getContext(), iconResId);
        if (icon == null) {
            return;
        }
        // mutate gives this instance its own state, so the colour filter does not spread to other
        // drawables loaded from the same resource.
        icon.mutate().setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
        iconView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);

        synchronized (RemoteButton.class) {
            // Only the connecting icon is animated; any exception while starting it is logged and
            // the icon stays static.
            if (iconResId == R.drawable.vzb_ic_remote_connecting_holo_dark) {
                try {
                    ((AnimationDrawable) icon).start();
                } catch (Exception e) {
                    Logger.w(LOG_TAG, "Drawable animation exception " + e.toString());
                }
            }
        }
    }

    private void registerStateReceiver(BroadcastReceiver receiver,
                                       IntentFilter filter) {
        receivers.add(receiver);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(
                receiver, filter);
        // Calls onReceive at once with an empty Intent so the display reflects the current state
        // without waiting for a broadcast; the receivers never read the intent.
        receiver.onReceive(getContext(), new Intent());
    }

    private void refreshFromSdkMode() {

        boolean initialized = BelsarioContext.getInstance().isSdkEnabled();

        if (!initialized) {
            setCastingState(CastingState.DEACTIVATED);
        } else {
            refreshFromDeviceCache();
        }
    }

    private void refreshFromSelectedDevice() {
        refreshFromDeviceCache();
    }

    private void refreshFromDeviceCache() {
        // Zero devices means UNAVAILABLE, which hides the button even though the SDK is enabled.
        boolean foundDevices = DeviceCache.getInstance().getDeviceCount() != 0;

        if (!foundDevices) {
            setCastingState(CastingState.UNAVAILABLE);
        } else {
            refreshFromCastSession();
        }
    }

    private Activity getActivity() {
        Context context = getContext();
        // Walks the chain of base contexts until an Activity turns up; it returns null when the
        // chain ends in a context that is neither an Activity nor a ContextWrapper.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private void refreshFromCastSession() {

        final CastSession castSession = CastSessionManager.getCurrentSession();
        // This local shadows the field; setCastingState compares it with the field to detect a
        // change.
        CastingState castingState;

        // The five in-progress states map to CONNECTING and SCREEN_CONNECTED maps to CONNECTED.
        // Any other state gives DISCONNECTED, which keeps the button visible and clickable.
        switch (castSession.getState()) {
            case SCREEN_CONNECTION_STARTED:
            case SCREEN_APP_LAUNCH_STARTED:
            case SCREEN_INSTALL_STARTED:
            case SCREEN_PAIRING_STARTED:
            case SCREEN_SELECTED:
                castingState = CastingState.CONNECTING;
                break;
            case SCREEN_CONNECTED:
                castingState = CastingState.CONNECTED;
                break;
            default:
                castingState = CastingState.DISCONNECTED;
                break;
        }

        setCastingState(castingState);
    }

    private void registerReceivers() {

        // When the SDK mode changes, refresh from SDK mode

        registerStateReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshFromSdkMode();
            }
        }, new IntentFilter("tv.belsario.action.SDK_MODE_CHANGED"));

        // When the selected device changes, refresh from the selected device

        registerStateReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshFromSelectedDevice();
            }
        }, new IntentFilter(
                "tv.belsario.action.SELECTED_DEVICE_STATE_CHANGED"));

        // When the device cache changes, refresh from device cache
        registerStateReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshFromDeviceCache();
            }
        }, new IntentFilter("tv.belsario.action.DEVICE_CACHE_CHANGED"));
    }

    private void unregisterReceivers() {
        Iterator<BroadcastReceiver> iter = receivers.iterator();
        while (iter.hasNext()) {
            BroadcastReceiver receiver = iter.next();
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(
                    receiver);
        }
        // Clearing the list lets a later attach register a fresh set without duplicates.
        receivers.clear();
    }

    /**
     * Appearance is only reapplied on a real change, or when it has never been applied, so an
     * early DEACTIVATED result still hides the button.
     */
    private void setCastingState(CastingState state) {
        if (state != castingState || iconResId == 0) {
            castingState = state;
            updateAppearance();
        }
    }

    private static class MetadataCallback implements ICommandCallback {

        /**
         * Weak references keep a pending fetch from holding the activity or request alive. The
         * context is null from the start when the button has no activity, and then no card is
         * shown.
         */
        WeakReference<Context> contextRef;
        WeakReference<MediaRequest> targetRef;
        /**
         * The videoDuration passed to click, handed unchanged to setPendingMedia.
         */
        long videoDuration;

        MetadataCallback(Context context,
                         MediaRequest target,
                         long videoDuration) {
            contextRef = new WeakReference<Context>(context);
            targetRef = new WeakReference<MediaRequest>(
                    target);
            this.videoDuration = videoDuration;
        }

        /**
         * Stores the metadata on the request, registers it with the duration as pending media,
         * then shows the card. The cast to Activity relies on the context having come from
         * getActivity.
         */
        public void handleMetadata(VideoMetadata videoMetadata) {
            final Context context = contextRef.get();
            final MediaRequest target = targetRef.get();
            if (context != null && target != null) {
                target.setVideoMetadata(videoMetadata);
                MetadataFetcher.getInstance().setPendingMedia(target,
                        this.videoDuration);
                SelectCardManager.getInstance().getController().show((Activity) context);
            }
        }

        @Override
        public void onSuccess(Object responseObject) {
            // The response object is cast to VideoMetadata before being handled.
            handleMetadata((VideoMetadata) responseObject);
        }

        @Override
        public void onFailure(BelsarioError failureException) {
            final Context context = contextRef.get();
            final MediaRequest target = targetRef.get();
            if (context != null && target != null) {
                Logger.d(
                        LOG_TAG,
                        String.format(
                                "Got error while trying to fetch metadata for %s. Failing over to regular Cast Icon entry point",
                                target));
                // Falls back to showing the card with neither metadata nor pending media.
                SelectCardManager.getInstance().getController().show((Activity) context);
            }
        }
    }
}
