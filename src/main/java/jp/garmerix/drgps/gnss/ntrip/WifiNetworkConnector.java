/*
 * Joins a given Wi-Fi network and runs an NtripClient over it, acting as the session's listener.
 * start asks the system for the network: on API 29+ through a network request whose callback is
 * kept in settings, and on older versions through a broadcast receiver, an SSID check and a scan.
 * bindNetwork is where a found network gets its client, and the session calls then delegate to
 * that client. stop unregisters what start registered, stops and drops the client and clears
 * settings, so settings must be assigned again before another start.
 */
package jp.garmerix.drgps.gnss.ntrip;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;

import app.bt.NtripSession;
import app.bt.ReceiverSettings;

import app.gnss.FrameHeader;

import net.renvanix.SessionListener;

public final class WifiNetworkConnector implements SessionListener {
    public NtripClient connection;
    public WifiNetworkManager settings;
    public ReceiverSettings options;
    public NtripDataHandler dataHandler;
    /**
     * Network the current client was built for; bindNetwork compares against it to decide whether
     * to rebuild.
     */
    private Network boundNetwork;

    @Override
    public final String getError() {
        return connection != null ? connection.handler.errorMessage : "";
    }

    @Override
    public final boolean isStopped() {
        return connection == null || connection.stopped;
    }

    /**
     * The client is rebuilt when a different network is bound and otherwise reused; the data
     * handler is reattached each time.
     */
    public final void bindNetwork(Network network) {
        // A null network keeps an existing client; a different network stops the old client before
        // the replacement is built.
        if (connection == null || network != null && !network.equals(boundNetwork)) {
            if (connection != null) {
                connection.stop();
            }
            connection = new NtripClient(options, null, network);
            boundNetwork = network;
        }
        // The handler is reattached on every call, so one assigned after the client was built
        // still reaches it.
        connection.dataHandler = dataHandler;
        // Only a stopped client is started, so repeated binds to the same network do not start it
        // twice.
        if (connection.stopped) {
            connection.start();
        }
    }

    @Override
    public final boolean start() {
        WifiNetworkManager settings = this.settings;
        Context context = settings.context;
        String ssid = settings.ssid;
        if (Build.VERSION.SDK_INT >= 29) {
            WifiNetworkSpecifier spec = new WifiNetworkSpecifier.Builder().setSsid(ssid).setWpa2Passphrase(settings.passphrase).build();
            // Asks for transport type 1 to the given SSID, adds capability 13 and drops the other
            // listed capabilities from the requirements. The callback is stored in settings so
            // stop can unregister it.
            NetworkRequest req = new NetworkRequest.Builder().addTransportType(1).removeCapability(12).addCapability(13).removeCapability(11).removeCapability(15).removeCapability(19).removeCapability(20).removeCapability(21).removeCapability(18).setNetworkSpecifier(spec).build();
            ((ConnectivityManager) context.getSystemService("connectivity")).requestNetwork(req, settings.networkCallback = new NetworkCallbackListener(settings));
        } else {
            IntentFilter filter = new IntentFilter("android.net.wifi.STATE_CHANGE");
            filter.addAction("android.net.wifi.SCAN_RESULTS");
            context.registerReceiver(settings.receiver, filter);
            WifiManager wifiManager = settings.wifiManager;
            // Before API 29 the connected SSID is reported in double quotes, hence the quoting. An
            // existing connection to the network binds at once; otherwise a scan starts, and the
            // receiver registered above is subscribed to its SCAN_RESULTS broadcast.
            if (wifiManager.getConnectionInfo().getSSID().equals("\"" + ssid + "\"")) {
                WifiNetworkConnector connector = settings.connector;
                if (connector != null) {
                    connector.bindNetwork(settings.findWifiNetwork());
                }
            } else {
                wifiManager.startScan();
            }
        }
        // Always reports success; the outcome of the network request is not awaited.
        return true;
    }

    @Override
    public final boolean isOpen() {
        return connection != null && connection.handler.isActive();
    }

    @Override
    public final int getState() {
        // 8 is reported while no client exists.
        return connection != null ? connection.handler.state : 8;
    }

    @Override
    public final boolean process(byte[] data, FrameHeader header, NtripSession ntripSettings) {
        return connection != null && connection.process(data, header, ntripSettings);
    }

    @Override
    public final void stop() {
        WifiNetworkManager settings = this.settings;
        if (settings != null) {
            Context context = settings.context;
            try {
                // Each unregister is tried separately with its failure ignored, because the
                // receiver is registered only before API 29 and the network callback only on 29
                // and later.
                context.unregisterReceiver(settings.receiver);
            } catch (Exception ignored) {
            }
            try {
                if (Build.VERSION.SDK_INT >= 29) {
                    ((ConnectivityManager) context.getSystemService("connectivity")).unregisterNetworkCallback(settings.networkCallback);
                }
            } catch (Exception ignored) {
            }
            settings.pendingBind = false;
        }
        this.settings = null;
        if (connection != null) {
            connection.stop();
        }
        connection = null;
    }
}
