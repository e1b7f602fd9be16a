package app.session;

import app.ble.firmware.BleTransport;
import app.bt.ReceiverSettings;
import app.gnss.BinaryMessage;
import app.gnss.ConfigMessage;
import app.gnss.SerialPortConfig;
import app.gnss.TimeMessage;
import app.gnss.UbxStatusMessage;

import java.nio.ByteBuffer;

/**
 * The u-blox controllers' link to the receiver's companion board, which sits between the GNSS
 * module and the phone and speaks its own UBX messages: time/status 06-AD ({@link TimeMessage}),
 * board state AB-01 ({@link UbxStatusMessage} type 0), navigation mode AE-10
 * ({@link ConfigMessage}) and requests 06-AC. The port configuration (CFG-PRT) tells whether
 * the board is there at all.
 */
public final class ReceiverTransport {
    public ReceiverSettings settings;
    public BleTransport transport;
    /** The board's last time/status message; its sequenceId carries the board's capability bits. */
    public TimeMessage timeMessage;
    public boolean boardConnected;
    /** Board state bits sent in AB-01: 1 configuration running, 2 held by this session. */
    private byte boardState;

    /**
     * Polls the board's time/status message. With wait the reply is awaited (1 s) and returned,
     * or null; otherwise the reply comes with the receiver's output and null is returned.
     */
    public TimeMessage requestTime(boolean wait) {
        TimeMessage message = new TimeMessage();
        message.encode(transport.buffer, true);
        transport.send(false);
        if (wait && transport.waitResponse(message, 1000)) {
            return message;
        }
        return null;
    }

    /** Polls the configuration of the port the phone is on; null when the receiver does not answer in 1 s. */
    public SerialPortConfig queryPortConfig() {
        SerialPortConfig config = new SerialPortConfig();
        config.encode(transport.buffer, true);
        transport.send(false);
        return transport.waitResponse(config, 1000) ? config : null;
    }

    /** Tells the board that a configuration run starts (true) or ended (false). */
    public void setPaused(boolean paused) {
        // Only bit 1 changes; bit 2, the session hold, is kept from the last state sent.
        sendBoardState(paused ? boardState | 1 : boardState & ~1);
    }

    /** Holds the board for this session (true) or releases it (false). */
    public void setLock(boolean locked) {
        // Only bit 2 changes; bit 1, the configuration flag, is kept.
        sendBoardState(locked ? boardState | 2 : boardState & ~2);
    }

    private void sendBoardState(int state) {
        // Stored before sending, so the next setPaused or setLock builds on these bits.
        boardState = (byte) state;
        UbxStatusMessage message = new UbxStatusMessage(0);
        message.flags = boardState;
        message.encode(transport.buffer, false);
        transport.send(true);
    }

    /** A request to the board (06-AC) carrying the given request bits. */
    public BinaryMessage createMessage(int request) {
        return new Request(request);
    }

    /**
     * Sets the board's navigation mode (AE-10) to the given mode bits; with confirm the board's
     * acknowledgement is awaited (2 s) and its result returned (1 ACK, 0 NAK, 2 none), else 4.
     */
    public int applyRate(int navMode, boolean confirm) {
        ConfigMessage message = new ConfigMessage();
        // The cast keeps only the low 8 mode bits.
        message.navMode = (byte) navMode;
        message.encode(transport.buffer, false);
        transport.send(true);
        // 4 lies outside the 0 to 2 results and marks that no acknowledgement was awaited.
        return confirm ? transport.waitAck(2000) : 4;
    }

    /**
     * Sends the board's time/status message with the phone's clock. The two flags are the low
     * bits of its sequence id (an odd id carries the time), mode its mode byte.
     */
    public void setMode(boolean withTime, boolean second, byte mode) {
        TimeMessage message = new TimeMessage();
        // Example: withTime true and second false give id 1, an odd id, so the message carries the
        // time.
        message.sequenceId = (withTime ? 1 : 0) | (second ? 2 : 0);
        message.mode = mode;
        // Read at send time, so the board gets the phone's clock as the message leaves.
        message.timestampMs = System.currentTimeMillis();
        message.encode(transport.buffer, false);
        transport.send(true);
    }

    /** Request 06-AC: a 4-byte little-endian set of request bits. */
    static final class Request extends BinaryMessage {
        final int request;

        Request(int request) {
            this.request = request;
            // As a signed byte -84 is 0xAC, the request id 06-AC.
            this.messageId = (byte) -84;
            this.payloadLength = 4;
        }

        @Override
        public BinaryMessage read(ByteBuffer byteBuffer) {
            // A request is never decoded from incoming bytes.
            return null;
        }

        @Override
        public void write(ByteBuffer byteBuffer) {
            // putInt follows the buffer's byte order, so the payload is little-endian only if the
            // buffer is set that way.
            byteBuffer.putInt(request);
        }
    }
}
