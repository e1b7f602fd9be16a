package jp.garmerix.drgps.gnss.ntrip;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import app.bt.NtripSession;
import app.gnss.FrameHeader;

/**
 * Sends the receiver's RTCM corrections to a nearby device over Bluetooth instead of to a caster.
 * Like TcpServerThread it takes only frames of type 3 and counts each in the channel tracker.
 */
public final class NtripLocalServer extends BluetoothLink {
    public NtripLocalServer(Context context, String deviceAddress) {
        super(context, deviceAddress);
    }

    /** The device sends nothing the server needs; reading only notices when the link drops. */
    @Override
    public final void readStream(InputStream input) throws IOException {
        byte[] buffer = new byte[256];
        while (!stopped && input.read(buffer) != -1) {
        }
    }

    @Override
    public final boolean process(byte[] data, FrameHeader header, NtripSession session) {
        if (header == null || header.type != 3) {
            return false;
        }
        if (session != null) {
            session.updateChannel(header.sequence, header.dataLength);
        }
        return sendBytes(data, header.dataLength);
    }
}
