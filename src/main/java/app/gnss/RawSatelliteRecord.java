/*
 * Plain holder for one satellite's sky position, SNR and identifiers.
 */
package app.gnss;

public final class RawSatelliteRecord {
    public int azimuth;
    public int elevation;
    public int snr;
    public byte systemId;
    public int svId;
}
