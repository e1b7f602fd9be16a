package app.ble.firmware;

import app.gnss.BinaryMessage;
import app.gnss.FrameHeader;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Link to the receiver: the subclasses open it (RFCOMM or GATT) and set reader and writer. This
 * class splits the incoming bytes into frames (NMEA line, UBX, RTCM3, Septentrio SBF), sends what
 * the controllers encode into buffer, and waits for UBX acknowledgements and replies.
 * <p>
 * A frame is read into rawBuffer from its first byte, and payload wraps that array. header gets
 * the kind (1 NMEA, 2 UBX, 3 RTCM3, 4 SBF) and dataLength: the whole line for NMEA, the whole
 * frame for RTCM3, and the bytes after the 6-byte UBX or 8-byte SBF header (UBX payload and
 * checksum, SBF body). For UBX lengthLow/lengthHigh are class and id, for SBF the two block-id
 * bytes; sequence is the RTCM3 message number.
 */
public abstract class BleTransport {
    /** Largest frame: a UBX payload of 65535 bytes with its 8 framing bytes. */
    public static final int MAX_FRAME = 65544;
    /** Longest NMEA line accepted. */
    public static final int MAX_LINE = 1024;

    public String name;
    public String address;
    /** Set by close() and cancel(): a blocked connect or read gives up, and the session does not reconnect. */
    public boolean aborted;
    /** True while a firmware or file upload runs. */
    public boolean updating;
    /** While set, send(true) collects frames in batchBuffer until flushBatch(). */
    public boolean batching;
    public byte[] batchBuffer;
    public int batchLength;
    public InputStream reader;
    public OutputStream writer;
    public long rxCount;
    public long txCount;
    /** Read timeout in ms for the current session; the session lowers it to timeout after a while. */
    public int readTimeout;
    /** Default read timeout in ms (longer while the screen is off and the receiver slows down). */
    public int timeout;
    public int maxTimeout;
    public long lastActivity;
    /** Transmit buffer: the controllers encode a frame here, then send it. */
    public final ByteBuffer buffer;
    public final byte[] rawBuffer;
    public final FrameHeader header;
    public final ByteBuffer payload;

    // bytes read from the stream and not yet split into frames
    private final byte[] chunk = new byte[4096];
    private int chunkPos;
    private int chunkEnd;
    private InputStream chunkSource;

    public BleTransport(String address) {
        this.name = "";
        this.address = address;
        // Little-endian because UBX and SBF fields are little-endian; payload uses the same order.
        this.buffer = ByteBuffer.allocate(MAX_FRAME).order(ByteOrder.LITTLE_ENDIAN);
        this.rawBuffer = new byte[MAX_FRAME];
        this.payload = ByteBuffer.wrap(this.rawBuffer).order(ByteOrder.LITTLE_ENDIAN);
        this.header = new FrameHeader();
        this.timeout = 4000;
        this.readTimeout = 4000;
        this.maxTimeout = 4000;
    }

    /** Returns 1000 when connected, 1001 on failure, 1002 with no matching device, 1003 on a socket error. */
    public abstract int connect(int channel, boolean secure);

    public abstract void close();

    public abstract void cancel();

    public abstract String getAddress();

    public abstract boolean isConnected();

    /** True for a receiver module still under its factory name. */
    public boolean isBonded() {
        return false;
    }

