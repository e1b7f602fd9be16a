package app.gnss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** RTCM 3 station messages 1005/1006, bit-packed here with their CRC-24Q, into GeoPosition. */
public class RtcmStationTest {
    /**
     * These are the WGS-84 semi-major axis and first eccentricity squared.
     */
    static final double A = 6378137.0, E2 = 0.0066943799901413165;

    /**
     * Bits are written MSB first and ORed into a zeroed array, so each range must be written only
     * once.
     */
    static void put(byte[] data, int bit, int count, long value) {
        for (int i = 0; i < count; i++) {
            if ((value >> (count - 1 - i) & 1) != 0) {
                data[(bit + i) / 8] |= (byte) (0x80 >> ((bit + i) % 8));
            }
        }
    }

    /** A 1005 (no antenna height) or 1006 frame for the ECEF point of lat/lon/h. */
    static byte[] station(int type, double lat, double lon, double h, double antenna) {
        // 1006 is 2 bytes longer than 1005 because it carries the 16-bit antenna height.
        int payload = type == 1006 ? 21 : 19;
        byte[] frame = new byte[payload + 6];
        double phi = Math.toRadians(lat), lam = Math.toRadians(lon);
        double n = A / Math.sqrt(1 - E2 * Math.sin(phi) * Math.sin(phi));
        double[] ecef = {(n + h) * Math.cos(phi) * Math.cos(lam), (n + h) * Math.cos(phi) * Math.sin(lam),
                (n * (1 - E2) + h) * Math.sin(phi)};
        // The 0xD3 preamble and a 10-bit length at bit 14 form the frame header. The message
        // starts at bit 24.
        put(frame, 0, 8, 0xD3);
        put(frame, 14, 10, payload);
        put(frame, 24, 12, type);
        put(frame, 36, 12, 7);
        for (int axis = 0; axis < 3; axis++) {
            // The 38-bit ECEF coordinates are in 0.1 mm units, 40 bits apart, leaving 2 bits
            // between them.
            put(frame, 58 + 40 * axis, 38, Math.round(ecef[axis] * 1e4));
        }
        if (type == 1006) {
            put(frame, 176, 16, Math.round(antenna * 1e4));
        }
        int crc = 0;
        // This is CRC-24Q over the header and payload (payload + 3 bytes), appended MSB first.
        for (int i = 0; i < payload + 3; i++) {
            crc ^= (frame[i] & 255) << 16;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc << 1 & 0x1000000) != 0 ? (crc << 1) ^ 0x1864CFB : crc << 1;
            }
        }
        put(frame, (payload + 3) * 8, 24, crc);
        return frame;
    }

    @Test
    public void stationMessagesGiveTheMarkPosition() {
        GeoPosition base = new GeoPosition();
        byte[] frame = station(1006, 35.68, 139.5, 80.5, 1.5);
        base.decodeStation(frame, frame.length, true);
        assertTrue(base.received);
        assertEquals(35.68, base.geodetic[0], 1e-8);
        assertEquals(139.5, base.geodetic[1], 1e-8);
        // For 1006, the expected height is the mark's: 80.5 minus the antenna height of 1.5.
        assertEquals(80.5 - 1.5, base.geodetic[2], 1e-3);

        frame = station(1005, 35.68, 139.5, 80.5, 0);
        base.decodeStation(frame, frame.length, false);
        assertEquals(80.5, base.geodetic[2], 1e-3);
        assertFalse(base.positionChanged);
    }

    @Test
    public void shortFrameIsIgnored() {
        GeoPosition base = new GeoPosition();
        byte[] frame = station(1006, 35.68, 139.5, 80.5, 1.5);
        // 23 bytes is shorter than the 27-byte 1006 frame (21 + 6), so it is ignored.
        base.decodeStation(frame, 23, true);
        assertFalse(base.received);
    }
}
