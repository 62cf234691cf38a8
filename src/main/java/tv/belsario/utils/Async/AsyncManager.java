/*
 * Wraps one main-looper Handler and one cached thread pool shared by all callers; runOnUI always
 * posts, so even a call made on the main thread runs later, after work already queued.
 */
package tv.belsario.utils.Async;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs work on the main looper or on a background thread.
 */
public class AsyncManager {

    private static final Handler UI_HANDLER = new Handler(Looper.getMainLooper());
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool();

    public static void runOnUI(Runnable runnable) {
        UI_HANDLER.post(runnable);
    }

    public static void runOnUIDelayed(Runnable runnable, long delayMs) {
        UI_HANDLER.postDelayed(runnable, delayMs);
    }

    public static void cancelUIRunnable(Runnable runnable) {
        // Removes only pending posts of this same Runnable object, so callers must keep the
        // instance they posted.
        UI_HANDLER.removeCallbacks(runnable);
    }

    public static Future<?> runInBackground(Runnable runnable) {
        return BACKGROUND.submit(runnable);
    }
}
