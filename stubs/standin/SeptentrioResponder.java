// Stands in for a Septentrio mosaic receiver behind the maker's companion board on the Bluetooth serial link (a
// device that can't be had here). Plugged in as StandInReceiver.responder: the board answers its UBX frames (port
// query, 06-AD status, ACKs) as UbxResponder does with no u-blox module; the mosaic answers each ASCII command line
// as its command interpreter does, "$R: <command>" and the port prompt, or "$R? <command>: Invalid command!" for a
// command name it doesn't know. The output streams set with sso (SBF) and sno (NMEA) are kept: of each NMEA epoch of
// the stand-in the sentences a stream carries pass, followed by the PVTGeodetic and DOP blocks when a stream carries
// them, at the PVT stream's interval. Once spm made it a static base, the RTCM 3 messages setRTCMv3Output lists for
// COM1 follow, of those it can compute: 1005 (the stand-in's position in ECEF) and GPS MSM4 to MSM7 (1074-1077).
package standin;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SeptentrioResponder extends UbxResponder {
    /** The mosaic commands the app uses, in short and long form. */
    private static final Set<String> KNOWN = new HashSet<>(Arrays.asList("sso", "setSBFOutput", "sno",
            "setNMEAOutput", "snt", "setSignalTracking", "snu", "setSignalUsage", "sem", "setElevationMask", "scm",
            "setCN0Mask", "snv", "setNMEAVersion", "snti", "setNMEATalkerID", "spm", "setPVTMode", "sspg",
            "setStaticPosGeodetic", "sdca", "setDiffCorrMaxAge", "scls", "setCLASConfig", "setRTCMv3Formatting",
            "setRTCMv3Output", "setRTCMv3Interval", "setDataInOut", "setReceiverDynamics", "setNetworkRTKConfig",
            "setGalOSNMAUsage", "setCLASCrustalDeformation", "exeResetNavFilter", "exeResetReceiver"));

    /** Each command line received, in order, and those answered as invalid. */
    public final List<String> commands = Collections.synchronizedList(new ArrayList<>());
    public final List<String> rejected = Collections.synchronizedList(new ArrayList<>());

    /** Output streams: SBF or NMEA stream name -> messages and interval, as the last sso or sno command set them. */
    public final Map<String, String[]> streams = Collections.synchronizedMap(new HashMap<>());

    /** The last setRTCMv3Output list of COM1 ("none" or RTCMnnnn joined by +) and the last setPVTMode mode. */
    public volatile String rtcmOutput = "none";
    public volatile String pvtMode = "Rover";

    public SeptentrioResponder() {
        super(false, false);
        boardBits = 1;
    }

    @Override
    protected void line(String text, ByteArrayOutputStream out) {
        commands.add(text);
        String[] fields = text.split(",");
        for (int i = 0; i < fields.length; i++) {
            fields[i] = fields[i].trim();
        }
        String name = fields[0];
        if ((name.equals("sso") || name.equals("setSBFOutput") || name.equals("sno") || name.equals("setNMEAOutput"))
                && fields.length >= 5) {
            streams.put((name.startsWith("sso") || name.startsWith("setSBF") ? "SBF " : "NMEA ") + fields[1],
                    new String[] {fields[3], fields[4]});
            StandInReceiver r = receiver;
            long interval = fields[3].contains("PVTGeodetic") ? interval(fields[4]) : 0;
            if (r != null && interval > 0) {
                r.interval = interval;
            }
        }
        if (name.equals("setRTCMv3Output") && fields.length >= 3 && fields[1].equals("COM1")) {
            rtcmOutput = fields[2];
        }
        if ((name.equals("spm") || name.equals("setPVTMode")) && fields.length >= 2) {
            pvtMode = fields[1];
        }
        if (!KNOWN.contains(name)) {
            rejected.add(text);
        }
        String reply = KNOWN.contains(name) ? "$R: " + text + "\r\nCOM1>" : "$R? " + text + ": Invalid command!\r\nCOM1>";
        byte[] bytes = reply.getBytes(StandardCharsets.US_ASCII);
        out.write(bytes, 0, bytes.length);
    }

    /** msecN or secN in milliseconds; 0 for off or on change. */
    private static long interval(String text) {
        try {
            return text.startsWith("msec") ? Long.parseLong(text.substring(4)) : text.startsWith("sec")
                    ? 1000 * Long.parseLong(text.substring(3)) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private boolean streaming(String block) {
        synchronized (streams) {
            for (String[] s : streams.values()) {
                if (("+" + s[0] + "+").contains("+" + block + "+") && !s[1].equals("off")) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected boolean sends(String type) {
        return streaming(type);
    }

    /** PVTGeodetic (4007 rev 2) and DOP (4001) blocks of the receiver's epoch, when a stream carries them. */
    @Override
    protected byte[] solution() {
        StandInReceiver r = receiver;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (r == null) {
            return out.toByteArray();
        }
        long gps = gpsMillis(r.time / 10 * 10);
        if (streaming("PVTGeodetic")) {
            int q = r.quality;
            ByteBuffer b = le(88).putInt(0, (int) (gps % WEEK)).putShort(4, (short) (gps / WEEK));
            b.put(6, (byte) (q == 4 ? 4 : q == 5 ? 5 : q == 2 ? 2 : 1)).putDouble(8, Math.toRadians(r.latitude));
            b.putDouble(16, Math.toRadians(r.longitude)).putDouble(24, r.altitude).putFloat(48, -2e10f);
            b.put(66, (byte) r.satellites).putShort(82, (short) 140).putShort(84, (short) 200);
            byte[] block = sbf(4007 | 2 << 13, b.array());
            out.write(block, 0, block.length);
        }
        if (streaming("DOP")) {
            ByteBuffer b = le(24).putInt(0, (int) (gps % WEEK)).putShort(4, (short) (gps / WEEK));
            b.putShort(8, (short) 160).putShort(12, (short) 90).putShort(14, (short) 130);
            byte[] block = sbf(4001, b.array());
            out.write(block, 0, block.length);
        }
        return out.toByteArray();
    }

    /** The RTCM 3 frames setRTCMv3Output lists for COM1, in its order, while the PVT mode is Static (a base). */
    @Override
    protected byte[] corrections() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (pvtMode.equalsIgnoreCase("Static")) {
            for (String message : rtcmOutput.split("\\+")) {
                if (message.matches("RTCM(1005|107[4-7])")) {
                    byte[] frame = rtcm(Integer.parseInt(message.substring(4)));
                    out.write(frame, 0, frame.length);
                }
            }
        }
        return out.toByteArray();
    }

    /** $@, CRC-CCITT over ID, length and body, ID, length, body. */
    static byte[] sbf(int id, byte[] body) {
        int length = body.length + 8;
        ByteBuffer block = le(length).put((byte) '$').put((byte) '@').putShort((short) 0);
        block.putShort((short) id).putShort((short) length).put(body);
        int crc = 0;
        for (int i = 4; i < length; i++) {
            crc ^= (block.get(i) & 0xff) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return block.putShort(2, (short) crc).array();
    }
}
