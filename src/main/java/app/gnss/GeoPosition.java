/*
 * Holds one station position and the values derived from it. decodeStation unpacks ECEF X, Y and Z
 * and an optional height from a bit-packed message, and notes whether the position moved since the
 * previous message. It then calls computeGeodetic to turn ECEF into latitude, longitude and
 * height. buildRefPosSentence renders the ECEF coordinates as a checksummed text sentence.
 * updateGrid runs once per instance and derives geoid height and grid coordinates from the
 * geodetic values through a DispatchHolder.
 */
package app.gnss;

import app.misc.DispatchHolder;
import app.tiles.TileSource;
import app.tiles.NumberParser;
import app.maps.parcel.GridCoord;
import app.waypoint2.GeoidGrid;
import app.waypoint2.CoordinateConfig;
import java.util.Locale;

public final class GeoPosition {
    public final double[] ecefCoords;
    /**
     * Copy of ecefCoords from the last decoded message, compared against the next message to set
     * positionChanged.
     */
    public final double[] previousEcef;
    public final double[] convertedEcef;
    /**
     * Latitude and longitude in degrees, then ellipsoid height minus heightOffset.
     */
    public final double[] geodetic;
    public double gridX;
    public double gridY;
    public double geoidHeight;
    public String geoidName;
    public int zone;
    /**
     * Latched true by updateGrid so the grid values are computed only once; nothing here clears
     * it.
     */
    public boolean gridReady;
    public double heightOffset;
    public boolean received;
    /**
     * Set once a later message differs from the previous one, and never cleared here.
     */
    public boolean positionChanged;
    public String name;
    public String note;
    public byte gridrefMode;

    public GeoPosition() {

        ecefCoords = new double[3];
        this.previousEcef = new double[3];
        this.convertedEcef = new double[3];
        this.geodetic = new double[3];
        this.gridX = 0.0;
        this.gridY = 0.0;
        this.geoidHeight = 0.0;
        this.geoidName = "";
        this.zone = 0;
        this.gridReady = false;
        this.heightOffset = 0.0;
        this.received = false;
        this.positionChanged = false;
        this.name = "";
        this.note = "";
        gridrefMode = 2;
    }

    // 38-bit signed value: upper 32 bits, then the lower 6 bits
    public static long readInt38(byte[] data, int bitOffset) {
        return readBits(data, bitOffset, 32) * 64L + (long)readBits(data, bitOffset + 32, 6);
    }

    /**
     * Reads the most significant bit of each byte first. For example, a first byte of 1011 0000
     * with offset 0 and count 3 gives binary 101 = 5. Only the low 32 bits survive the final cast.
     */
    public static int readBits(byte[] data, int bitOffset, int bitCount) {
        int bit;
        long value = 0;
        for(bit = bitOffset; bit < bitOffset + bitCount; ++bit) {
            value = value << 1 | (long)(data[bit / 8] >> 7 - bit % 8 & 1);
        }
        return (int)value;
    }

