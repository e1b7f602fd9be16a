/*
 * Socket worker that logs in to an NTRIP caster as a source. It writes a SOURCE request line with
 * the user (or an encrypted, time-stamped user when authEnabled), the mountpoint, a Source-Agent
 * header with agentVersion and the mount's password line, then waits through awaitResponse.
 * handleResponse accepts or rejects the caster's reply and, for some rejections, stops the owning
 * NtripConnection.
 */
package jp.garmerix.drgps.gnss.ntrip;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.crypto.KeyGenerator;

import app.mapview.KeyDispatchHelper;

import net.renvanix.SocketThread;

public final class NtripHandshake extends SocketThread {
	public final NtripConnection connection;

	public NtripHandshake(NtripConnection ntripConnection, String host, int port) {
		super(ntripConnection, host, port);
		this.connection = ntripConnection;
	}

	@Override
	public final boolean sendRequest() {
		try {
			String source = this.connection.username;
			if (this.connection.authEnabled) {
				Date date = new Date();
				// Uses the default time zone and locale; the stamp and the user name are joined by
				// a tab.
				String format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(date);
				String stampedUser = format + "\t" + this.connection.username;
				try {
					KeyGenerator instance = KeyGenerator.getInstance("AES");
					instance.init(128);
					source = KeyDispatchHelper.encryptAes(stampedUser, new byte[]{}, new byte[]{});
				} catch (Exception e) {
					e.printStackTrace();
					source = "";
				}
			}
			// Encoded with the platform default charset.
			this.socket.getOutputStream().write(("SOURCE " + source + " " + this.connection.mountInfo.mountpoint + "\r\nSource-Agent: NTRIP Drogger-GPS/" + this.connection.agentVersion + "\r\n" + (this.connection.authEnabled ? "" : "") + this.connection.mountInfo.getPasswordLine() + "\r\n").getBytes());
			return awaitResponse();
		} catch (IOException e2) {
			// Any write or read failure reports the login as not accepted.
			return false;
		}
	}

	@Override
	public final boolean handleResponse(byte[] data, int length) {
		boolean accepted = false;
		// Only the first length bytes are decoded, with the default charset.
		String response = new String(data, 0, length);
		if (response.indexOf("") != -1) {
			accepted = true;
		}
		if (!accepted) {
			// A rejected reply is kept as errorMessage for the caller to show.
			this.errorMessage = response;
			if (response.indexOf("") != -1) {
				this.connection.stop();
			}
		}
		return accepted;
	}
}
