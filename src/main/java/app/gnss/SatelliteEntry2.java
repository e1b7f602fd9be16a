/*
 * Holds one satellite's prn, elevation and azimuth plus its SignalReading list, all filled by
 * SatelliteTable.
 */
package app.gnss;

import java.util.ArrayList;

public final class SatelliteEntry2 {
    public byte prn;
    public short elevation;
    public short azimuth;
    public final ArrayList signals = new ArrayList();

    public SatelliteEntry2(SatelliteTable table) {
    }
}
