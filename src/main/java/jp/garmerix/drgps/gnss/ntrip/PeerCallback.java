/*
 * One OnCallback class serves several Peer events of a WebRtc, picked by kind. It tracks the own
 * peer id and the connected flag. It swaps in incoming data connections and updates the listening
 * WebRtcSession's state. On close it schedules retries, and it hands received payloads to
 * WebRtcSession.onData.
 */
package jp.garmerix.drgps.gnss.ntrip;

import io.zenlevik.Peer.DataConnection;
import io.zenlevik.Peer.OnCallback;

import java.util.ArrayList;

import org.json.JSONArray;

public final class PeerCallback implements OnCallback {
	public final int kind;
	public final WebRtc webRtc;

	public PeerCallback(WebRtc webRtc, int kind) {
		this.kind = kind;
		this.webRtc = webRtc;
	}

	@Override
	public final void onCallback(Object obj) {
		switch (this.kind) {
			case 0:
				// Kept so start() and ConnectTask can notice an id that arrived before a listener
				// was set; m_isConnected stays false until kind 5.
				this.webRtc.m_myId = (String) obj;
				this.webRtc.m_isConnected = false;
				if (this.webRtc.m_webRtcEventLister != null) {
					StateListener listener = this.webRtc.m_webRtcEventLister;
					listener.onStateChanged();
					return;
				}
				return;
			case 1:
				// Objects that are not a DataConnection are ignored.
				if (obj != null && (obj instanceof DataConnection)) {
					// The old connection is closed and its callbacks removed first, so only the
					// newest connection has callbacks attached.
					if (this.webRtc.m_dataConnection != null) {
						this.webRtc.m_dataConnection.close();
						this.webRtc.unsetDataCallbacks();
					}
					this.webRtc.m_dataConnection = (DataConnection) obj;
					if (this.webRtc.m_webRtcEventLister != null) {
						WebRtcSession session = (WebRtcSession) this.webRtc.m_webRtcEventLister;
						// A pending connect is cancelled because a link now exists; state becomes
						// 2.
						session.handler.removeCallbacks(session.connectTask);
						session.state = 2;
					}
					this.webRtc.setDataCallbacks();
					return;
				}
				return;
			case 2:
				if (this.webRtc.m_webRtcEventLister != null) {
					this.webRtc.m_webRtcEventLister.getClass();
					return;
				}
				return;
			case 3:
				if (this.webRtc.m_webRtcEventLister != null) {
					this.webRtc.m_webRtcEventLister.getClass();
					return;
				}
				return;
			case 4:
				try {
					if (!(obj instanceof JSONArray)) {
						return;
					}
					JSONArray jSONArray = (JSONArray) obj;
					ArrayList arrayList = new ArrayList();
					for (int i2 = 0; i2 < jSONArray.length(); i2++) {
						try {
							String string = jSONArray.getString(i2);
							if (!this.webRtc.m_myId.equals(string)) {
								arrayList.add(string);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (this.webRtc.m_webRtcEventLister != null) {
						this.webRtc.m_webRtcEventLister.getClass();
						return;
					}
					return;
				} catch (Exception e2) {
					return;
				}
			case 5:
				this.webRtc.m_isConnected = true;
				return;
			case 6:
				try {
					this.webRtc.m_isConnected = false;
					if (this.webRtc.m_webRtcEventLister != null) {
						WebRtcSession session = (WebRtcSession) this.webRtc.m_webRtcEventLister;
						// A stopped session ends in state 6. A running one goes to 7, and only a
						// non-rover session retries the connect after 10000 ms.
						if (session.stopped) {
							session.state = 6;
						} else {
							session.state = 7;
							if (!(session instanceof WebRtcRoverSession)) {
								session.postConnect(10000);
							}
						}
					}
					this.webRtc.unsetDataCallbacks();
				} catch (Exception e3) {
				}
				// The data connection reference is cleared even if the earlier steps threw.
				synchronized (this) {
					this.webRtc.m_dataConnection = (DataConnection) null;
					return;
				}
			default:
				try {
					if (this.webRtc.m_webRtcEventLister != null) {
						((WebRtcSession) this.webRtc.m_webRtcEventLister).onData(obj);
						return;
					}
					return;
				} catch (Exception e4) {
					return;
				}
		}
	}
}
