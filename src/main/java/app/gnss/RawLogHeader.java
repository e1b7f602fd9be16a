package app.gnss;

import java.nio.ByteBuffer;

public final class RawLogHeader extends BinaryMessage {
    public byte[] session = new byte[32];
    public byte[] pointNumber = new byte[32];
    public byte[] pointName = new byte[64];
    public byte[] receiverSerial = new byte[32];
    public byte[] receiverName = new byte[32];
    public byte[] antennaSerial = new byte[32];
    public byte[] antennaType = new byte[32];
    public double antennaHeight;
    public double latitude;
    public double longitude;
    public double elevation;
    public double antennaConstant;
    public long startTime;
    public byte status;
    public byte interval;
    public byte[] extra;

    /**
     * Zero bytes are the padding of every fixed-length text field.
     */
    public static void clearBytes(byte[] buffer) {
        for (int i = 0; i < buffer.length; i++) {
            buffer[i] = 0;
        }
    }

    @Override
    public final void write(ByteBuffer buffer) {
        // 257 bytes of status and text, 32 of the four doubles, 8 of startTime and 1 of interval
        // make 298 bytes before extra; antennaConstant is not written.
        buffer.put(status);
        buffer.put(session);
        buffer.put(pointNumber);
        buffer.put(pointName);
        buffer.put(receiverSerial);
        buffer.put(receiverName);
        buffer.put(antennaSerial);
        buffer.put(antennaType);
        buffer.putDouble(antennaHeight);
        buffer.putDouble(latitude);
        buffer.putDouble(longitude);
        buffer.putDouble(elevation);
        buffer.putLong(startTime);
        buffer.put(interval);
        buffer.put(extra);
    }

    @Override
    public final BinaryMessage read(ByteBuffer buffer) {
        if (buffer == null) {
            return null;
        }

        // Skips the 6 bytes before the payload; fields are read in the order write puts them,
        // without extra.
        buffer.position(6);
        status = buffer.get();

        int count = 32;
        // Copies straight from the backing array at the current position, so the buffer must be
        // array-backed.
        System.arraycopy(buffer.array(), buffer.position(), session, 0, count);
        buffer.position(buffer.position() + count);

        System.arraycopy(buffer.array(), buffer.position(), pointNumber, 0, count);
        buffer.position(buffer.position() + count);

        count = 64;
        System.arraycopy(buffer.array(), buffer.position(), pointName, 0, count);
        buffer.position(buffer.position() + count);

        count = 32;
        System.arraycopy(buffer.array(), buffer.position(), receiverSerial, 0, count);
        buffer.position(buffer.position() + count);

        count = 32;
        System.arraycopy(buffer.array(), buffer.position(), receiverName, 0, count);
        buffer.position(buffer.position() + count);

        count = 32;
        System.arraycopy(buffer.array(), buffer.position(), antennaSerial, 0, count);
        buffer.position(buffer.position() + count);

        count = 32;
        System.arraycopy(buffer.array(), buffer.position(), antennaType, 0, count);
        buffer.position(buffer.position() + count);

        antennaHeight = buffer.getDouble();
        latitude = buffer.getDouble();
        longitude = buffer.getDouble();
        elevation = buffer.getDouble();
        startTime = buffer.getLong();
        interval = buffer.get();

        return this;
    }

    public final void reset() {
        RawLogHeader.clearBytes(session);
        RawLogHeader.clearBytes(pointNumber);
        RawLogHeader.clearBytes(pointName);
        RawLogHeader.clearBytes(receiverSerial);
        RawLogHeader.clearBytes(receiverName);
        RawLogHeader.clearBytes(antennaSerial);
        RawLogHeader.clearBytes(antennaType);

        antennaHeight = 0.0;
        antennaConstant = 0.0;
        latitude = 0.0;
        longitude = 0.0;
        elevation = 0.0;
        startTime = 0L;
        // interval resets to 1, not 0; status and extra keep their values.
        interval = 1;
    }

    public final String getAntennaType() {
        // trim drops the trailing zero padding as well as spaces.
        return new String(antennaType).trim();
    }

    public final void setAntennaType(String type) {
        byte[] target = antennaType;
        RawLogHeader.clearBytes(target);

        byte[] typeBytes = type.getBytes();
        // Text longer than 32 bytes is cut at 32; shorter text is zero-padded by the clear above.
        System.arraycopy(typeBytes, 0, target, 0, Math.min(typeBytes.length, target.length));
    }
}
