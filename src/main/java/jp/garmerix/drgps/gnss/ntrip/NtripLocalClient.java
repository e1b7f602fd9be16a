package jp.garmerix.drgps.gnss.ntrip;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import app.bt.NtripSession;
import app.gnss.FrameHeader;

/**
 * Takes RTCM corrections from a nearby device over Bluetooth instead of from a caster: every RTCM3
 * frame it sends goes to handler.onData, as NtripStreamReader does with a caster's stream.
 */
public final class NtripLocalClient extends BluetoothLink {
    public NtripDataHandler handler;

    public NtripLocalClient(Context context, String deviceAddress) {
        super(context, deviceAddress);
    }

    /**
     * Scans for the 0xD3 preamble; the 10-bit length plus 3 header and 3 CRC bytes gives the
     * frame. A frame longer than the buffer is skipped. A false from the handler ends the link.
     */
    @Override
    public final void readStream(InputStream input) throws IOException {
        byte[] frame = new byte[1030];
        while (!stopped) {
            int b = input.read();
            if (b == -1) {
                return;
            }
            if (b != 0xD3) {
                continue;
            }
            frame[0] = (byte) b;
            if (!readFully(input, frame, 1, 2)) {
                return;
            }
            int length = ((frame[1] & 3) << 8 | (frame[2] & 255)) + 6;
            if (!readFully(input, frame, 3, length - 3)) {
                return;
            }
            NtripDataHandler dataHandler = handler;
            if (dataHandler != null && !stopped && !dataHandler.onData(frame, length)) {
                return;
            }
        }
    }

    public static boolean readFully(InputStream input, byte[] buffer, int offset, int count) throws IOException {
        while (count > 0) {
            int read = input.read(buffer, offset, count);
            if (read == -1) {
                return false;
            }
            offset += read;
            count -= read;
        }
        return true;
    }

    /** The link only receives corrections, so it takes no receiver frames. */
    @Override
    public final boolean process(byte[] data, FrameHeader header, NtripSession session) {
        return false;
    }
}
