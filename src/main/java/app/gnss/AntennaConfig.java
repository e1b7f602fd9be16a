package app.gnss;

import java.nio.ByteBuffer;

/**
 * UBX CFG-ANT (06-13), the antenna supervisor setting of a u-blox M8 receiver. The controller
 * sends mask 0x1b: supply control, short detection, power-down on short and recovery. The flags
 * word is mask with flags as its high byte; the pins word is port with version as its high byte,
 * whose bit 15 (reconfigure pins) stays clear for versions below 128, so the pins are left as
 * the receiver has them.
 */
public final class AntennaConfig extends BinaryMessage {
    public byte version;
    public byte port;
    public byte flags;
    public byte mask;

    public AntennaConfig() {
        this.messageId = (byte) 19;
        this.payloadLength = (short) 4;
    }

    @Override
    public final void write(ByteBuffer byteBuffer) {
        // Written byte by byte, low byte first, as UBX words are little-endian: flags word = flags
        // << 8 | mask, pins word = version << 8 | port.
        byteBuffer.put(this.mask);
        byteBuffer.put(this.flags);
        byteBuffer.put(this.port);
        byteBuffer.put(this.version);
    }

    @Override
    public final BinaryMessage read(ByteBuffer byteBuffer) {
        // Never parsed; read always returns null.
        return null;
    }
}
