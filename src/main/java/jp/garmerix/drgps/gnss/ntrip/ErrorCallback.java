/*
 * Handles a Peer error for a WebRtc. A non-null PeerError's message is stored in the listening
 * WebRtcSession's errorMessage, and the session's data connection is closed unless the session is
 * stopped. Any exception, including a listener that is not a WebRtcSession, is swallowed.
 */
package jp.garmerix.drgps.gnss.ntrip;

import io.zenlevik.Peer.OnCallback;
import io.zenlevik.Peer.PeerError;

public final class ErrorCallback implements OnCallback {
	public final WebRtc webRtc;

	@Override
	public final void onCallback(Object obj) {
		try {
			PeerError peerError = (PeerError) obj;
			if (peerError != null) {
				peerError.type.toString();
				peerError.getMessage();
				if (this.webRtc.m_webRtcEventLister != null) {
					WebRtcSession session = (WebRtcSession) this.webRtc.m_webRtcEventLister;
					session.errorMessage = peerError.getMessage();
					if (!session.stopped) {
						session.webRtc.closeDataConnection();
					}
				}
			}
		} catch (Exception e) {
		}
	}

	public ErrorCallback(WebRtc webRtc) {
		this.webRtc = webRtc;
	}
}
