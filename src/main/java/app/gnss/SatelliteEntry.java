/*
 * Holds the prn, elevation and snr values of one satellite record.
 */
package app.gnss;

public final class SatelliteEntry {
    public int prn;
    public int elevation;
    public int snr;

    public SatelliteEntry() {
    }
}
