package tv.belsario.core.control.hardware.power;

import android.content.Context;

import tv.belsario.core.model.device.Device;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;

/**
 * Powers a screen on and waits for it. The result reaches the callback on the main thread: true
 * once the screen is on, false when the time runs out first.
 */
public class PowerOnController {

    private final Context context;
    private Runnable timeout;

    public PowerOnController(Context context) {
        this.context = context;
    }

    public boolean canPowerOn(Device device) {
        return device.getDeviceType().powerOnSupported;
    }

    public synchronized void powerOn(Device device, long timeoutMs, final ICommandCallback<Boolean> callback) {
        final Runnable attempt = new Runnable() {
            @Override
            public void run() {
                if (finish(this)) {
                    callback.onSuccess(false);
                }
            }
        };
        timeout = attempt;
        AsyncManager.runOnUIDelayed(attempt, timeoutMs);
        device.powerOn(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(final Boolean poweredOn) {
                AsyncManager.runOnUI(new Runnable() {
                    @Override
                    public void run() {
                        if (finish(attempt)) {
                            callback.onSuccess(poweredOn);
                        }
                    }
                });
            }

            @Override
            public void onFailure(final BelsarioError belsarioError) {
                AsyncManager.runOnUI(new Runnable() {
                    @Override
                    public void run() {
                        if (finish(attempt)) {
                            callback.onFailure(belsarioError);
                        }
                    }
                });
            }
        });
    }

    /**
     * Ends the wait of the attempt; false when it was already over or reset.
     */
    private synchronized boolean finish(Runnable attempt) {
        if (timeout != attempt) {
            return false;
        }
        reset();
        return true;
    }

    /**
     * Cancels the wait: a later answer is ignored.
     */
    public synchronized void reset() {
        if (timeout != null) {
            AsyncManager.cancelUIRunnable(timeout);
            timeout = null;
        }
    }
}
