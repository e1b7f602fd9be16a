/*
 * ThreadBase server link that pushes type-3 frames to a caster through an NtripHandshake worker
 * and records each sent message in the NtripSession channel statistics. The first start delay
 * after firstPoll is set is 1 ms; every later start and retry waits 10000 ms.
 */
package jp.garmerix.drgps.gnss.ntrip;

import app.bt.NtripSession;

import app.gnss.FrameHeader;

import net.renvanix.ClientHandler;
import net.renvanix.ThreadBase;

public final class NtripConnection extends ThreadBase {
	// An RTCM 3 frame of message 1008 for station 0 with an empty antenna descriptor and serial number,
	// its CRC-24Q included.
	public static final byte[] EMPTY_BYTES = {(byte) 0xD3, 0x00, 0x06, 0x3F, 0x00, 0x00, 0x00, 0x00, 0x00, (byte) 0x99, 0x25, (byte) 0xCA};
	public NtripMountInfo mountInfo;
	public String username;
	public String agentVersion;
	public boolean sendEmptyFrame;
	public boolean authEnabled;
	public boolean firstPoll;

	public NtripConnection(String host, int port) {
		super(host, port);
	}

	@Override
	public final int getStartDelay() {
		// firstPoll is consumed by the first call, so only one start is fast per time it is set.
		if (!this.firstPoll) {
			return 10000;
		}
		this.firstPoll = false;
		return 1;
	}

	@Override
	public final int getRetryDelay() {
		return 10000;
	}

	@Override
	public final ClientHandler createWorker(int port, String host) {
		return new NtripHandshake(this, host, port);
	}

	@Override
	public final boolean process(byte[] data, FrameHeader frameHeader, NtripSession ntripSession) {
		if (frameHeader == null || frameHeader.type != 3) {
			return false;
		}
		// If the send fails or there is no session, the result returns without updating statistics
		// or adding the extra frame.
		boolean sendData = sendBytes(data, frameHeader.dataLength);
		if (!sendData || ntripSession == null) {
			return sendData;
		}
		ntripSession.updateChannel(frameHeader.sequence, frameHeader.dataLength);
		// A 1008 frame follows every 1005 message when enabled
		if (!this.sendEmptyFrame || frameHeader.sequence != 1005) {
			return sendData;
		}
		// The extra frame's result becomes the return value, and its 1008 statistics entry is
		// recorded even if that send fails.
		boolean sendData2 = sendBytes(EMPTY_BYTES, 12);
		ntripSession.updateChannel(1008, 12);
		return sendData2;
	}
}
