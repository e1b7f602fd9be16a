package app.gnss;

import java.nio.ByteBuffer;

public final class ExtendedPacket2 extends BinaryMessage {
    public byte[] serial = new byte[32];
    public byte[] token = new byte[32];
    public byte[] buffer64 = new byte[64];
    public byte[] model = new byte[32];
    public byte[] firmware = new byte[32];
    public byte[] hardware = new byte[32];
    public byte[] idBytes = new byte[32];
    public double latitude;
    public double longitude;
    public double speed;
    public double heading;
    public double bearing;
    public long timestamp;
    public byte status;
    public byte mode;
    public byte[] extra;

    public static void clearBytes(byte[] buffer) {
        for (int i = 0; i < buffer.length; i++) {
            buffer[i] = 0;
        }
    }

    @Override
    public final void write(ByteBuffer buffer) {
        buffer.put(status);
        buffer.put(serial);
        buffer.put(token);
        buffer.put(buffer64);
        buffer.put(model);
        buffer.put(firmware);
        buffer.put(hardware);
        buffer.put(idBytes);
        buffer.putDouble(latitude);
        buffer.putDouble(longitude);
        buffer.putDouble(speed);
        buffer.putDouble(heading);
        buffer.putLong(timestamp);
        buffer.put(mode);
        buffer.put(extra);
    }

    @Override
    public final BinaryMessage read(ByteBuffer buffer) {
        if (buffer == null) {
            return null;
        }

        buffer.position(6);
        status = buffer.get();

        int count = 32;
        System.arraycopy(buffer.array(), buffer.position(), serial, 0, count);
        buffer.position(buffer.position() + count);

        System.arraycopy(buffer.array(), buffer.position(), token, 0, count);
        buffer.position(buffer.position() + count);

        count = 64;
        System.arraycopy(buffer.array(), buffer.position(), buffer64, 0, count);
        buffer.position(buffer.position() + count);

        count = 32;
        System.arraycopy(buffer.array(), buffer.position(), model, 0, count);
        buffer.position(buffer.position() + count);

        count = 32;
        System.arraycopy(buffer.array(), buffer.position(), firmware, 0, count);
        buffer.position(buffer.position() + count);

        count = 32;
        System.arraycopy(buffer.array(), buffer.position(), hardware, 0, count);
        buffer.position(buffer.position() + count);

        count = 32;
        System.arraycopy(buffer.array(), buffer.position(), idBytes, 0, count);
        buffer.position(buffer.position() + count);

        latitude = buffer.getDouble();
        longitude = buffer.getDouble();
        speed = buffer.getDouble();
        heading = buffer.getDouble();
        timestamp = buffer.getLong();
        mode = buffer.get();

        return this;
    }

    public final void reset() {
        ExtendedPacket2.clearBytes(serial);
        ExtendedPacket2.clearBytes(token);
        ExtendedPacket2.clearBytes(buffer64);
        ExtendedPacket2.clearBytes(model);
        ExtendedPacket2.clearBytes(firmware);
        ExtendedPacket2.clearBytes(hardware);
        ExtendedPacket2.clearBytes(idBytes);

        latitude = 0.0;
        bearing = 0.0;
        longitude = 0.0;
        speed = 0.0;
        heading = 0.0;
        timestamp = 0L;
        mode = 1;
    }

    public final String getIdString() {
        return new String(idBytes).trim();
    }

    public final void setIdString(String id) {
        byte[] target = idBytes;
        ExtendedPacket2.clearBytes(target);

        byte[] idData = id.getBytes();
        System.arraycopy(idData, 0, target, 0, Math.min(idData.length, target.length));
    }
}
