/*
 * Reacts to a Peer error for a WebRtc and decides how the listening WebRtcSession recovers. It
 * stores the message, then either schedules a rebuild of the WebRtc after 1000 ms or, while still
 * connecting to a reachable server, drops the data connection. Unlike ErrorCallback, it catches no
 * exceptions.
 */
package jp.garmerix.drgps.gnss.ntrip;

import android.os.Handler;

import io.zenlevik.Peer.OnCallback;
import io.zenlevik.Peer.PeerError;

public final class PeerErrorCallback implements OnCallback {
	public final WebRtc webRtc;

	@Override
	public final void onCallback(Object obj) {
		PeerError peerError = (PeerError) obj;
		boolean z = true;
		if (peerError != null) {
			peerError.type.toString();
			peerError.getMessage();
			if (this.webRtc.m_webRtcEventLister != null) {
				WebRtcSession session = (WebRtcSession) this.webRtc.m_webRtcEventLister;
				session.errorMessage = peerError.getMessage();
				// Unknown or unavailable-id errors always lead to a reconnect while running
				boolean checkServer = true;
				if (!session.stopped) {
					PeerError.PeerErrorEnum peerErrorEnum = peerError.type;
					if (peerErrorEnum == PeerError.PeerErrorEnum.UNKNOWN || peerErrorEnum == PeerError.PeerErrorEnum.UNAVAILABLE_ID) {
						checkServer = false;
					}
				}
				// Example: a running session with a PEER error and a reachable server in state 1
				// closes the data connection, moves to 7 and, if it is not a rover session,
				// reconnects after 10000 ms. In any other state nothing more happens.
				if (checkServer && session.webRtc.isConnectedToServer()) {
					if (session.state == 1) {
						session.webRtc.closeDataConnection();
						session.state = 7;
						if (session.stopped || (session instanceof WebRtcRoverSession)) {
							z = false;
						}
						if (z) {
							session.postConnect(10000);
							return;
						}
						return;
					}
					return;
				}
				// This point is reached for UNKNOWN or UNAVAILABLE_ID errors while running, or
				// when the server is unreachable. Pending tasks are replaced by one rebuild;
				// ConnectTask itself skips the rebuild once stopped.
				Handler handler = session.handler;
				handler.removeCallbacks(session.connectTask);
				handler.removeCallbacks(session.reconnectTask);
				handler.postDelayed(session.reconnectTask, 1000L);
			}
		}
	}

	public PeerErrorCallback(WebRtc webRtc) {
		this.webRtc = webRtc;
	}
}
