package app.gnss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import java.nio.ByteBuffer;
import java.time.Instant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** NMEA sentences through GpsFix.parseNmea and NmeaParser's GSV groups. */
@RunWith(RobolectricTestRunner.class)
public class NmeaFixTest {
    static String nmea(String body) {
        int sum = 0;
        for (char c : body.toCharArray()) {
            // The checksum is the XOR of every character between $ and *.
            sum ^= c;
        }
        // It is written as two uppercase hex digits, then CRLF.
        return "$" + body + String.format("*%02X\r\n", sum);
    }

    static NmeaParser gsv(NmeaParser parser, String body) {
        byte[] text = nmea(body).getBytes();
        FrameHeader header = new FrameHeader();
        header.type = 1;
        // The data length counts the whole sentence, including $, the checksum and CRLF.
        header.dataLength = (short) text.length;
        return parser.parse(ByteBuffer.wrap(text), header, false, false);
    }

    @Test
    public void ggaRmcGsaFillTheFixAndItsLocation() {
        GpsFix fix = new GpsFix();
        // Only GGA returns the fix. RMC and GSA return null but still fill speed, time and the
        // DOPs.
        assertSame(fix, fix.parseNmea(nmea("GNGGA,123519.25,4807.038,N,01131.000,W,4,12,0.9,545.4,M,46.9,M,1.0,0000")));
        assertNull(fix.parseNmea(nmea("GNRMC,123519.25,A,4807.038,N,01131.000,W,022.4,084.4,230324,003.1,W,R")));
        assertNull(fix.parseNmea(nmea("GNGSA,A,3,01,02,03,04,05,06,07,08,09,10,11,12,1.5,0.9,1.2,1")));

        // 4807.038 in ddmm.mmm is 48 + 7.038/60 = 48.1173. W makes the longitude negative: -(11 +
        // 31/60).
        assertEquals(48.1173, fix.latitude, 1e-8);
        assertEquals(-11.516666666, fix.longitude, 1e-8);
        // The altitude is the MSL height plus the geoid separation: 545.4 + 46.9.
        assertEquals(545.4 + 46.9, fix.altitude, 1e-9);
        assertEquals(12, fix.satelliteCount);
        assertEquals(1.0f, fix.diffAge, 0f);
        // The speed is converted from knots to m/s.
        assertEquals(22.4 * 0.51444444, fix.speed, 1e-4);
        assertEquals(1.5f, fix.pdop, 0f);
        assertEquals(1.2f, fix.vdop, 0f);
        assertEquals("FIXED", GpsFix.fixTypeName(fix.fixFlags));
        assertEquals(Instant.parse("2024-03-23T12:35:19.250Z").toEpochMilli(), fix.timestampMs);

        ObservableLocation location = new ObservableLocation("gps");
        fix.fillLocation(location, 0);
        assertEquals(48.1173, location.getLatitude(), 1e-8);
        assertTrue(location.isMock());
        assertEquals(4, location.getExtras().getByte("Fix mode"));
        assertEquals(46.9, location.getExtras().getDouble("geoidHeight"), 1e-9);
        assertTrue(location.getElapsedRealtimeNanos() <= SystemClock.elapsedRealtimeNanos());
    }

    @Test
    public void shortSentenceIsRejected() {
        assertNull(new GpsFix().parseNmea(nmea("GNGGA,123519.25,4807.038,N")));
    }

    @Test
    public void dgnssLabelOnlyForPositionFixes() {
        assertEquals("DGNSS", GpsFix.fixTypeName(0x302));
        assertEquals("No Fix", GpsFix.fixTypeName(0x002));
        assertEquals("Time only", GpsFix.fixTypeName(0x502));
        assertEquals("3D DGNSS FIXED", GpsFix.describeFix(0x382));
        assertEquals("No Fix", GpsFix.describeFix(0x002));
    }

    @Test
    public void gsvGroupsFillTheSatelliteList() {
        NmeaParser parser = new NmeaParser();
        // A group returns null until its last sentence arrives. The count of 7 is 5 GPS plus 2
        // GLONASS.
        assertNull(gsv(parser, "GPGSV,2,1,05,01,40,083,46,02,17,308,41,03,07,344,39,04,22,228,45"));
        assertSame(parser, gsv(parser, "GPGSV,2,2,05,05,61,050,44"));
        // The trailing SNR field is empty.
        assertSame(parser, gsv(parser, "GLGSV,1,1,02,65,30,100,40,66,20,200,"));
        assertEquals(7, parser.satelliteCount);
        ChannelState glonass = parser.getRecord(5);
        assertEquals(6, glonass.type);
        assertEquals(65, glonass.subtype);
        assertEquals(40, glonass.group);
        assertEquals(2, parser.getRecord(6).slot);
        // a secondary signal's sentence does not overwrite the primary SNR
        assertNull(gsv(parser, "GPGSV,1,1,01,01,40,083,12,7"));
        assertEquals(46, parser.getRecord(0).group);
    }

    @Test
    public void gsvBlocksGrowAndNavicHasItsOwnCount() {
        NmeaParser parser = new NmeaParser();
        gsv(parser, "GPGSV,1,1,02,01,40,083,46,02,17,308,41");
        gsv(parser, "GLGSV,1,1,02,65,30,100,40,66,20,200,38");
        // A larger GPS group grows its block, moving the GLONASS records to 3 and 4.
        assertSame(parser, gsv(parser, "GPGSV,1,1,03,01,40,083,46,02,17,308,41,03,07,344,39"));
        assertEquals(5, parser.satelliteCount);
        assertEquals(3, parser.getRecord(2).subtype);
        assertEquals(65, parser.getRecord(3).subtype);
        assertEquals(66, parser.getRecord(4).subtype);

        // GI sentences get type 7 and add to the count.
        assertSame(parser, gsv(parser, "GIGSV,1,1,01,02,45,120,38"));
        assertEquals(6, parser.satelliteCount);
        assertEquals(7, parser.getRecord(5).type);
    }
}
