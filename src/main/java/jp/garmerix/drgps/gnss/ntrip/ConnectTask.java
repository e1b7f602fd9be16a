/*
 * Runnable posted on a WebRtcSession's main-looper handler that carries out one connection step,
 * picked by mode. The connect step sets state 1 and asks the current WebRtc to connect to
 * getBaseId(). The other step rebuilds the WebRtc under getRoverId() and listens to it again. Both
 * steps read and write the session's shared fields: webRtc, state and stopped.
 */
package jp.garmerix.drgps.gnss.ntrip;

// Mode 0 connects to the remote peer; any other mode recreates the WebRtc instance.
public final class ConnectTask implements Runnable {
	public ConnectTask(WebRtcSession webRtcSession, int mode) {
		this.mode = mode;
		this.session = webRtcSession;
	}

	public final int mode;
	public final WebRtcSession session;

	@Override
	public final void run() {
		switch (this.mode) {
			case 0: {
				this.session.state = 1;
				if (this.session.webRtc != null) {
					if (!this.session.stopped && this.session.webRtc.connect(this.session.getBaseId()) == 1) {
						// If connect returns 1, both pending tasks are cancelled before the
						// rebuild is queued for 1000 ms, so at most one of these tasks from this
						// path stays queued.
						this.session.handler.removeCallbacks(this.session.connectTask);
						this.session.handler.removeCallbacks(this.session.reconnectTask);
						this.session.handler.postDelayed(this.session.reconnectTask, 1000);
					}
				}
			}
			break;
			default:
				if (!this.session.stopped) {
					try {
						if (this.session.webRtc != null) {
							this.session.webRtc.close();
						}
						// The reference is cleared and state reset only if close() does not throw;
						// a new WebRtc is created either way.
						this.session.webRtc = null;
						this.session.state = 0;
					} catch (Exception e) {
					}
					this.session.webRtc = new WebRtc(this.session.context, this.session.getRoverId());
					this.session.webRtc.setWebRtcEventLister(this.session);
					this.session.state = 1;
					// A non-empty m_myId means the peer id arrived before the listener was set, so
					// the state change is passed on now.
					if (this.session.webRtc.m_myId.length() > 0) this.session.onStateChanged();
				}
				break;
		}
	}
}
