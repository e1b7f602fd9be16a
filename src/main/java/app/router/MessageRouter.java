package app.router;

import app.gnss.FrameHeader;
import app.gnss.GpsFix;

import java.nio.ByteBuffer;

/**
 * Sorts the frames of a session: position frames (NMEA GGA/RMC/GSA..., UBX NAV-PVT 01-07 and
 * NAV-DOP 01-04, SBF PVTGeodetic 4007 and DOP 4001) go into fix; the static checks tell the
 * session where the other frames belong.
 */
public final class MessageRouter {
    public final int kind;
    public final GpsFix fix;

    public MessageRouter(int kind) {
        this.kind = kind;
        this.fix = new GpsFix();
    }

    /** The fix when this frame completed one, else null. */
    public GpsFix decode(int protocolVersion, FrameHeader header, ByteBuffer payload, boolean fromPpp) {
        // Type 1 frames are NMEA text, and the sentence is the payload bytes up to dataLength.
        if (header.type == 1) {
            // trim drops the line end and padding before parsing.
            return this.fix.parseNmea(new String(payload.array(), 0, header.dataLength).trim());
        }
        if (GpsFix.isFixMessage(header)) {
            return this.fix.parseBinary(payload, header.type);
        }
        return null;
    }

    /**
     * The text sentence of per-signal states (SatelliteListParser: field 1 "1" starts the list, then
     * signal, satellite, -, state groups) is not identified yet, so none is routed there. NMEA GSV is
     * not it: GSV is the sky view's (NmeaParser.parseGsv, through isSatelliteMessage).
     */
    public static boolean isLocationMessage(FrameHeader header, ByteBuffer payload) {
        return false;
    }

    /**
     * Satellite data: NMEA GSV, UBX NAV-SAT 01-35 and NAV-SIG 01-43, SBF MeasEpoch 4027 and
     * ChannelStatus 4013.
     */
    public static boolean isSatelliteMessage(int protocolVersion, FrameHeader header, ByteBuffer payload) {
        if (header.type == 1) {
            // Bytes 3 to 5 are the sentence type after "$" and the two-letter talker, e.g. $GPGSV
            // or $GLGSV. The length check keeps those reads inside the sentence.
            return header.dataLength > 6 && payload.get(3) == 'G' && payload.get(4) == 'S' && payload.get(5) == 'V';
        }
        if (header.type == 2) {
            // For UBX frames, lengthLow holds the class and lengthHigh the id, e.g. 01 and 0x35
            // for NAV-SAT.
            return header.lengthLow == 1 && (header.lengthHigh == 0x35 || header.lengthHigh == 0x43);
        }
        // For SBF frames the block number is read through getLength.
        return header.type == 4 && (header.getLength() == 4027 || header.getLength() == 4013);
    }

    /**
     * UBX CFG (06, with the time message 06-AD, but for the SD card's list packets 06-B1), MON (0A,
     * but for the NTRIP status 0A-7A) and NAV-SVIN (01-3B) replies for the dispatcher.
     */
    public static boolean isReceiverMessage(FrameHeader header) {
        // As signed bytes -79 is 0xB1 and 122 is 0x7A, which excludes those two ids from the CFG
        // and MON classes.
        return header.type == 2 && (header.lengthLow == 6 && header.lengthHigh != -79
                || header.lengthLow == 10 && header.lengthHigh != 122
                || header.lengthLow == 1 && header.lengthHigh == 0x3B);
    }

    /** The receiver's report on the NTRIP session it runs itself, 0A-7A (RtcmFrame). */
    public static boolean isTimeMessage(FrameHeader header) {
        return header.type == 2 && header.lengthLow == 10 && header.lengthHigh == 122;
    }

    /** UBX NAV-ATT 01-05. */
    public static boolean isOrientationMessage(FrameHeader header) {
        return header.type == 2 && header.lengthLow == 1 && header.lengthHigh == 5;
    }

    /** Epoch status frame; 01-20 (NAV-TIMEGPS) is assumed here and not yet checked against EpochStatus.parse. */
    public static boolean isStatusMessage(FrameHeader header) {
        return header.type == 2 && header.lengthLow == 1 && header.lengthHigh == 0x20;
    }
}
