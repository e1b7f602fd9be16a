/*
 * Connectivity callback that hands a newly available Network to the WifiNetworkManager's current
 * connector through bindNetwork. Nothing is done when no connector is set or when the network is
 * unavailable.
 */
package jp.garmerix.drgps.gnss.ntrip;

import android.net.ConnectivityManager;
import android.net.Network;

public final class NetworkCallbackListener extends ConnectivityManager.NetworkCallback {
	public final WifiNetworkManager manager;

	public NetworkCallbackListener(WifiNetworkManager wifiNetworkManager) {
		this.manager = wifiNetworkManager;
	}

	@Override
	public final void onAvailable(Network network) {
		WifiNetworkConnector connector = this.manager.connector;
		if (connector != null) {
			connector.bindNetwork(network);
		}
	}

	@Override
	public final void onUnavailable() {
	}
}
