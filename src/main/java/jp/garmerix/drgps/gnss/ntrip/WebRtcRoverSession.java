/*
 * WebRtcSession variant with the two peer ids swapped. It sends type-3 frames over the WebRtc
 * instead of receiving them. When its peer id opens it only sets state 3 and posts no connect, and
 * the retry paths in PeerCallback and PeerErrorCallback skip it.
 */
package jp.garmerix.drgps.gnss.ntrip;

import android.content.Context;

import app.gnss.FrameHeader;
import app.bt.NtripSession;

public final class WebRtcRoverSession extends WebRtcSession {

	public WebRtcRoverSession(Context context, String peerId) {
		super(context, peerId);
	}

	@Override
	public final void onStateChanged() {
		this.state = 3;
	}

	@Override
	public final boolean process(byte[] data, FrameHeader frameHeader, NtripSession ntripSession) {
		// Nothing is sent while there is no WebRtc instance, for example after stop().
		if (frameHeader == null || frameHeader.type != 3 || this.webRtc == null) {
			return false;
		}
		boolean send = this.webRtc.send(data, frameHeader.dataLength);
		// Statistics and state 5 are updated only after a successful send.
		if (send) {
			if (ntripSession != null) {
				ntripSession.updateChannel(frameHeader.sequence, frameHeader.dataLength);
			}
			this.state = 5;
		}
		return send;
	}

	// This side registers under the base id and connects to the rover id
	@Override
	public final String getBaseId() {
		return normalizeId() + "_ROVER";
	}

	@Override
	public final String getRoverId() {
		return normalizeId() + "_BASE";
	}
}
