package tv.belsario.environment.net.handler.implementations.reachability;

import android.text.TextUtils;

import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/***
 *
 * LocalReachability computes if the phone and a receiver device are on the same network
 *
 */
public class LocalReachability {

    private final String LOG_TAG = getClass().getSimpleName();

    /**
     * Ping wait in milliseconds (2000), passed both to the constructor and to setTimeout.
     */
    private static final int PING_TIMEOUT = 2 * 1000; // 2 seconds

    private final LocalReachabilityIpProvider ipProvider;
    private SimplePingCommand simplePingCommand;

    public LocalReachability(LocalReachabilityIpProvider localReachabilityIpProvider) {
        ipProvider = localReachabilityIpProvider;
    }

    /***
     *
     * Does a simple ping test to the device's internal IP and reports
     * the result to the callback.
     *
     * Fails with BAD_ARGS if the device IP is empty.
     */
    public void localReachabilityChange(ICommandCallback<Boolean> callback) {
        String deviceIp = ipProvider.getInternalIp();

        Logger.v(LOG_TAG, "Verifying local reachability change with device ip=" + deviceIp);

        // A null or empty IP fails synchronously on the caller's thread, and no ping is created.
        if (TextUtils.isEmpty(deviceIp)) {
            callback.onFailure(BelsarioError.newError("BAD_ARGS", "Device IP invalid"));
        }
        else {

            // Each call replaces the stored command; the earlier ping is not cancelled here.
            simplePingCommand = new SimplePingCommand(deviceIp, PING_TIMEOUT);
            simplePingCommand.setTimeout(PING_TIMEOUT);
            simplePingCommand.execute(callback);
        }
    }
}