    /**
     * Compares all three axes with exact double equality and no tolerance; null gives false.
     */
    public final boolean samePosition(GeoPosition other) {
        if (other == null) {
            return false;
        }
        else {
            double[] coords = ecefCoords;
            if (coords[0] == other.ecefCoords[0] && coords[1] == other.ecefCoords[1]) {
                double z = coords[2];
                if (z == other.ecefCoords[2]) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * The checksum XORs every character after the leading '$' and is appended as two uppercase hex
     * digits after '*', followed by CR LF. Locale.US keeps '.' as the decimal separator whatever
     * the device locale.
     */
    public final String buildRefPosSentence() {
        int checksum = 0;
        String sentence = String.format(Locale.US, "$REFPOS,0,%.4f,%.4f,%.4f", ecefCoords[0], ecefCoords[1], ecefCoords[2]);

        StringBuilder sb;
        for(int i = 1; i < sentence.length(); ++i) {
            checksum ^= sentence.charAt(i);
        }

        sb = new StringBuilder(sentence).append("*");
        sb.append(String.format("%02X\r\n", checksum));
        return sb.toString();
    }

    /**
     * Needs 36 + 140 = 176 bits (22 bytes), or 36 + 156 = 192 bits (24 bytes) with hasHeight,
     * because the height sits at bits 176 to 191. Shorter input leaves every field unchanged. The
     * three 38-bit coordinates start 40 bits apart, at bits 58, 98 and 138, and are scaled by
     * 1e-4.
     */
    public final void decodeStation(byte[] data, int length, boolean hasHeight) {
        short minBits;
        if (hasHeight) {
            minBits = 156;
        }
        else {
            minBits = 140;
        }
        if (36 + minBits <= length * 8) {
            readBits(data, 36, 12);
            readBits(data, 48, 6);
            ecefCoords[0] = (double) readInt38(data, 58) * 1.0E-4;
            ecefCoords[1] = (double) readInt38(data, 98) * 1.0E-4;
            ecefCoords[2] = (double) readInt38(data, 138) * 1.0E-4;
            // Movement is only checked once an earlier message has been received.
            if (!positionChanged && received) {
                double[] current = ecefCoords;
                double x = current[0];
                double[] previous = previousEcef;
                if (x != previous[0] || current[1] != previous[1] || current[2] != previous[2]) {
                    positionChanged = true;
                }
            }

            double height = 0.0;
            if (hasHeight) {
                // Reads 16 bits unsigned and scales them by 1e-4, so raw 12345 gives 1.2345;
                // computeGeodetic subtracts this from the ellipsoid height.
                height = (double) readBits(data, 176, 16) * 1.0E-4;
            }

            this.computeGeodetic(height);
            String.format("%.9f %.9f, %.3f", this.geodetic[0], this.geodetic[1], this.geodetic[2]);
            received = true;
            // previousEcef is refreshed only after the comparison, so the next call compares
            // against this message.
            double[] previous = this.previousEcef;
            double[] current = this.ecefCoords;
            previous[0] = current[0];
            this.previousEcef[1] = current[1];
            this.previousEcef[2] = current[2];
        }
    }

    // ECEF to geodetic (WGS84) by iteration
    public final void computeGeodetic(double offset) {
        this.heightOffset = offset;
        double sumSq = 0.0D;

        for(int axis = 1; axis >= 0; --axis) {
            double value = this.ecefCoords[axis];
            sumSq += value * value;
        }

        double z = this.ecefCoords[2];
        double radius = 6378137.0D;
        double previousZ = 0.0D;

        while (Math.abs(z - previousZ) >= 1.0E-4D) {
            previousZ = z;
            double sinLat = z / Math.sqrt(z * z + sumSq);
            radius = 6378137.0D / Math.sqrt(1.0D - sinLat * 0.0066943799901413165D * sinLat);
            z = 0.0066943799901413165D * radius * sinLat + this.ecefCoords[2];
        }

        double latitude;
        // Within about 1e-6 of the polar axis, latitude is set to plus or minus 90 degrees by the
        // sign of Z, and longitude stays 0.
        if (sumSq > 1.0E-12D) {
            latitude = Math.atan(z / Math.sqrt(sumSq));
        }
        else if (this.ecefCoords[2] > 0.0D) {
            latitude = 1.5707963267948966D;
        }
        else {
            latitude = -1.5707963267948966D;
        }

        double longitude = 0.0D;
        if (sumSq > 1.0E-12D) {
            longitude = Math.atan2(this.ecefCoords[1], this.ecefCoords[0]);
        }

        this.geodetic[0] = Math.toDegrees(latitude);
        this.geodetic[1] = Math.toDegrees(longitude);
        this.geodetic[2] = Math.sqrt(z * z + sumSq) - radius;
        double[] result = this.geodetic;
        result[2] -= this.heightOffset;
    }

    /**
     * Does nothing when holder is null or after the first completed run. A distanceTo result of
     * exactly 999.0 clears geoidName, and any result above 998 is stored as 0. So 998.5 keeps the
     * dataset name but gives a zero height. The zone comes from the holder's fourth field read as
     * a CoordinateConfig.
     */
    public final void updateGrid(DispatchHolder holder) {
        if (holder != null) {
            if (!this.gridReady) {
                double[] converted = this.convertedEcef;
                double[] position = this.geodetic;
                TileSource.toEcef(position, converted);
                this.geoidHeight = holder.distanceTo(position[0], position[1]);
                if (this.geoidHeight == 999.0D) {
                    this.geoidName = "";
                }
                else {
                    this.geoidName = GeoidGrid.getDatasetName();
                }

                if (this.geoidHeight > 998.0D) {
                    this.geoidHeight = 0.0D;
                }

                GridCoord coord = holder.formatCoordinates(position[0], position[1]);

                this.gridX = NumberParser.parseDouble(coord.x);
                this.gridY = NumberParser.parseDouble(coord.y);
                this.zone = ((CoordinateConfig) holder.fourth).getZone();
                this.gridReady = true;
            }
        }
    }
}
