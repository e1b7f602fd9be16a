/*
 * ThreadBase client that relays receiver frames to an NTRIP host and can pin its socket to a Wi-Fi
 * network. The constructor chooses the proxy or the NTRIP endpoint and sets up the
 * NtripStreamReader worker that createWorker builds. process() filters frames by type and length
 * fields and throttles one kind before sending. buildPositionSentence builds a checksummed
 * position sentence from the configured coordinates and the current UTC time.
 */
package jp.garmerix.drgps.gnss.ntrip;

import android.net.Network;

import app.bt.ConnectionConfig;
import app.bt.NtripSession;
import app.bt.ReceiverSettings;

import app.gnss.FrameHeader;
import app.gnss.NmeaUtil;

import net.renvanix.ClientHandler;
import net.renvanix.ThreadBase;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.TimeZone;

public final class NtripClient extends ThreadBase {
	public NtripDataHandler dataHandler;
	public byte ggaInterval = 0;
	public boolean useFixedGga = false;
	public boolean sendVpt = false;
	public String fixedGga = "";
	/**
	 * Time in milliseconds of the last forwarded lengthLow 1 / lengthHigh 7 frame; starting at 0
	 * lets the first one through.
	 */
	public long lastNavTime = 0;
	public final String clientId;
	public final ReceiverSettings receiverSettings;

	public NtripClient(ReceiverSettings receiverSettings, String clientId, Network network) {
		// ThreadBase takes the port first, then the thread name, then the host; the proxy pair
		// replaces the NTRIP pair when proxyEnabled is set.
		super(((receiverSettings.receiverState.proxyEnabled ? receiverSettings.receiverState.proxyPort : receiverSettings.receiverState.ntripPort)), "NtripClientThread", ((receiverSettings.receiverState.proxyEnabled ? receiverSettings.receiverState.proxyHost : receiverSettings.receiverState.ntripHost)));
		this.clientId = clientId;
		this.receiverSettings = receiverSettings;

		try {
			// A failed cast or address lookup is swallowed, which leaves the reader unbound and
			// sendVpt false.
			NtripStreamReader ntripStreamReader = (NtripStreamReader) this.handler;

			if (this.receiverSettings.ntripSrvOnWifi) {
				ntripStreamReader.boundSocket = InetAddress.getByName(getLocalAddress());
				ntripStreamReader.network = network;
			} else if (this.receiverSettings.receiverState.mode == 6 && this.receiverSettings.receiverState.ntripMountpoint.indexOf("") >= 0) {
				this.sendVpt = true;
			}

		} catch (Exception ex) {
		}
	}

	public static String getLocalAddress() {
		String address = "";
		try {
			Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
			address = "";
			while (networkInterfaces.hasMoreElements()) {
				Enumeration<InetAddress> inetAddresses = networkInterfaces.nextElement().getInetAddresses();
				while (inetAddresses.hasMoreElements()) {
					String hostAddress = inetAddresses.nextElement().getHostAddress();
					// Last IPv4 address that passes the filter wins
					if (!"".equals(hostAddress) && !"0.0.0.0".equals(hostAddress) && hostAddress.indexOf(":") == -1 && hostAddress.indexOf("") != -1) {
						address = hostAddress;
					}
				}
			}
		} catch (Exception e) {
		}
		if (address.equals("")) {
			return "";
		}
		return address;
	}

	@Override
	public final ClientHandler createWorker(int port, String host) {
		return new NtripStreamReader(this, host, port);
	}

	@Override
	public final boolean process(byte[] data, FrameHeader frameHeader, NtripSession ntripSession) {
		// A null header counts as type 0 and is rejected.
		switch (frameHeader != null ? frameHeader.type : 0) {
			case 2:
				// lengthLow 2 with lengthHigh 19 goes straight to sending. With lengthLow 1,
				// lengthHigh 32 is sent, 7 is throttled and any other value is dropped. Any other
				// lengthLow is also dropped.
				if (frameHeader.lengthLow != 2 || frameHeader.lengthHigh != 19) {
					if (frameHeader.lengthLow != 1) {
						return false;
					}
					switch (frameHeader.lengthHigh) {
						case 7:
							// Forwarded at most about every ten seconds
							long currentTimeMillis = System.currentTimeMillis();
							// Example: lastNavTime 100000 and now 109990 gives a gap of 9990, so
							// the frame is dropped; at 109991 it is sent and becomes the new
							// lastNavTime.
							if (currentTimeMillis - this.lastNavTime <= 9990) {
								return false;
							}
							this.lastNavTime = currentTimeMillis;
							break;
						case 32:
							break;
						default:
							return false;
					}
				}
				// Sends dataLength + 8 bytes, so data must hold at least that many.
				if (!sendBytes(data, frameHeader.dataLength + 8)) {
					return false;
				}
				return true;
			default:
				return false;
		}
	}

	/**
	 * Latitude and longitude go through toNmeaDegrees, and each sign indicator is chosen by value
	 * >= 0. The last two numbers depend on ellipsoidal. Example: vrsHeight 50 and vrsAltitude 40
	 * give 10.0 and 40.0 when ellipsoidal is false, and 50.0 and 0.0 when it is true.
	 */
	public static String buildPositionSentence(ConnectionConfig connectionConfig, boolean ellipsoidal) {
		Date date = new Date();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("", Locale.getDefault());
		// The time is formatted in UTC whatever the device zone.
		simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		String sentence = String.format("", simpleDateFormat.format(date), Double.valueOf(NmeaUtil.toNmeaDegrees(connectionConfig.vrsLat)), connectionConfig.vrsLat >= 0.0d ? "" : "", Double.valueOf(NmeaUtil.toNmeaDegrees(connectionConfig.vrsLon)), connectionConfig.vrsLon >= 0.0d ? "" : "", Integer.valueOf(NmeaUtil.classifyFix(2)), Integer.valueOf(12), Double.valueOf(connectionConfig.vrsHeight - (ellipsoidal ? 0.0d : connectionConfig.vrsAltitude)), Double.valueOf(ellipsoidal ? 0.0d : connectionConfig.vrsAltitude));
		return NmeaUtil.withChecksum(sentence.length(), sentence);
	}
}
