/*
 * Tracks the device's connectivity through ConnectivityManager callbacks and turns each relevant
 * event into a NetworkInfo passed to the inherited onNetworkInfoChange. The constructor registers
 * one callback for the default network and one for each of Wi-Fi and cellular, then reports the
 * currently active network right away. Availability is reported only from the default-network
 * callback, on a background thread. Loss is reported only from the per-transport callbacks,
 * synchronously, carrying just the transport type and connection state 0. The other callback
 * methods only log.
 */
package tv.belsario.environment.net.manager;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

import tv.belsario.environment.EnvironmentOptions;
import tv.belsario.environment.net.info.NetworkInfo;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Logger;

class NewNetworkManager extends NetworkManager {

    /**
     * Null when the system service is unavailable, in which case no callbacks are registered and
     * no initial state is reported.
     */
    private final ConnectivityManager connectivityManager;

    NewNetworkManager(Application application, EnvironmentOptions options) {
        super(application, options);

        connectivityManager =
                (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager != null) {
            connectivityManager.registerDefaultNetworkCallback(new DefaultNetworkCallback());
            // Wi-Fi and cellular get separate requests rather than one request with both
            // transports, so each callback instance holds its own transport and onLost can report
            // which type went away.
            connectivityManager.registerNetworkCallback(
                    new NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build(),
                    new NetworkCallback(NetworkCapabilities.TRANSPORT_WIFI)
            );
            connectivityManager.registerNetworkCallback(
                    new NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR).build(),
                    new NetworkCallback(NetworkCapabilities.TRANSPORT_CELLULAR)
            );

            // Reporting the active network during construction gives listeners a state before any
            // callback fires; when there is no active network, nothing is reported here.
            Network activeNetwork = connectivityManager.getActiveNetwork();
            if (activeNetwork != null) {
                handleActiveNetwork(activeNetwork);
            }
        }
    }

    /**
     * Runs on the constructor's thread, and the state comes from the capabilities via
     * NetworkInfo.toConnectionState, unlike the callback paths, which set fixed state values.
     */
    private void handleActiveNetwork(Network network) {
        NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);

        NetworkInfo networkInfo = createNetworkInfo(networkCapabilities);

        Logger.i(LOG_TAG, "Created networkInfo (from activeNetwork): " + networkInfo);

        onNetworkInfoChange(networkInfo);
    }

    private void handleOnAvailableCallback(Network network) {
        // The capability lookup and onNetworkInfoChange run off the callback thread, so this class
        // does not fix the order of this report relative to a synchronous onLost report.
        AsyncManager.runInBackground(new Runnable() {
            @Override
            public void run() {
                NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);

                NetworkInfo networkInfo = createNetworkInfo(networkCapabilities);
                // Replaces the state derived from the capabilities with the fixed value 2, so
                // every available event carries that state whatever the capabilities say.
                networkInfo.setConnectionState(2);

                Logger.i(LOG_TAG, "Created networkInfo (from onAvailableCallback): " + networkInfo);

                onNetworkInfoChange(networkInfo);
            }
        });
    }

    /**
     * The lost Network object is not consulted; the report carries only the transport this
     * callback was registered for (for example TRANSPORT_WIFI, mapped through
     * NetworkInfo.toConnectionType) with state 0.
     */
    private void handleOnLostCallback(Network network, int transport) {
        NetworkInfo networkInfo = new NetworkInfo();

        networkInfo.setConnectionType(NetworkInfo.toConnectionType(transport));
        networkInfo.setConnectionState(0);

        Logger.i(LOG_TAG, "Created networkInfo (from onLostCallback): " + networkInfo);

        onNetworkInfoChange(networkInfo);
    }

    /**
     * Type and state both come from the same capabilities object; other NetworkInfo fields keep
     * whatever the no-argument constructor gives them.
     */
    private NetworkInfo createNetworkInfo(NetworkCapabilities networkCapabilities) {
        NetworkInfo networkInfo = new NetworkInfo();

        networkInfo.setConnectionType(NetworkInfo.toConnectionType(networkCapabilities));
        networkInfo.setConnectionState(NetworkInfo.toConnectionState(networkCapabilities));

        return networkInfo;
    }


    /**
     * Follows the system default network; onAvailable is the only method that produces a report,
     * and the rest only log.
     */
    private class DefaultNetworkCallback extends ConnectivityManager.NetworkCallback {

        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
            Logger.v(LOG_TAG, "DefaultNetworkCallback: onAvailable " + network);

            handleOnAvailableCallback(network);
        }

        @Override
        public void onBlockedStatusChanged(Network network, boolean blocked) {
            Logger.v(LOG_TAG, "DefaultNetworkCallback: onBlockedStatusChanged " +
                    network + "blocked" + blocked);
        }

        @Override
        public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
            Logger.v(LOG_TAG, "DefaultNetworkCallback: onCapabilitiesChanged " +
                    network + "networkCapabilities" + networkCapabilities);

        }

        @Override
        public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
            Logger.v(LOG_TAG, "DefaultNetworkCallback: onLinkPropertiesChanged " +
                    network + "linkProperties" + linkProperties);
        }

        @Override
        public void onLosing(Network network, int maxMsToLive) {
            Logger.v(LOG_TAG, "DefaultNetworkCallback: onLinkPropertiesChanged " +
                    network + "maxMsToLive" + maxMsToLive);
        }

        @Override
        public void onLost(Network network) {
            // Loss of the default network produces no report here; loss is reported by the
            // transport-specific NetworkCallback instead.
            super.onLost(network);
            Logger.v(LOG_TAG, "DefaultNetworkCallback: onLost " + network);
        }

        @Override
        public void onUnavailable() {
            Logger.v(LOG_TAG, "DefaultNetworkCallback: onUnavailable");
        }
    }

    /**
     * One instance per registered transport; the stored transport tags the log lines and is the
     * only data carried in the lost report.
     */
    private class NetworkCallback extends ConnectivityManager.NetworkCallback {

        private final int transport;

        NetworkCallback(int transport) {
            this.transport = transport;
        }

        @Override
        public void onAvailable(Network network) {
            // Only logged; a report for this network comes through DefaultNetworkCallback when it
            // becomes the default network.
            super.onAvailable(network);
            Logger.v(LOG_TAG, "NetworkCallback: onAvailable(" + transport + ")"
                    + network);
        }

        @Override
        public void onBlockedStatusChanged(Network network, boolean blocked) {
            Logger.v(LOG_TAG, "NetworkCallback: onBlockedStatusChanged(" + transport + ")"
                    + network + "blocked" + blocked);
        }

        @Override
        public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
            Logger.v(LOG_TAG, "NetworkCallback: onCapabilitiesChanged(" + transport + ")"
                    + network + "networkCapabilities" + networkCapabilities);

        }

        @Override
        public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
            Logger.v(LOG_TAG, "NetworkCallback: onLinkPropertiesChanged(" + transport + ")"
                    + network + "linkProperties" + linkProperties);
        }

        @Override
        public void onLosing(Network network, int maxMsToLive) {
            Logger.v(LOG_TAG, "NetworkCallback: onLosing(" + transport + ")"
                    + network + "maxMsToLive" + maxMsToLive);
        }

        @Override
        public void onLost(Network network) {
            super.onLost(network);
            Logger.v(LOG_TAG, "NetworkCallback: onLost(" + transport + ")" + network);
            // Reported for every lost network of this transport, whether or not it was the default
            // one.
            handleOnLostCallback(network, transport);
        }
    }
}
