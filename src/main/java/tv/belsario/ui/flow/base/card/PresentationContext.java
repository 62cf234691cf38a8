package tv.belsario.ui.flow.base.card;

import android.app.Activity;

/**
 * Where cards show: the activity of the flow.
 */
public class PresentationContext {

    private final Activity activity;

    public PresentationContext(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }
}