    public boolean needsSetup() {
        return isBonded();
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static void pause(long ms) {
        sleep(ms);
    }

    /**
     * Next byte of the stream, -1 when the link is closed, -2 when nothing came before the deadline.
     */
    private int nextByte(long deadline) {
        InputStream in = this.reader;
        if (in != this.chunkSource) {
            // a new connection: nothing left over from the old stream
            this.chunkSource = in;
            this.chunkPos = this.chunkEnd = 0;
        }
        if (this.chunkPos < this.chunkEnd) {
            return this.chunk[this.chunkPos++] & 0xff;
        }
        try {
            while (true) {
                if (this.aborted || in == null) {
                    return -1;
                }
                // available() is polled instead of a blocking read so aborted and the deadline are
                // checked every 5 ms.
                int available = in.available();
                if (available > 0) {
                    // At most 4096 bytes are taken at a time; the rest stays in the stream for
                    // later calls.
                    int n = in.read(this.chunk, 0, Math.min(available, this.chunk.length));
                    if (n < 0) {
                        return -1;
                    }
                    if (n > 0) {
                        this.rxCount += n;
                        this.chunkPos = 0;
                        this.chunkEnd = n;
                        return this.chunk[this.chunkPos++] & 0xff;
                    }
                }
                if (System.currentTimeMillis() >= deadline) {
                    return -2;
                }
                Thread.sleep(5);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return -1;
        } catch (Exception e) {
            return -1;
        }
    }

    /** Reads count bytes into raw at offset; false when the link closed or the time ran out. */
    private boolean readFully(byte[] raw, int offset, int count, long deadline) {
        for (int i = 0; i < count; i++) {
            int b = nextByte(deadline);
            if (b < 0) {
                return false;
            }
            raw[offset + i] = (byte) b;
        }
        return true;
    }

    /**
     * Reads the next whole frame into raw and fills frameHeader; payload (when raw is rawBuffer)
     * holds it from index 0. Returns the frame size, 0 when no frame came within the read
     * timeout, -1 when the link is closed. Bytes that start no frame are skipped.
     */
    public int read(byte[] raw, FrameHeader frameHeader) {
        // The longer of the two timeouts applies, e.g. readTimeout 4000 and timeout 10000 give a
        // 10 s deadline.
        long deadline = System.currentTimeMillis() + Math.max(this.readTimeout, this.timeout);
        while (true) {
            int b = nextByte(deadline);
            if (b < 0) {
                return b == -1 ? -1 : 0;
            }
            int size;
            if (b == '$') {
                size = readDollar(raw, frameHeader, deadline);
            } else if (b == 0xB5) {
                size = readUbx(raw, frameHeader, deadline);
            } else if (b == 0xD3) {
                size = readRtcm(raw, frameHeader, deadline);
            } else {
                // Any other byte cannot start a frame and is dropped.
                continue;
            }
            // -1 means the link closed, -2 the deadline passed; 0 from a parser means look for a
            // frame start in the bytes that follow.
            if (size == -1 || size == -2) {
                return size == -1 ? -1 : 0;
            }
            if (size > 0) {
                // The frame lies in raw from index 0, so payload is rewound to read it from the
                // start.
                this.payload.clear();
                return size;
            }
        }
    }

    // '$' starts an NMEA line or, followed by '@', an SBF block. Returns the size, 0 to resync.
    private int readDollar(byte[] raw, FrameHeader frameHeader, long deadline) {
        raw[0] = '$';
        int b = nextByte(deadline);
        if (b < 0) {
            return b;
        }
        raw[1] = (byte) b;
        if (b == '@') {
            if (!readFully(raw, 2, 6, deadline)) {
                return -1;
            }
            int length = (raw[6] & 0xff) | (raw[7] & 0xff) << 8;
            // SBF lengths count the 8-byte header and are multiples of 4; anything else is taken
            // as noise, and a length over raw.length could not fit.
            if (length < 8 || (length & 3) != 0 || length > raw.length) {
                return 0;
            }
            if (!readFully(raw, 8, length - 8, deadline)) {
                return -1;
            }
            int crc = 0;
            // CRC-16 with polynomial 0x1021 and start value 0 over block id, length and body from
            // byte 4, checked against bytes 2 and 3.
            for (int i = 4; i < length; i++) {
                crc ^= (raw[i] & 0xff) << 8;
                for (int bit = 0; bit < 8; bit++) {
                    crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
                }
            }
            if ((crc & 0xffff) != ((raw[2] & 0xff) | (raw[3] & 0xff) << 8)) {
                return 0;
            }
            frameHeader.type = 4;
            frameHeader.lengthLow = raw[4];
            frameHeader.lengthHigh = raw[5];
            frameHeader.sequence = 0;
            frameHeader.dataLength = (short) (length - 8);
            return length;
        }
        // The line so far is '$' and one character; the closing '\n' is stored and counted in the
        // size.
        int length = 2;
        while (b != '\n') {
            // A control character other than CR means this '$' did not start a line.
            if (b < 0x20 && b != '\r') {
                return 0;
            }
            // Lines longer than MAX_LINE bytes are dropped rather than cut.
            if (length >= MAX_LINE || length >= raw.length) {
                return 0;
            }
            b = nextByte(deadline);
            if (b < 0) {
                return b;
            }
            raw[length++] = (byte) b;
        }
        frameHeader.type = 1;
        frameHeader.lengthLow = 0;
        frameHeader.lengthHigh = 0;
        frameHeader.sequence = 0;
        frameHeader.dataLength = (short) length;
        return length;
    }

    // B5 62 class id length(LE) payload ck_a ck_b
    private int readUbx(byte[] raw, FrameHeader frameHeader, long deadline) {
        int b = nextByte(deadline);
        if (b < 0) {
            return b;
        }
        // A B5 not followed by 62 is dropped together with that byte, which is not examined again.
        if (b != 0x62) {
            return 0;
        }
        raw[0] = (byte) 0xB5;
        raw[1] = 0x62;
        if (!readFully(raw, 2, 4, deadline)) {
            return -1;
        }
        int length = (raw[4] & 0xff) | (raw[5] & 0xff) << 8;
        // The largest length field, 65535, still fits MAX_FRAME.
        if (length + 8 > raw.length) {
            return 0;
        }
        if (!readFully(raw, 6, length + 2, deadline)) {
            return -1;
        }
        int a = 0;
        int c = 0;
        // Fletcher checksum over class, id, length and payload, bytes 2 to length + 5; with length
        // 0 only bytes 2 to 5 count.
        for (int i = 2; i < length + 6; i++) {
            a = (a + (raw[i] & 0xff)) & 0xff;
            c = (c + a) & 0xff;
        }
        if (a != (raw[length + 6] & 0xff) || c != (raw[length + 7] & 0xff)) {
            return 0;
        }
        frameHeader.type = 2;
        frameHeader.lengthLow = raw[2];
        frameHeader.lengthHigh = raw[3];
        frameHeader.sequence = 0;
        // dataLength counts payload and the two checksum bytes: a 4-byte payload gives 6 and a
        // 12-byte frame.
        frameHeader.dataLength = (short) (length + 2);
        return length + 8;
    }

    // D3, 6 zero bits and a 10-bit length, message, CRC-24Q
    private int readRtcm(byte[] raw, FrameHeader frameHeader, long deadline) {
        raw[0] = (byte) 0xD3;
        if (!readFully(raw, 1, 2, deadline)) {
            return -1;
        }
        // The six bits after D3 must be zero, which rejects most stray D3 bytes.
        if ((raw[1] & 0xfc) != 0) {
            return 0;
        }
        // 10-bit length, at most 1023, so the frame of length + 6 bytes always fits rawBuffer.
        int length = (raw[1] & 0x03) << 8 | raw[2] & 0xff;
        if (!readFully(raw, 3, length + 3, deadline)) {
            return -1;
        }
        int crc = 0;
        // CRC-24Q over preamble, length and message (length + 3 bytes), compared with the 3
        // big-endian bytes after them.
        for (int i = 0; i < length + 3; i++) {
            crc ^= (raw[i] & 0xff) << 16;
            for (int bit = 0; bit < 8; bit++) {
                crc <<= 1;
                if ((crc & 0x1000000) != 0) {
                    crc ^= 0x1864CFB;
                }
            }
        }
        int given = (raw[length + 3] & 0xff) << 16 | (raw[length + 4] & 0xff) << 8 | raw[length + 5] & 0xff;
        if ((crc & 0xffffff) != given) {
            return 0;
        }
        frameHeader.type = 3;
        frameHeader.lengthLow = 0;
        frameHeader.lengthHigh = 0;
        // The message number is the first 12 bits of the message: bytes 43 50 give 0x435, 1077;
        // shorter messages get 0.
        frameHeader.sequence = (short) (length >= 2 ? ((raw[3] & 0xff) << 4 | (raw[4] & 0xff) >> 4) : 0);
        frameHeader.dataLength = (short) (length + 6);
        return length + 6;
    }

    /** Writes bytes now, or adds them to the batch when batchable and batching. */
    private boolean write(byte[] bytes, int length, boolean batchable) {
        if (batchable && this.batching && this.batchBuffer != null) {
            // A frame that does not fit the rest of the batch sends the batch first.
            if (this.batchLength + length > this.batchBuffer.length) {
                if (!flushBatch()) {
                    return false;
                }
                // flushBatch turns batching off; it is turned back on so this frame starts a new
                // batch.
                this.batching = true;
            }
            // A frame longer than the whole batch buffer bypasses the batch and is written at
            // once.
            if (length <= this.batchBuffer.length) {
                System.arraycopy(bytes, 0, this.batchBuffer, this.batchLength, length);
                this.batchLength += length;
                return true;
            }
        }
        OutputStream out = this.writer;
        if (out == null || this.aborted) {
            return false;
        }
        try {
            out.write(bytes, 0, length);
            // Flushed on every write so each frame or batch leaves without waiting.
            out.flush();
            this.txCount += length;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Sends the batched frames in one write and ends the batch. */
    public boolean flushBatch() {
        boolean ok = true;
        // Batching ends and the batched bytes are dropped even when the write fails.
        this.batching = false;
        if (this.batchBuffer != null && this.batchLength > 0) {
            ok = write(this.batchBuffer, this.batchLength, false);
        }
        this.batchLength = 0;
        return ok;
    }

    /**
     * Sends the UBX frame encoded in buffer; its length comes from the frame's length field.
     * batchable lets it join a running batch.
     */
    public boolean send(boolean batchable) {
        byte[] bytes = this.buffer.array();
        // buffer must hold a whole frame from index 0, its position is ignored; a length field of
        // 4 sends 12 bytes.
        int length = ((bytes[4] & 0xff) | (bytes[5] & 0xff) << 8) + 8;
        return write(bytes, length, batchable);
    }

    public boolean setSending(boolean batchable) {
        return send(batchable);
    }

    public boolean transmit(boolean batchable) {
        return send(batchable);
    }

    /** Sends the first length bytes of buffer as they are (text commands). */
    public boolean writeRaw(int length, boolean batchable) {
        return write(this.buffer.array(), length, batchable);
    }

    public boolean writeBytes(int length, boolean batchable) {
        return writeRaw(length, batchable);
    }

    /**
     * Upload traffic: mode 1 starts an upload (pending input is dropped), mode 2 sends length
     * bytes of data.
     */
    public boolean send(byte[] data, int length, int mode) {
        if (mode == 1) {
            this.updating = true;
            // Leftover bytes here and in the stream are discarded so later reads see only what
            // arrives after this call; a null reader is caught.
            this.chunkPos = this.chunkEnd = 0;
            try {
                this.reader.skip(this.reader.available());
            } catch (Exception e) {
            }
            return true;
        }
        // Any other mode writes unbatched; null data sends nothing and returns false.
        return data != null && write(data, length, false);
    }

    public boolean transfer(byte[] data, int length, int mode) {
        return send(data, length, mode);
    }

    /** Waits for a UBX ACK: 1 ACK-ACK, 0 ACK-NAK, 2 nothing within waitMs or link closed. */
    public int waitAck(int waitMs) {
        int saved = this.readTimeout;
        int savedDefault = this.timeout;
        long deadline = System.currentTimeMillis() + waitMs;
        try {
            while (true) {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    return 2;
                }
                // read uses the longer of the two timeouts, so both are set to the time left;
                // finally restores the session values.
                this.readTimeout = this.timeout = (int) left;
                if (read(this.rawBuffer, this.header) <= 0) {
                    return 2;
                }
                // Class 0x05 is ACK, id 1 ACK-ACK and id 0 ACK-NAK; all other frames are skipped,
                // and an ACK is taken whichever message it names.
                if (this.header.type == 2 && this.header.lengthLow == 5) {
                    if (this.header.lengthHigh == 1) {
                        return 1;
                    }
                    if (this.header.lengthHigh == 0) {
                        return 0;
                    }
                }
            }
        } finally {
            this.readTimeout = saved;
            this.timeout = savedDefault;
        }
    }

    public int receive(int waitMs) {
        return waitAck(waitMs);
    }

    /**
     * Waits for the UBX reply with the class and id of message and reads it into message.
     * Returns false when none came within waitMs.
     */
    public boolean waitResponse(BinaryMessage message, int waitMs) {
        int saved = this.readTimeout;
        int savedDefault = this.timeout;
        long deadline = System.currentTimeMillis() + waitMs;
        try {
            while (true) {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    return false;
                }
                this.readTimeout = this.timeout = (int) left;
                if (read(this.rawBuffer, this.header) <= 0) {
                    return false;
                }
                // protocolVersion and messageId are matched as the UBX class and id.
                if (this.header.type == 2 && this.header.lengthLow == message.protocolVersion
                        && this.header.lengthHigh == message.messageId) {
                    // message.read sees the frame from index 0, the sync bytes.
                    this.payload.clear();
                    message.read(this.payload);
                    return true;
                }
            }
        } finally {
            this.readTimeout = saved;
            this.timeout = savedDefault;
        }
    }

    public boolean receive(BinaryMessage message, int waitMs) {
        return waitResponse(message, waitMs);
    }
}
