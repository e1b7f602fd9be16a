/*
 * Joins a configured Wi-Fi SSID through the legacy WifiManager API and marks that a socket binding
 * is due. On each scan, connectToConfiguredNetwork looks up or adds a WPA-PSK configuration for
 * the SSID and enables it, then sets pendingBind. WifiStateReceiver then binds the connector to
 * findWifiNetwork() once Wi-Fi reports connected.
 */
package jp.garmerix.drgps.gnss.ntrip;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;

import app.bt.PlatformHelper;

import java.util.List;

public final class WifiNetworkManager {
	public final Context context;
	public final WifiManager wifiManager;
	public WifiNetworkConnector connector;
	public final WifiStateReceiver receiver = new WifiStateReceiver(this);
	public String ssid = "";
	public String passphrase = "";
	/**
	 * Stays at -1 until a configuration is found or added, and keeps its value across later scans.
	 */
	public int networkId = -1;
	public NetworkCallbackListener networkCallback = null;
	/**
	 * Set after a successful enable; cleared by WifiStateReceiver when it binds.
	 */
	public boolean pendingBind = false;

	public WifiNetworkManager(Context context, String ssid, String passphrase) {
		this.context = context;
		this.ssid = ssid;
		this.passphrase = passphrase;
		this.wifiManager = (WifiManager) context.getSystemService("wifi");
	}

	public final void connectToConfiguredNetwork() {
		List<ScanResult> scanResults = this.wifiManager.getScanResults();
		for (int i = 0; i < scanResults.size(); i++) {
			ScanResult scanResult = scanResults.get(i);
			if (scanResult.SSID.equals(this.ssid)) {
				List<WifiConfiguration> configuredNetworks = this.wifiManager.getConfiguredNetworks();
				for (int i2 = 0; i2 < configuredNetworks.size(); i2++) {
					WifiConfiguration wifiConfiguration = configuredNetworks.get(i2);
					// Saved configurations store the SSID inside double quotes, so the scan SSID
					// is quoted before comparing.
					if (wifiConfiguration.SSID.equals("\"" + scanResult.SSID + "\"")) {
						this.networkId = wifiConfiguration.networkId;
						break;
					}
				}
				// A new configuration is added only while networkId is still negative, including
				// from earlier calls.
				if (this.networkId < 0) {
					WifiConfiguration wifiConfiguration = new WifiConfiguration();
					wifiConfiguration.SSID = "\"" + scanResult.SSID + "\"";
					wifiConfiguration.preSharedKey = "\"" + this.passphrase + "\"";
					// By the WifiConfiguration constants, the protocols are RSN (1) and WPA (0),
					// key management is WPA_PSK (1), pairwise ciphers are CCMP (2) and TKIP (1),
					// and group ciphers are WEP40, WEP104, CCMP and TKIP (0, 1, 3, 2).
					wifiConfiguration.allowedProtocols.set(1);
					wifiConfiguration.allowedProtocols.set(0);
					wifiConfiguration.allowedKeyManagement.set(1);
					wifiConfiguration.allowedPairwiseCiphers.set(2);
					wifiConfiguration.allowedPairwiseCiphers.set(1);
					wifiConfiguration.allowedGroupCiphers.set(0);
					wifiConfiguration.allowedGroupCiphers.set(1);
					wifiConfiguration.allowedGroupCiphers.set(3);
					wifiConfiguration.allowedGroupCiphers.set(2);
					// Applied only on API 26 and later.
					if (Build.VERSION.SDK_INT >= 26) {
						PlatformHelper.setHomeProviderNetwork(wifiConfiguration);
					}
					this.networkId = this.wifiManager.addNetwork(wifiConfiguration);
					// The explicit save is made only below API 26.
					if (Build.VERSION.SDK_INT < 26) {
						this.wifiManager.saveConfiguration();
					}
					this.wifiManager.updateNetwork(wifiConfiguration);
				}
				// Passing true disables the other configured networks; pendingBind is set only
				// when enabling succeeds.
				if ((this.networkId >= 0) && this.wifiManager.enableNetwork(this.networkId, true)) {
					this.pendingBind = true;
				}
			}
		}
	}

	public final Network findWifiNetwork() {
		ConnectivityManager connectivityManager = (ConnectivityManager) this.context.getSystemService("connectivity");
		Network[] allNetworks = connectivityManager.getAllNetworks();
		Network network = null;
		for (int i = 0; i < allNetworks.length; i++) {
			Network network2 = allNetworks[i];
			// Type 1 is ConnectivityManager.TYPE_WIFI. The last match wins, and null is returned
			// when no network matches.
			if (connectivityManager.getNetworkInfo(network2).getType() == 1) {
				network = network2;
			}
		}
		return network;
	}
}
