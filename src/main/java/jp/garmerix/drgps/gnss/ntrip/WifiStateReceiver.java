/*
 * Broadcast receiver that drives WifiNetworkManager. A scan-results broadcast makes it try to join
 * the configured SSID. A Wi-Fi connected state while a bind is pending hands the current Wi-Fi
 * Network to the manager's connector. All other actions and states are ignored.
 */
package jp.garmerix.drgps.gnss.ntrip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;

public final class WifiStateReceiver extends BroadcastReceiver {
	public final WifiNetworkManager manager;

	public WifiStateReceiver(WifiNetworkManager wifiNetworkManager) {
		this.manager = wifiNetworkManager;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("android.net.wifi.STATE_CHANGE".equals(action)) {
			// The NetworkInfo extra of a Wi-Fi network state change broadcast.
			NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra("networkInfo");
			switch (networkInfo.getState()) {
				case CONNECTED:
					if (this.manager.pendingBind) {
						// Only a connection of type 1 (TYPE_WIFI) clears the pending bind.
						if (networkInfo.getType() == 1) {
							// Cleared before binding, so later connected broadcasts do nothing
							// until another enable sets it again.
							this.manager.pendingBind = false;
							WifiNetworkConnector connector = this.manager.connector;
							if (connector != null) {
								connector.bindNetwork(this.manager.findWifiNetwork());
							}
							return;
						}
						return;
					}
					return;
				default:
					break;
			}
		} else if ("android.net.wifi.SCAN_RESULTS".equals(action)) {
			// Either value of resultsUpdated leads to a connect attempt.
			if (intent.getBooleanExtra("resultsUpdated", false)) {
				this.manager.connectToConfiguredNetwork();
			} else {
				this.manager.connectToConfiguredNetwork();
			}
		}
	}
}
