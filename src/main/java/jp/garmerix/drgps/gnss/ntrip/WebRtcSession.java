/*
 * Manages one WebRtc link and its retries on the main looper. start() builds a WebRtc under
 * getRoverId() and stop() tears it down. connectTask and reconnectTask are posted on handler by
 * postConnect, the peer callbacks and ConnectTask itself. Received payloads go to dataHandler
 * through onData, while process() sends nothing here.
 */
package jp.garmerix.drgps.gnss.ntrip;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.gnss.FrameHeader;
import app.bt.NtripSession;

import net.renvanix.SessionListener;

import java.util.ArrayList;

public class WebRtcSession implements StateListener, SessionListener {
	public String errorMessage = "";
	/**
	 * Checked by ConnectTask and the peer callbacks before they retry; set by stop() and cleared
	 * by start().
	 */
	public boolean stopped = false;
	/**
	 * Written by this class, ConnectTask, PeerCallback and PeerErrorCallback; the values set are
	 * 0, 1, 2, 3, 5, 6 and 7.
	 */
	public int state = 0;
	/**
	 * Must be set before data arrives, because onData calls it without a null check.
	 */
	public NtripDataHandler dataHandler = null;
	public final Handler handler = new Handler(Looper.getMainLooper());
	public final ConnectTask connectTask = new ConnectTask(this, 0);
	public final ConnectTask reconnectTask = new ConnectTask(this, 1);
	public WebRtc webRtc;
	public final Context context;
	public final String peerId;
	/**
	 * Reused for list payloads of up to 1024 elements; a larger list gets a fresh array of its own
	 * size.
	 */
	public final byte[] buffer = new byte[1024];

	@Override
	public void onStateChanged() {
		// The id is open, so a connect is queued at once.
		postConnect(0);
	}

	public WebRtcSession(Context context, String peerId) {
		this.context = context;
		this.peerId = peerId;
	}

	public String getRoverId() {
		return normalizeId() + "_ROVER";
	}

	@Override
	public final String getError() {
		return this.errorMessage;
	}

	@Override
	public final boolean isStopped() {
		return this.stopped;
	}

	@Override
	public final boolean start() {
		this.webRtc = new WebRtc(this.context, getRoverId());
		this.webRtc.setWebRtcEventLister(this);
		this.state = 1;
		this.stopped = false;
		// An OPEN that came before the listener was set (PeerCallback 0 keeps the id) is passed on now
		if (this.webRtc.m_myId.length() > 0) onStateChanged();
		return true;
	}

	@Override
	public final boolean isOpen() {
		if (this.webRtc != null) {
			return this.webRtc.isConnected();
		}
		return false;
	}

	@Override
	public boolean process(byte[] data, FrameHeader frameHeader, NtripSession ntripSession) {
		return false;
	}

	// Replaces characters that are not allowed in peer ids
	public final String normalizeId() {
		return this.peerId.replace(".", "-").replace("!", "1").replace("#", "2").replace("$", "3").replace("%", "4").replace("&", "5").replace("'", "6").replace("*", "7").replace("+", "8").replace("/", "9").replace("=", "").replace("?", "").replace("^", "").replace("`", "").replace("{", "").replace("|", "").replace("}", "").replace("~", "").replace("@", "_");
	}

	public String getBaseId() {
		return normalizeId() + "_BASE";
	}

	@Override
	public final int getState() {
		return this.state;
	}

	public final void onData(Object obj) {
		if (obj instanceof byte[]) {
			this.state = 5;
			byte[] bytes = (byte[]) obj;
			// The whole array is passed with its own length.
			this.dataHandler.onData(bytes, bytes.length);
		} else if (obj instanceof ArrayList) {
			this.state = 5;
			ArrayList list = (ArrayList) obj;
			byte[] target = list.size() <= this.buffer.length ? this.buffer : new byte[list.size()];
			int i = 0;
			for (Object next : list) {
				if (i >= target.length) {
					break;
				}
				// Each element is unboxed as a Byte; any other element type throws.
				target[i] = (Byte) next;
				i++;
			}
			this.dataHandler.onData(target, i);
		}
	}

	/**
	 * A pending connect is cancelled first so only one stays queued; once stopped, nothing is
	 * posted.
	 */
	public final void postConnect(int delay) {
		if (!this.stopped) {
			this.handler.removeCallbacks(this.connectTask);
			this.handler.postDelayed(this.connectTask, (long) delay);
		}
	}

	@Override
	public final void stop() {
		// Set before the tasks are cancelled, so callbacks that are already running see the stop.
		this.stopped = true;
		this.handler.removeCallbacks(this.connectTask);
		this.handler.removeCallbacks(this.reconnectTask);
		try {
			if (this.webRtc != null) {
				this.webRtc.close();
			}
			this.webRtc = null;
			// The reference is cleared and state reset only if close() does not throw.
			this.state = 0;
		} catch (Exception e) {
		}
	}
}
