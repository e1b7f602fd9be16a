/*
 * Holds the fields that SatelliteTable kind 0 decodes and EpochStatus rescales into its integer
 * fields.
 */
package app.gnss;

public final class SatelliteRecord {
    public byte gnssId;
    public double coordX;
    public double coordY;
    public double coordZ;
    public int angle;
    public short code;
    public byte svId;

    public SatelliteRecord() {
    }
}
