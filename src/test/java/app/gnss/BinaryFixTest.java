package app.gnss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Instant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** UBX NAV-PVT and ACK, SBF PVTGeodetic and DOP blocks, built here with their checksums. */
@RunWith(RobolectricTestRunner.class)
public class BinaryFixTest {
    static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    /** B5 62, class, id, length, payload, Fletcher checksum over class..payload. */
    static ByteBuffer ubx(int msgClass, int id, ByteBuffer payload) {
        int length = payload.capacity();
        // The frame size is length + 8: two sync bytes, class, id, a two-byte length, the payload
        // and two checksum bytes.
        ByteBuffer frame = le(length + 8).put((byte) 0xB5).put((byte) 0x62).put((byte) msgClass).put((byte) id);
        frame.putShort((short) length).put(payload.array());
        int a = 0, b = 0;
        // The checksum covers index 2 up to length + 6, that is class, id, length and payload,
        // with both sums kept to 8 bits.
        for (int i = 2; i < length + 6; i++) {
            a = (a + (frame.get(i) & 255)) & 255;
            b = (b + a) & 255;
        }
        return frame.put((byte) a).put((byte) b);
    }

    /** $@, CRC-CCITT over the ID and the rest, ID, length, body. */
    static ByteBuffer sbf(int id, ByteBuffer body) {
        // The SBF length counts the whole block, including its 8-byte header.
        int length = body.capacity() + 8;
        // The CRC slot at offset 2 is written as 0 here and filled in once the CRC is known.
        ByteBuffer block = le(length).put((byte) '$').put((byte) '@').putShort((short) 0);
        block.putShort((short) id).putShort((short) length).put(body.array());
        int crc = 0;
        // The CRC starts at offset 4, the ID, and uses polynomial 0x1021 with an initial value of
        // 0. Bits above 16 never feed back into the low 16, and only those are written.
        for (int i = 4; i < length; i++) {
            crc ^= (block.get(i) & 255) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return block.putShort(2, (short) crc);
    }

    static ByteBuffer navPvt(int flags) {
        ByteBuffer p = le(92);
        p.putShort(4, (short) 2024).put(6, (byte) 3).put(7, (byte) 23);
        p.put(8, (byte) 12).put(9, (byte) 35).put(10, (byte) 19).put(11, (byte) 0x07);
        // A nano value of 250000000 gives the .250 in the expected timestamp.
        p.putInt(16, 250000000).put(20, (byte) 3).put(21, (byte) flags).put(23, (byte) 18);
        // Units are 1e-7 degrees and mm: 35.68, 139.5 and 80.5 m. The 41800 is read back as
        // geoidSeparation 41.8.
        p.putInt(24, 1395000000).putInt(28, 356800000).putInt(32, 80500).putInt(36, 41800);
        // 14 mm reads as accuracy 0.014, 9012345 × 1e-5 as bearing 90.12345, and 150 × 0.01 as
        // pdop 1.5.
        p.putInt(40, 14).putInt(64, 9012345).putShort(76, (short) 150);
        return ubx(1, 7, p);
    }

    @Test
    public void navPvtFillsTheFix() {
        GpsFix fix = new GpsFix();
        assertSame(fix, fix.parseBinary(navPvt(0x83), (short) 2));
        assertEquals(35.68, fix.latitude, 1e-9);
        assertEquals(139.5, fix.longitude, 1e-9);
        assertEquals(80.5, fix.altitude, 1e-9);
        assertEquals(41.8, fix.geoidSeparation, 1e-9);
        assertEquals(0.014f, fix.accuracy, 1e-6f);
        assertEquals(90.12345f, fix.bearing, 1e-4f);
        assertEquals(18, fix.satelliteCount);
        assertEquals(1.5f, fix.pdop, 0f);
        assertEquals("FIXED", GpsFix.fixTypeName(fix.fixFlags));
        assertEquals(Instant.parse("2024-03-23T12:35:19.250Z").toEpochMilli(), fix.timestampMs);
    }

    @Test
    public void navPvtWithoutFixOkClearsTheFlags() {
        GpsFix fix = new GpsFix();
        // 0x82 differs from 0x83 only in bit 0. With that bit clear, the flags are cleared and the
        // position stays 0.
        fix.parseBinary(navPvt(0x82), (short) 2);
        assertEquals(0, fix.fixFlags);
        assertEquals(0.0, fix.latitude, 0.0);
    }

    @Test
    public void ackAndNak() {
        ByteBuffer ids = le(2).put(0, (byte) 0x06).put(1, (byte) 0x8A);
        UbxStatusFlagMessage ack = new UbxStatusFlagMessage();
        ack.read(ubx(5, 1, ids));
        assertTrue(ack.enabled);
        assertEquals(6, ack.flagA);
        // This is compared as a byte because 0x8A is negative once signed.
        assertEquals((byte) 0x8A, ack.flagB);
        ack.read(ubx(5, 0, ids));
        assertFalse(ack.enabled);

        FrameHeader header = new FrameHeader();
        header.type = 2;
        header.lengthLow = 5;
        assertTrue(UbxStatusFlagMessage.isAck(header));
        header.lengthLow = 1;
        assertFalse(UbxStatusFlagMessage.isAck(header));
    }

    static ByteBuffer pvtGeodetic(int mode) {
        ByteBuffer body = le(88);
        // The time of week 302400000 ms and week 2306 give the expected time, less 18000 ms for
        // the GPS-UTC leap seconds.
        body.putInt(0, 302400000).putShort(4, (short) 2306).put(6, (byte) mode);
        body.putDouble(8, Math.toRadians(35.68)).putDouble(16, Math.toRadians(139.5)).putDouble(24, 80.5);
        body.putFloat(32, 38.7f).putFloat(48, 45f).put(66, (byte) 21).putShort(70, (short) 150);
        // The 2 at offset 82 reads back as accuracy 0.02. The 150 at offset 70 reads back as
        // diffAge 1.5.
        body.putShort(82, (short) 2).putShort(84, (short) 3);
        // Id 4007 carries revision 2 in bits 13 to 15.
        return sbf(4007 | 2 << 13, body);
    }

    @Test
    public void sbfPvtAndDopFillTheFix() {
        GpsFix fix = new GpsFix();
        assertSame(fix, fix.parseBinary(pvtGeodetic(4), (short) 4));
        assertEquals(35.68, fix.latitude, 1e-9);
        assertEquals(139.5, fix.longitude, 1e-9);
        assertEquals(80.5, fix.altitude, 1e-9);
        assertEquals(80.5 - 38.7, fix.geoidSeparation, 1e-5);
        assertEquals(21, fix.satelliteCount);
        assertEquals(1.5f, fix.diffAge, 1e-6f);
        assertEquals(0.02f, fix.accuracy, 1e-6f);
        assertEquals("FIXED", GpsFix.fixTypeName(fix.fixFlags));
        long gpsEpoch = Instant.parse("1980-01-06T00:00:00Z").toEpochMilli();
        assertEquals(gpsEpoch + 2306L * 7 * 86400000 + 302400000 - 18000, fix.timestampMs);

        fix.parseBinary(pvtGeodetic(5), (short) 4);
        assertEquals("FLOAT", GpsFix.fixTypeName(fix.fixFlags));
        fix.parseBinary(pvtGeodetic(0), (short) 4);
        assertEquals("No Fix", GpsFix.fixTypeName(fix.fixFlags));

        ByteBuffer dop = le(24);
        dop.putShort(8, (short) 180).putShort(12, (short) 90).putShort(14, (short) 150);
        // The DOP block returns null but still sets the DOPs, in 0.01 units: 180 reads as 1.8.
        assertNull(fix.parseBinary(sbf(4001, dop), (short) 4));
        assertEquals(1.8f, fix.pdop, 1e-6f);
        assertEquals(0.9f, fix.hdop, 1e-6f);
        assertEquals(1.5f, fix.vdop, 1e-6f);
    }
}
