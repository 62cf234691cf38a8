package tv.belsario.utils;

import android.content.Context;

/**
 * Holds the application context that the SDK was initialised with.
 */
public class UtilsManager {

    private static Context context;

    public static void init(Context applicationContext) {
        context = applicationContext.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
