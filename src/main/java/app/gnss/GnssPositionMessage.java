/*
 * Decodes a binary navigation block into fields and converts them into a GpsFix. readBlock must
 * fill the fields first, reading from the buffer's current position and discarding unused values;
 * applyTo then scales, converts and derives flags from them.
 */
package app.gnss;

import app.tiles.TileSource;
import java.nio.ByteBuffer;

public final class GnssPositionMessage extends TileSource {
    public byte flags;
    public double latitude;
    public double longitude;
    public double altitude;
    public float geoidSeparation;
    public float velocityEast;
    public float velocityNorth;
    public float heading;
    public byte satCount;
    public short hdop;
    public short accuracyHorizontal;
    public short accuracyVertical;
    public byte qualityA;
    public byte qualityB;
    public int week;
    public short timeOfWeek;
    public byte fixMode;

    @Override
    public final void readBlock(int i, ByteBuffer byteBuffer) {
        this.week = byteBuffer.getInt();
        this.timeOfWeek = byteBuffer.getShort();
        this.flags = byteBuffer.get();
        byteBuffer.get();
        this.latitude = byteBuffer.getDouble();
        this.longitude = byteBuffer.getDouble();
        this.altitude = byteBuffer.getDouble();
        this.geoidSeparation = byteBuffer.getFloat();
        this.velocityEast = byteBuffer.getFloat();
        this.velocityNorth = byteBuffer.getFloat();
        byteBuffer.getFloat();
        this.heading = byteBuffer.getFloat();
        byteBuffer.getDouble();
        byteBuffer.getFloat();
        byteBuffer.get();
        byteBuffer.get();
        this.satCount = byteBuffer.get();
        this.fixMode = byteBuffer.get();
        byteBuffer.getShort();
        this.hdop = byteBuffer.getShort();
        byteBuffer.getInt();
        byteBuffer.get();
        byteBuffer.get();
        byteBuffer.getShort();
        byteBuffer.getShort();
        this.accuracyHorizontal = byteBuffer.getShort();
        this.accuracyVertical = byteBuffer.getShort();
        byteBuffer.get();
        byteBuffer.get();
        this.qualityB = (byte) 0;
        this.qualityA = (byte) 0;
        if (i >= 90) {
            this.qualityA = (byte) byteBuffer.get();
            this.qualityB = (byte) byteBuffer.get();
        }
    }

    /**
     * Position arrives in radians and accuracies in hundredths, e.g. 250 gives 2.5; speed is the
     * horizontal magnitude, so east 3 and north 4 give 5.
     */
    public final void applyTo(GpsFix gpsFix) {
        gpsFix.timestampMs = NmeaUtil.toUnixMillis(this.timeOfWeek, this.week);
        gpsFix.elapsedNanos = gpsFix.gpsTimeConverter.toElapsedNanos(gpsFix.timestampMs);
        gpsFix.accuracy = this.accuracyHorizontal * 0.01f;
        gpsFix.verticalAccuracy = this.accuracyVertical * 0.01f;
        gpsFix.speedAccuracy = 0.1f;
        gpsFix.latitude = Math.toDegrees(this.latitude);
        gpsFix.longitude = Math.toDegrees(this.longitude);
        gpsFix.geoidSeparation = this.altitude - this.geoidSeparation;
        gpsFix.altitude = this.altitude;
        gpsFix.diffAge = this.hdop * 0.01f;
        gpsFix.speed = (float) Math.sqrt((this.velocityNorth * this.velocityNorth) + (this.velocityEast * this.velocityEast));
        gpsFix.bearing = this.heading;
        // A heading of -2.0E10 is treated as no heading: bearing 0 with accuracy 180; below 0.1
        // speed the bearing accuracy is also 180.
        if (gpsFix.bearing == -2.0E10f) {
            gpsFix.bearing = 0.0f;
            gpsFix.bearingAccuracy = 180.0f;
        } else if (gpsFix.speed < 0.1d) {
            gpsFix.bearingAccuracy = 180.0f;
        } else {
            gpsFix.bearingAccuracy = 1.0f;
        }
        // The low 4 bits of flags choose the fixFlags bit set: 3 takes its own constant, other
        // values add bits by threshold, 4 and 5 add one more bit each, and a speed of 0.1 or more
        // adds 32.
        byte b = (byte) (this.flags & 15);
        int i2 = b == 3 ? 460033 : (b < 1 ? 0 : 459521) | (b < 3 ? 0 : 768) | (b < 2 ? 0 : 2);
        int i3 = b == 4 ? i2 | 128 : b == 5 ? i2 | 64 : i2;
        if (gpsFix.speed >= 0.1d) {
            i3 |= 32;
        }
        // Sign extension of the byte makes this 1 only when bits 7 to 5 of fixMode are 011.
        gpsFix.extraFlags = (byte) (this.fixMode >> 5 == 3 ? 1 : 0);
        gpsFix.fixFlags = i3;
        gpsFix.satelliteCount = this.satCount;
        gpsFix.hasVelocity = true;
        gpsFix.modeFlags = (byte) (this.qualityA & 255);
        gpsFix.statusByte = this.qualityB;
    }
}
