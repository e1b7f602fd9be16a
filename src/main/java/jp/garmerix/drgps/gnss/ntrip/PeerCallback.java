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
				WebRtc.setMyId(this.webRtc, (String) obj);
				WebRtc.setConnected(this.webRtc, false);
				WebRtc.getMyId(this.webRtc);
				if (WebRtc.getWebRtcEventListener(this.webRtc) != null) {
					StateListener listener = WebRtc.getWebRtcEventListener(this.webRtc);
					WebRtc.getMyId(this.webRtc);
					listener.onStateChanged();
					return;
				}
				return;
			case 1:
				if (obj != null && (obj instanceof DataConnection)) {
					if (WebRtc.getDataConnection(this.webRtc) != null) {
						WebRtc.getDataConnection(this.webRtc).close();
						WebRtc.detachDataCallbacks(this.webRtc);
					}
					WebRtc.setDataConnection(this.webRtc, (DataConnection) obj);
					if (WebRtc.getWebRtcEventListener(this.webRtc) != null) {
						WebRtcSession session = (WebRtcSession) WebRtc.getWebRtcEventListener(this.webRtc);
						session.handler.removeCallbacks(session.connectTask);
						session.state = 2;
					}
					WebRtc.attachDataCallbacks(this.webRtc);
					return;
				}
				return;
			case 2:
				if (WebRtc.getWebRtcEventListener(this.webRtc) != null) {
					WebRtc.getWebRtcEventListener(this.webRtc).getClass();
					return;
				}
				return;
			case 3:
				if (WebRtc.getWebRtcEventListener(this.webRtc) != null) {
					WebRtc.getWebRtcEventListener(this.webRtc).getClass();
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
							if (!WebRtc.getMyId(this.webRtc).equals(string)) {
								arrayList.add(string);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (WebRtc.getWebRtcEventListener(this.webRtc) != null) {
						WebRtc.getWebRtcEventListener(this.webRtc).getClass();
						return;
					}
					return;
				} catch (Exception e2) {
					return;
				}
			case 5:
				WebRtc.setConnected(this.webRtc, true);
				return;
			case 6:
				try {
					WebRtc.setConnected(this.webRtc, false);
					if (WebRtc.getWebRtcEventListener(this.webRtc) != null) {
						WebRtcSession session = (WebRtcSession) WebRtc.getWebRtcEventListener(this.webRtc);
						if (session.stopped) {
							session.state = 6;
						} else {
							session.state = 7;
							if (!(session instanceof WebRtcRoverSession)) {
								session.postConnect(10000);
							}
						}
					}
					WebRtc.detachDataCallbacks(this.webRtc);
				} catch (Exception e3) {
				}
				synchronized (this) {
					WebRtc.setDataConnection(this.webRtc, (DataConnection) null);
					return;
				}
			default:
				try {
					if (WebRtc.getWebRtcEventListener(this.webRtc) != null) {
						((WebRtcSession) WebRtc.getWebRtcEventListener(this.webRtc)).onData(obj);
						return;
					}
					return;
				} catch (Exception e4) {
					return;
				}
		}
	}
}
