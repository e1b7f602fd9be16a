// Stands in for the u-blox GNSS module (M8 class, or F9 class with CFG-VALSET) of the receiver on the Bluetooth
// serial link, and for the companion board that may sit between module and Bluetooth (a device that can't be had
// here). Plugged in as StandInReceiver.responder, it answers each UBX frame the app writes as module and board do,
// computing the reply from the frame's class, id and payload: ACK-ACK/NAK for CFG messages, the polled CFG message
// with the last payload set (CFG-PRT with the board's bits), MON-VER, MON-RF antenna status, the board's 06-AD status
// and its info (0A-AB), and the board's ACK of its own commands (06-AC requests, 06-AD startup, 06-AF Bluetooth name).
// Its output() passes on the NMEA sentences of each stand-in epoch whose rate the app left on, followed by the
// binary solution and satellites it turned on (NAV-PVT, NAV-SAT), the attitude of a board with a motion sensor
// (NAV-ATT), the raw data it turned on (RXM-RAWX, RXM-SFRBX) and, once CFG-VALSET made an F9 a base
// (CFG-TMODE-MODE survey-in or fixed),
// the RTCM 3 messages whose MSGOUT rate on the port is on: 1005 (the stand-in's position in ECEF) and GPS MSM4/MSM7
// (1074/1077) of its satellites. A board with SD support (boardBits 0x08) holds a small SD card (card: file name ->
// bytes) and answers the app's 06-B1 commands on it: the listing in pages of 10 (a shorter page ends it), each file
// downloaded as a header (its size and name), numbered blocks of 987 bytes (but for those put in lost, once) and an
// end, the blocks of a resend, and the names deleted or the count of a delete-all. The board's bootloader takes a
// firmware image sent as B5 62 06 AB, its 4-byte size and 300 bytes, then raw chunks of at most 1022 bytes, each with
// a Fletcher sum from its first byte: it acknowledges each chunk whose sum is right and refuses (ACK-NAK) any other,
// and refuses the first one when the image's version (the last word of its first line) is the one the board runs; a
// whole image becomes its firmware.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class UbxResponder implements StandInReceiver.Responder {
    /** True for an F9-class module: it knows CFG-VALSET (06-8A) and MON-RF (0A-38). */
    public final boolean generation9;
    /** False when no u-blox module answers (another receiver behind the board). */
    public final boolean module;
    /** CFG-PRT port id of the port the phone is on (1 = UART1). */
    public volatile int portId = 1;
    public volatile int baudRate = 115200;
    /** Byte 1 of the CFG-PRT reply, written by the board: 0 = no board; bits 3, 4, 7 its features. */
    public volatile int boardBits;
    /** Bytes 18 and 19 of the CFG-PRT reply, written by the board: its mode and status bits. */
    public volatile int boardMode;
    public volatile int boardStatus;
    /** The sequence id of the board's 06-AD status (bit 23: bits 24-26 hold the module's capabilities). */
    public volatile int boardCapabilities;
    /** The board's firmware version, sent in its info message (0A-AB). */
    public volatile String boardFirmware = "1.3.20";
    /** MON-VER: software and hardware version, extension lines (null: MON-VER is not answered). */
    public volatile String[] version;
    /** MON-RF antenna status of each RF block: 2 OK, 3 short, 4 open. */
    public volatile int antennaStatus = 2;
    /** Class << 8 | id of messages answered with ACK-NAK, and of messages not answered at all. */
    public final Set<Integer> nak = Collections.synchronizedSet(new HashSet<>());
    public final Set<Integer> silent = Collections.synchronizedSet(new HashSet<>());
    /** Each whole UBX frame received with a good checksum, in order. */
    public final List<byte[]> frames = Collections.synchronizedList(new ArrayList<>());
    /** The module's RAM configuration set by CFG-VALSET: key -> value. */
    public final Map<Integer, Long> values = Collections.synchronizedMap(new HashMap<>());
    /** The stand-in whose output this shapes: its interval follows CFG-RATE, NAV-PVT gives its position and time. */
    public volatile StandInReceiver receiver;
    /** The board's SD card (with boardBits 0x08): file name -> bytes. */
    public final Map<String, byte[]> card = Collections.synchronizedMap(new TreeMap<>());
    /** Numbers of blocks that the board's downloads lose, each once (a resend still sends it). */
    public final Set<Integer> lost = Collections.synchronizedSet(new HashSet<>());
    /** The last whole firmware image the bootloader took (null: none yet). */
    public volatile byte[] installed;

    /** The image the bootloader is taking: its size (0 while none is) and the bytes taken so far. */
    private int imageSize;
    private final ByteArrayOutputStream image = new ByteArrayOutputStream();

    private final Map<Integer, byte[]> stored = new HashMap<>();
    /** CFG-MSG rates on this port: class << 8 | id -> rate. */
    private final Map<Integer, Integer> rates = new HashMap<>();
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

    public UbxResponder(boolean generation9, boolean module) {
        this.generation9 = generation9;
        this.module = module;
    }

    /** An M8-class module. */
    public static UbxResponder m8() {
        UbxResponder r = new UbxResponder(false, true);
        r.version = new String[] {"ROM CORE 3.01 (107888)", "00080000", "FWVER=SPG 3.01", "PROTVER=18.00",
                "GPS;GLO;GAL;BDS", "SBAS;IMES;QZSS"};
        return r;
    }

    /** An F9-class high precision module. */
    public static UbxResponder f9() {
        UbxResponder r = new UbxResponder(true, true);
        r.version = new String[] {"EXT CORE 1.00 (3fda8e)", "00190000", "ROM BASE 0x118B2060", "FWVER=HPG 1.32",
                "PROTVER=27.31", "MOD=ZED-F9P", "GPS;GLO;GAL;BDS", "SBAS;QZSS"};
        return r;
    }

    /** The payloads of the frames received with this class and id. */
    public List<byte[]> payloads(int msgClass, int id) {
        List<byte[]> out = new ArrayList<>();
        synchronized (frames) {
            for (byte[] f : frames) {
                if ((f[2] & 0xff) == msgClass && (f[3] & 0xff) == id) {
                    out.add(Arrays.copyOfRange(f, 6, f.length - 2));
                }
            }
        }
        return out;
    }

    @Override
    public synchronized byte[] answer(byte[] fromApp) {
        pending.write(fromApp, 0, fromApp.length);
        byte[] in = pending.toByteArray();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int i = 0;
        while (i < in.length) {
            int b = in[i] & 0xff;
            if (imageSize > 0) {
                int chunk = Math.min(imageSize - image.size(), 1022) + 2;
                if (in.length - i < chunk) {
                    break;
                }
                chunk(Arrays.copyOfRange(in, i, i + chunk), out);
                i += chunk;
            } else if (b == 0xB5) {
                if (in.length - i < 6) {
                    break;
                }
                if ((in[i + 1] & 0xff) != 0x62) {
                    i++;
                    continue;
                }
                if (boardBits != 0 && in[i + 2] == 6 && (in[i + 3] & 0xff) == 0xAB) {
                    // the bootloader's start: the image's size (4 bytes) and its first 300 bytes
                    if (in.length - i < 310) {
                        break;
                    }
                    imageSize = ByteBuffer.wrap(in, i + 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
                    image.reset();
                    chunk(Arrays.copyOfRange(in, i, i + 310), out);
                    i += 310;
                    continue;
                }
                int length = (in[i + 4] & 0xff) | (in[i + 5] & 0xff) << 8;
                if (in.length - i < length + 8) {
                    break;
                }
                byte[] frame = Arrays.copyOfRange(in, i, i + length + 8);
                i += length + 8;
                byte[] sum = checksum(frame, 2, length + 4);
                if (sum[0] == frame[length + 6] && sum[1] == frame[length + 7]) {
                    frames.add(frame);
                    frame(frame[2] & 0xff, frame[3] & 0xff, Arrays.copyOfRange(frame, 6, length + 6), out);
                }
            } else if (b >= 0x20 && b < 0x7f || b == '\r' || b == '\n') {
                int j = i;
                while (j < in.length && ((in[j] & 0xff) >= 0x20 && (in[j] & 0xff) < 0x7f || in[j] == '\r')) {
                    j++;
                }
                if (j == in.length) {
                    break;
                }
                if (in[j] == '\n') {
                    String text = new String(in, i, j - i, StandardCharsets.US_ASCII).trim();
                    if (!text.isEmpty()) {
                        line(text, out);
                    }
                    j++;
                }
                i = j;
            } else {
                i++;
            }
        }
        pending.reset();
        pending.write(in, i, in.length - i);
        return out.toByteArray();
    }

    /** A text line the app wrote; a u-blox module takes no text commands. */
    protected void line(String text, ByteArrayOutputStream out) {
    }

    /** Answers one UBX frame. */
    protected void frame(int msgClass, int id, byte[] payload, ByteArrayOutputStream out) {
        int key = msgClass << 8 | id;
        if (silent.contains(key)) {
            return;
        }
        if (nak.contains(key)) {
            ack(out, false, msgClass, id);
            return;
        }
        boolean board = boardBits != 0;
        if (msgClass == 0x06 && id == 0x00 && payload.length <= 1 && (board || module)) {
            // the port query: the board writes its own bits into the module's reply
            ByteBuffer p = le(20);
            // The port id the poll asks for is ignored and the reply is always for portId, where a
            // module answers for the port the poll names.
            p.put(0, (byte) portId).put(1, (byte) (board ? boardBits : 0)).putInt(4, 0x8C0).putInt(8, baudRate);
            p.putShort(12, (short) 0x07).putShort(14, (short) 0x03);
            p.put(18, (byte) (board ? boardMode : 0)).put(19, (byte) (board ? boardStatus : 0));
            out.write(ubx(6, 0, p.array()), 0, 28);
            ack(out, true, 6, 0);
        } else if (board && msgClass == 0x06 && (id == 0xAD || id == 0xAC || id == 0xAF)) {
            if (id == 0xAD && payload.length == 0) {
                byte[] status = le(64).putInt(0, boardCapabilities).array();
                out.write(ubx(6, 0xAD, status), 0, 72);
            } else {
                ack(out, true, msgClass, id);
            }
        } else if (board && (boardBits & 0x08) != 0 && msgClass == 0x06 && id == 0xB1 && payload.length >= 5) {
            sd(payload, out);
        } else if (board && (msgClass == 0xAB || msgClass == 0xAE || msgClass == 0xB2 || msgClass == 0xB3)) {
            ack(out, true, msgClass, id);
        } else if (board && msgClass == 0x0A && id == 0xAB && payload.length == 0) {
            // the board's info: hardware type, three MAC parts, BLE flag, then its firmware version
            byte[] name = boardFirmware.getBytes(StandardCharsets.US_ASCII);
            byte[] info = le(32).put(0, (byte) 4).array();
            System.arraycopy(name, 0, info, 12, Math.min(20, name.length));
            out.write(ubx(0x0A, 0xAB, info), 0, 40);
        } else if (module && msgClass == 0x06) {
            configure(id, payload, out);
        } else if (module && msgClass == 0x0A && payload.length == 0) {
            monitor(id, out);
        }
    }

    /**
     * One firmware chunk (the first with its 8-byte head): taken and acknowledged when its sum is right, else refused;
     * the first is refused too when the image is of the version the board runs, which ends the update.
     */
    private void chunk(byte[] chunk, ByteArrayOutputStream out) {
        int n = chunk.length - 2;
        int a = 0;
        int b = 0;
        for (int k = 0; k < n; k++) {
            a = (a + chunk[k]) & 0xff;
            b = (b + a) & 0xff;
        }
        boolean first = image.size() == 0;
        boolean ok = (byte) a == chunk[n] && (byte) b == chunk[n + 1];
        byte[] data = first ? Arrays.copyOfRange(chunk, 8, n) : Arrays.copyOf(chunk, n);
        if (ok && first) {
            String head = new String(data, StandardCharsets.US_ASCII).split("\n", 2)[0].trim();
            ok = !head.substring(head.lastIndexOf(' ') + 1).equals(boardFirmware);
        }
        if (ok) {
            image.write(data, 0, data.length);
        } else if (first) {
            imageSize = 0;
        }
        ack(out, ok, 6, 0xAB);
        if (imageSize > 0 && image.size() >= imageSize) {
            installed = image.toByteArray();
            String head = new String(installed, 0, Math.min(300, installed.length), StandardCharsets.US_ASCII);
            head = head.split("\n", 2)[0].trim();
            boardFirmware = head.substring(head.lastIndexOf(' ') + 1);
            imageSize = 0;
        }
    }

    /**
     * A 06-B1 command to the SD card: kind, count, then 68-byte entries (id, 64-byte name); a resend (8) has one entry
     * and then the numbers of the blocks it wants.
     */
    private void sd(byte[] payload, ByteArrayOutputStream out) {
        ByteBuffer p = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);
        int kind = p.get(0);
        List<String> names = new ArrayList<>();
        for (int at = 5; at + 68 <= payload.length && (kind != 8 || names.isEmpty()); at += 68) {
            names.add(new String(payload, at + 4, 64, StandardCharsets.US_ASCII).replace("\0", "").trim());
        }
        List<String> done = new ArrayList<>();
        if (kind == 0) {
            // every file whose name holds the one asked for, in pages of 10
            String part = names.isEmpty() ? "" : names.get(0);
            synchronized (card) {
                card.keySet().stream().filter(name -> name.contains(part)).forEach(done::add);
            }
            for (int from = 0; ; from += 10) {
                List<String> page = done.subList(from, Math.min(from + 10, done.size()));
                sdReply(out, 0, page.size(), page);
                if (page.size() < 10) {
                    break;
                }
            }
        } else if (kind == 1 || kind == 8) {
            List<Integer> blocks = null;
            if (kind == 8) {
                blocks = new ArrayList<>();
                for (int at = 73; at + 4 <= payload.length; at += 4) {
                    blocks.add(p.getInt(at));
                }
            }
            for (String name : names) {
                send(out, kind, name, card.get(name), blocks);
            }
        } else if (kind == 2) {
            for (String name : names) {
                if (card.remove(name) != null) {
                    done.add(name);
                }
            }
            sdReply(out, 2, done.size(), done);
        } else if (kind == 4 && !names.isEmpty()) {
            // all files of the type named: its name back, with how many went
            String type = names.get(0);
            synchronized (card) {
                card.keySet().removeIf(name -> name.endsWith("." + type) && done.add(name));
            }
            sdReply(out, 4, done.size(), Collections.singletonList(type));
        }
    }

    /**
     * A file as the board sends it: a header (count 1: size, name), blocks 2.. of 987 bytes (all, or those asked),
     * an end (count 0).
     */
    private void send(ByteArrayOutputStream out, int kind, String name, byte[] bytes, List<Integer> blocks) {
        byte[] data = bytes == null ? new byte[0] : bytes;
        ByteBuffer head = le(73).put(0, (byte) kind).putInt(1, 1).putInt(5, data.length);
        byte[] text = name.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(text, 0, head.array(), 9, Math.min(64, text.length));
        write(out, head.array());
        for (int block = 2; (block - 2) * 987 < data.length; block++) {
            if (blocks == null ? !lost.remove(block) : blocks.contains(block)) {
                int from = (block - 2) * 987;
                int length = Math.min(987, data.length - from);
                ByteBuffer b = le(5 + length).put(0, (byte) kind).putInt(1, block);
                System.arraycopy(data, from, b.array(), 5, length);
                write(out, b.array());
            }
        }
        write(out, le(5).put(0, (byte) kind).array());
    }

    /** A 06-B1 reply of the kind and count with an entry (its file size, or 0) for each name. */
    private void sdReply(ByteArrayOutputStream out, int kind, int count, List<String> names) {
        ByteBuffer p = le(5 + 68 * names.size()).put(0, (byte) kind).putInt(1, count);
        for (int k = 0; k < names.size(); k++) {
            byte[] file = card.get(names.get(k));
            p.putInt(5 + 68 * k, file == null ? 0 : file.length);
            byte[] text = names.get(k).getBytes(StandardCharsets.US_ASCII);
            System.arraycopy(text, 0, p.array(), 9 + 68 * k, Math.min(64, text.length));
        }
        write(out, p.array());
    }

    private static void write(ByteArrayOutputStream out, byte[] payload) {
        byte[] frame = ubx(6, 0xB1, payload);
        out.write(frame, 0, frame.length);
    }

    /** CFG: a poll returns the last payload set, a set is stored and acknowledged. */
    private void configure(int id, byte[] payload, ByteArrayOutputStream out) {
        if (id == 0x8A) {
            if (!generation9 || !valset(payload)) {
                ack(out, false, 6, id);
                return;
            }
        } else if (id == 0x01 && payload.length == 2) {
            // CFG-MSG poll: the rates on the six ports, this port's as set
            Integer rate = rates.get((payload[0] & 0xff) << 8 | payload[1] & 0xff);
            // Only this port's rate is filled in and the other five stay 0, where a module reports
            // each port's own rate.
            byte[] reply = new byte[8];
            reply[0] = payload[0];
            reply[1] = payload[1];
            reply[2 + portId] = (byte) (rate == null ? 0 : rate);
            reply = ubx(6, 1, reply);
            out.write(reply, 0, reply.length);
        } else if (payload.length == 0) {
            byte[] last = stored.get(id);
            if (last == null) {
                // A poll of a CFG message never set here is refused, where a module answers it
                // with its current, default configuration.
                ack(out, false, 6, id);
                return;
            }
            byte[] reply = ubx(6, id, last);
            out.write(reply, 0, reply.length);
        } else {
            stored.put(id, payload);
            if (id == 0x01 && payload.length >= 3) {
                rates.put((payload[0] & 0xff) << 8 | payload[1] & 0xff, payload[payload.length == 8 ? 2 + portId : 2] & 0xff);
            }
            StandInReceiver r = receiver;
            if (id == 0x08 && payload.length >= 4 && r != null) {
                ByteBuffer rate = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);
                r.interval = Math.max(1, (rate.getShort(0) & 0xffff) * Math.max(1, rate.getShort(2) & 0xffff));
            }
        }
        ack(out, true, 6, id);
    }

    /** CFG-VALSET: version, layers, 2 reserved, then key/value pairs sized by the key's bits 28-30. */
    private boolean valset(byte[] payload) {
        ByteBuffer p = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);
        // Only version 0 is taken here, so a set with a transaction (version 1) is refused. The
        // layers byte is ignored, so a set for BBR or flash alone still changes the running
        // configuration, which it does not do on a module.
        if (payload.length < 4 || p.get(0) != 0) {
            return false;
        }
        Map<Integer, Long> set = new HashMap<>();
        int at = 4;
        while (at < payload.length) {
            if (payload.length - at < 4) {
                return false;
            }
            int key = p.getInt(at);
            int size = (key >>> 28) & 7;
            int bytes = size == 1 || size == 2 ? 1 : size == 3 ? 2 : size == 4 ? 4 : size == 5 ? 8 : -1;
            // Any key whose size bits are known is taken here, where a module refuses the whole
            // set for a key it does not know.
            if (bytes < 0 || payload.length - at - 4 < bytes) {
                return false;
            }
            long value = bytes == 1 ? p.get(at + 4) & 0xffL : bytes == 2 ? p.getShort(at + 4) & 0xffffL
                    : bytes == 4 ? p.getInt(at + 4) & 0xffffffffL : p.getLong(at + 4);
            set.put(key, value);
            at += 4 + bytes;
        }
        values.putAll(set);
        // the MSGOUT keys of this port: NAV-PVT, RXM-RAWX and RXM-SFRBX
        int[][] msgout = {{0x20910006, 0x0107}, {0x209102A4, 0x0215}, {0x20910231, 0x0213}};
        for (int[] out : msgout) {
            Long rate = set.get(out[0] + portId);
            if (rate != null) {
                rates.put(out[1], (int) (long) rate);
            }
        }
        return true;
    }

    /** MON-VER (0A-04) and, on an F9, MON-RF (0A-38) with one block per band. */
    private void monitor(int id, ByteArrayOutputStream out) {
        String[] v = version;
        byte[] reply = null;
        if (id == 0x04 && v != null) {
            byte[] p = new byte[40 + 30 * (v.length - 2)];
            for (int i = 0; i < v.length; i++) {
                byte[] text = v[i].getBytes(StandardCharsets.US_ASCII);
                System.arraycopy(text, 0, p, i == 0 ? 0 : i == 1 ? 30 : 40 + 30 * (i - 2), text.length);
            }
            reply = ubx(0x0A, 0x04, p);
        } else if (id == 0x38 && generation9) {
            ByteBuffer p = le(4 + 2 * 24).put(1, (byte) 2);
            for (int block = 0; block < 2; block++) {
                p.put(4 + block * 24, (byte) block).put(6 + block * 24, (byte) antennaStatus).put(7 + block * 24, (byte) 1);
            }
            reply = ubx(0x0A, 0x38, p.array());
        }
        if (reply != null) {
            out.write(reply, 0, reply.length);
        }
    }

    /**
     * The app's end of the link as the receiver writes to it: of each NMEA epoch of the stand-in (it starts with GGA)
     * the sentences the receiver is set to send pass, followed by the binary solution for the same epoch.
     */
    public OutputStream output(OutputStream toApp) {
        return new FilterOutputStream(toApp) {
            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                String text = new String(b, off, Math.min(len, 6), StandardCharsets.US_ASCII);
                if (!text.startsWith("$") || !text.endsWith("GGA")) {
                    out.write(b, off, len);
                    return;
                }
                for (String sentence : new String(b, off, len, StandardCharsets.US_ASCII).split("(?<=\n)")) {
                    if (sentence.length() > 6 && sends(sentence.substring(3, 6))) {
                        out.write(sentence.getBytes(StandardCharsets.US_ASCII));
                    }
                }
                byte[] solution = solution();
                out.write(solution, 0, solution.length);
                byte[] satellites = satellites();
                out.write(satellites, 0, satellites.length);
                byte[] motion = motion();
                out.write(motion, 0, motion.length);
                byte[] raw = raw();
                out.write(raw, 0, raw.length);
                byte[] corrections = corrections();
                out.write(corrections, 0, corrections.length);
            }
        };
    }

    /** True when the NMEA sentence type is on: u-blox sends GGA, GSA, GSV and RMC until CFG-MSG sets its rate to 0. */
    protected synchronized boolean sends(String type) {
        int at = "GGA GLL GSA GSV RMC VTG".indexOf(type);
        Integer rate = at < 0 ? null : rates.get(0xF000 | at / 4);
        // A rate above 1 still lets the message out every epoch, here and in the binary messages
        // below; a module sends it once per that many solutions.
        return rate == null || rate > 0;
    }

    /** NAV-PVT (01-07) of the receiver's epoch when its rate is on (CFG-MSG or its CFG-VALSET MSGOUT key). */
    protected synchronized byte[] solution() {
        StandInReceiver r = receiver;
        Integer rate = rates.get(0x0107);
        if (r == null || rate == null || rate == 0) {
            return new byte[0];
        }
        long utc = r.time / 10 * 10;
        java.util.Calendar c = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
        c.setTimeInMillis(utc);
        ByteBuffer p = le(92).putInt(0, (int) (gpsMillis(utc) % WEEK)).putShort(4, (short) c.get(java.util.Calendar.YEAR));
        p.put(6, (byte) (c.get(java.util.Calendar.MONTH) + 1)).put(7, (byte) c.get(java.util.Calendar.DAY_OF_MONTH));
        p.put(8, (byte) c.get(java.util.Calendar.HOUR_OF_DAY)).put(9, (byte) c.get(java.util.Calendar.MINUTE));
        p.put(10, (byte) c.get(java.util.Calendar.SECOND)).put(11, (byte) 0x07).putInt(16, (int) (utc % 1000) * 1000000);
        int q = r.quality;
        // fixType 3 and gnssFixOK are set whatever the quality, even 0, where a module without a
        // fix reports fixType 0.
        p.put(20, (byte) 3).put(21, (byte) (1 | (q == 2 ? 2 : 0) | (q == 4 ? 0x80 : q == 5 ? 0x40 : 0)));
        p.put(23, (byte) r.satellites).putInt(24, (int) Math.round(r.longitude * 1e7)).putInt(28, (int) Math.round(r.latitude * 1e7));
        // Height above the ellipsoid and height above mean sea level get the same value here; a
        // module's differ by the geoid separation.
        p.putInt(32, (int) Math.round(r.altitude * 1000)).putInt(36, (int) Math.round(r.altitude * 1000));
        p.putInt(40, 14).putInt(44, 20).putShort(76, (short) 160);
        return ubx(1, 7, p.array());
    }

    /**
     * The raw data of the receiver's epoch, each message when its rate is on: RXM-RAWX (02-15), the GPS L1 C/A
     * measurements of the satellites of NAV-SAT (pseudorange, carrier phase and Doppler from their range and its rate,
     * C/N0), and RXM-SFRBX (02-13), each satellite's subframe of the epoch's 6-second count (its TLM and HOW words).
     */
    protected synchronized byte[] raw() {
        StandInReceiver r = receiver;
        Integer rawx = rates.get(0x0215);
        Integer sfrbx = rates.get(0x0213);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (r == null) {
            return out.toByteArray();
        }
        int n = Math.max(0, Math.min(16, r.satellites));
        long gps = gpsMillis(r.time / 10 * 10);
        double wavelength = 299792458.0 / 1575.42e6;
        if (rawx != null && rawx > 0) {
            // receiver time of week (s), week, leap seconds, count, clock reset status, version
            ByteBuffer p = le(16 + 32 * n).putDouble(0, gps % WEEK / 1000.0).putShort(8, (short) (gps / WEEK));
            p.put(10, (byte) 18).put(11, (byte) n).put(12, (byte) 1).put(13, (byte) 1);
            for (int i = 1; i <= n; i++) {
                int at = 16 + 32 * (i - 1);
                // GPS, sv, L1C/A; lock time (ms), C/N0, tracking status: pseudorange and phase valid
                p.putDouble(at, range(i)).putDouble(at + 8, range(i) / wavelength).putFloat(at + 16, (float) (-rangeRate(i) / wavelength));
                p.put(at + 21, (byte) i).putShort(at + 24, (short) 64500).put(at + 26, (byte) (cno + i % 4)).put(at + 30, (byte) 3);
            }
            out.writeBytes(ubx(2, 0x15, p.array()));
        }
        if (sfrbx != null && sfrbx > 0) {
            long count = gps % WEEK / 6000;
            for (int i = 1; i <= n; i++) {
                // GPS, sv, reserved, frequency, 10 words, channel, version; the TLM preamble, the HOW's count and subframe
                ByteBuffer p = le(8 + 40).put(1, (byte) i).put(4, (byte) 10).put(5, (byte) i).put(6, (byte) 2);
                // Parity bits and words 3 to 10 stay zero, and the same subframe repeats every
                // epoch of its 6 seconds; a module passes each broadcast subframe once, with its
                // data and parity.
                p.putInt(8, 0x8B << 22).putInt(12, (int) ((count + 1) & 0x1FFFF) << 13 | (int) (count % 5 + 1) << 8);
                out.writeBytes(ubx(2, 0x13, p.array()));
            }
        }
        return out.toByteArray();
    }

    /** The board's motion sensor: roll, pitch and heading in degrees (null: the board has none). */
    public volatile double[] attitude;

    /** NAV-ATT (01-05) of the receiver's epoch when the board has a motion sensor: its attitude in 1e-5 degrees. */
    protected synchronized byte[] motion() {
        double[] a = attitude;
        StandInReceiver r = receiver;
        if (a == null || r == null) {
            return new byte[0];
        }
        ByteBuffer p = le(32).putInt(0, (int) (gpsMillis(r.time / 10 * 10) % WEEK));
        for (int i = 0; i < 3; i++) {
            p.putInt(8 + 4 * i, (int) Math.round(a[i] * 1e5));
        }
        return ubx(1, 5, p.array());
    }

    /** The C/N0 (dBHz) that NAV-SAT gives the satellites: this plus the satellite's number modulo 4. */
    public volatile int cno = 40;

    /**
     * NAV-SAT (01-35) of the receiver's epoch when its rate is on: in each GNSS the module tracks, the stand-in's
     * satellites 1..N (at most 16) at the elevation and azimuth of its GSV, each used in the fix. The GNSS are those
     * that CFG-GNSS enabled, or before it those that the MON-VER extension lines name.
     */
    protected synchronized byte[] satellites() {
        StandInReceiver r = receiver;
        Integer rate = rates.get(0x0135);
        if (r == null || rate == null || rate == 0) {
            return new byte[0];
        }
        List<Integer> systems = new ArrayList<>();
        byte[] gnss = stored.get(0x3E);
        if (gnss != null) {
            // CFG-GNSS: 4 bytes, then blocks of gnssId, 3 bytes, flags (bit 0 enabled)
            for (int at = 4; at + 8 <= gnss.length; at += 8) {
                if ((gnss[at + 4] & 1) != 0) {
                    systems.add(gnss[at] & 0xff);
                }
            }
        } else if (version != null) {
            String names = String.join(";", version);
            String[] ids = {"GPS", "SBAS", "GAL", "BDS", "IMES", "QZSS", "GLO"};
            for (int id = 0; id < ids.length; id++) {
                if (names.contains(ids[id])) {
                    systems.add(id);
                }
            }
        }
        int n = Math.max(0, Math.min(16, r.satellites));
        ByteBuffer p = le(8 + 12 * n * systems.size()).putInt(0, (int) (gpsMillis(r.time / 10 * 10) % WEEK));
        p.put(4, (byte) 1).put(5, (byte) (n * systems.size()));
        int at = 8;
        for (int system : systems) {
            for (int i = 1; i <= n; i++, at += 12) {
                // svId (SBAS from 120), C/N0, elevation, azimuth; flags: quality 7, used, healthy
                p.put(at, (byte) system).put(at + 1, (byte) (system == 1 ? 119 + i : i)).put(at + 2, (byte) (cno + i % 4));
                p.put(at + 3, (byte) (10 + (i * 7) % 80)).putShort(at + 4, (short) ((i * 40) % 360)).putInt(at + 8, 0x1F);
            }
        }
        return ubx(1, 0x35, p.array());
    }

    /**
     * The RTCM 3 frames of the receiver's epoch when it is a base: on an F9 whose CFG-TMODE-MODE (20030001) is
     * survey-in (1) or fixed (2), 1005, 1074 and 1077 in that order, each whose CFG-MSGOUT rate on this port is on.
     */
    protected synchronized byte[] corrections() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Long mode = values.get(0x20030001);
        if (!generation9 || mode == null || mode != 1 && mode != 2) {
            return out.toByteArray();
        }
        // MSGOUT keys of the I2C port; the port id is added (1 UART1, 2 UART2, 3 USB, 4 SPI)
        int[][] keys = {{1005, 0x209102BD}, {1074, 0x2091035E}, {1077, 0x209102CC}};
        for (int[] key : keys) {
            Long rate = values.get(key[1] + portId);
            if (rate != null && rate > 0) {
                byte[] frame = rtcm(key[0]);
                out.write(frame, 0, frame.length);
            }
        }
        return out.toByteArray();
    }

    /**
     * The RTCM 3 frame of message 1005 (the stand-in's position, station 0) or of a GPS MSM 1074-1077 (MSM4 to MSM7)
     * of the receiver's epoch: satellites 1..N (at most 32) on L1C, at the elevation and SNR of the stand-in's GSV.
     */
    public byte[] rtcm(int number) {
        StandInReceiver r = receiver;
        if (r == null) {
            return new byte[0];
        }
        byte[] m;
        if (number == 1005) {
            double[] xyz = ecef(r.latitude, r.longitude, r.altitude);
            m = new byte[19];
            // station 0, ITRF year 0; GPS only, physical station; X; oscillator, reserved; Y; quarter cycle; Z (0.1 mm)
            int at = put(m, put(m, put(m, 0, 12, 1005), 18, 0), 4, 8);
            at = put(m, put(m, put(m, at, 38, Math.round(xyz[0] * 1e4)), 2, 0), 38, Math.round(xyz[1] * 1e4));
            put(m, put(m, at, 2, 0), 38, Math.round(xyz[2] * 1e4));
            return rtcmFrame(m);
        }
        int n = Math.max(0, Math.min(32, r.satellites));
        int type = number - 1070;
        boolean fine = type >= 6;
        boolean rates = type == 5 || type == 7;
        double[] ms = new double[n];
        double[] speed = new double[n];
        long[] rough = new long[n];
        for (int i = 0; i < n; i++) {
            ms[i] = range(i + 1) / 299792.458;
            speed[i] = rangeRate(i + 1);
            rough[i] = Math.round(ms[i] * 1024);
        }
        m = new byte[(169 + n + n * (18 + (rates ? 18 : 0)) + n * ((fine ? 65 : 48) + (rates ? 15 : 0)) + 7) / 8];
        // station 0, GPS ms of week; single message, IODS, reserved, no clock steering, smoothing; the masks: L1C
        int at = put(m, put(m, put(m, 0, 12, number), 12, 0), 30, gpsMillis(r.time / 10 * 10) % WEEK);
        at = put(m, put(m, put(m, put(m, at, 19, 0), 64, n == 0 ? 0 : -1L << (64 - n)), 32, 1L << 30), n, (1L << n) - 1);
        at = fields(m, at, 8, n, i -> rough[i] >> 10);
        at = rates ? fields(m, at, 4, n, i -> 0) : at;
        at = fields(m, at, 10, n, i -> rough[i] & 1023);
        at = rates ? fields(m, at, 14, n, i -> Math.round(speed[i])) : at;
        // the one cell of each satellite: fine pseudorange and phase range, lock time, half cycle, C/N0
        at = fields(m, at, fine ? 20 : 15, n, i -> Math.round((ms[i] - rough[i] / 1024.0) * (1 << (fine ? 29 : 24))));
        at = fields(m, at, fine ? 24 : 22, n, i -> Math.round((ms[i] - rough[i] / 1024.0) * (1L << (fine ? 31 : 29))));
        at = fields(m, fields(m, at, fine ? 10 : 4, n, i -> fine ? 704 : 15), 1, n, i -> 0);
        at = fields(m, at, fine ? 10 : 6, n, i -> (30 + (i + 1) % 20) * (fine ? 16 : 1));
        if (rates) {
            fields(m, at, 15, n, i -> Math.round((speed[i] - Math.round(speed[i])) * 1e4));
        }
        return rtcmFrame(m);
    }

    /** The range in metres to GPS satellite sv: on its orbit (26560 km) at the elevation of the stand-in's GSV. */
    static double range(int sv) {
        double e = Math.toRadians(10 + (sv * 7) % 80);
        return Math.sqrt(26560e3 * 26560e3 - Math.pow(6371e3 * Math.cos(e), 2)) - 6371e3 * Math.sin(e);
    }

    /** The rate in m/s of that range: falling as the satellite rises in the east, growing in the west. */
    static double rangeRate(int sv) {
        return (sv * 40 % 360 < 180 ? -800 : 800) * Math.cos(Math.toRadians(10 + (sv * 7) % 80));
    }

    /** WGS84 ECEF X, Y, Z in metres of a latitude and longitude in degrees and an ellipsoidal height in metres. */
    static double[] ecef(double latitude, double longitude, double height) {
        double p = Math.toRadians(latitude);
        double l = Math.toRadians(longitude);
        double e2 = 6.69437999014e-3;
        double n = 6378137.0 / Math.sqrt(1 - e2 * Math.sin(p) * Math.sin(p));
        return new double[] {(n + height) * Math.cos(p) * Math.cos(l), (n + height) * Math.cos(p) * Math.sin(l),
                (n * (1 - e2) + height) * Math.sin(p)};
    }

    /** Writes the low bits of a value most significant first from bit at; returns the bit after them. */
    static int put(byte[] data, int at, int bits, long value) {
        for (int i = bits - 1; i >= 0; i--, at++) {
            if ((value >>> i & 1) != 0) {
                data[at / 8] |= (byte) (0x80 >> at % 8);
            }
        }
        return at;
    }

    /** Writes one field of each of count satellites or cells. */
    private static int fields(byte[] data, int at, int bits, int count, java.util.function.IntToLongFunction value) {
        for (int i = 0; i < count; i++) {
            at = put(data, at, bits, value.applyAsLong(i));
        }
        return at;
    }

    /** D3, 6 zero bits and the 10-bit length, the message, and the CRC-24Q (0x1864CFB) over header and message. */
    static byte[] rtcmFrame(byte[] message) {
        int length = message.length;
        byte[] frame = new byte[length + 6];
        frame[0] = (byte) 0xD3;
        frame[1] = (byte) (length >> 8 & 3);
        frame[2] = (byte) length;
        System.arraycopy(message, 0, frame, 3, length);
        int crc = 0;
        for (int i = 0; i < length + 3; i++) {
            crc ^= (frame[i] & 0xff) << 16;
            for (int bit = 0; bit < 8; bit++) {
                crc <<= 1;
                if ((crc & 0x1000000) != 0) {
                    crc ^= 0x1864CFB;
                }
            }
        }
        frame[length + 3] = (byte) (crc >> 16);
        frame[length + 4] = (byte) (crc >> 8);
        frame[length + 5] = (byte) crc;
        return frame;
    }

    static final long WEEK = 7 * 86400000L;

    /** Milliseconds of GPS time (from 1980-01-06, 18 leap seconds ahead of UTC). */
    static long gpsMillis(long utc) {
        return utc - 315964800000L + 18000L;
    }

    private static void ack(ByteArrayOutputStream out, boolean ok, int msgClass, int id) {
        out.write(ubx(5, ok ? 1 : 0, new byte[] {(byte) msgClass, (byte) id}), 0, 10);
    }

    static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    /** B5 62, class, id, length, payload and the Fletcher checksum over class..payload. */
    public static byte[] ubx(int msgClass, int id, byte[] payload) {
        byte[] frame = new byte[payload.length + 8];
        frame[0] = (byte) 0xB5;
        frame[1] = 0x62;
        frame[2] = (byte) msgClass;
        frame[3] = (byte) id;
        frame[4] = (byte) payload.length;
        frame[5] = (byte) (payload.length >> 8);
        System.arraycopy(payload, 0, frame, 6, payload.length);
        byte[] sum = checksum(frame, 2, payload.length + 4);
        frame[payload.length + 6] = sum[0];
        frame[payload.length + 7] = sum[1];
        return frame;
    }

    private static byte[] checksum(byte[] data, int from, int count) {
        int a = 0;
        int b = 0;
        for (int i = from; i < from + count; i++) {
            a = (a + (data[i] & 0xff)) & 0xff;
            b = (b + a) & 0xff;
        }
        return new byte[] {(byte) a, (byte) b};
    }
}
