/*
 * Holds one signal's cn0, read as a signed short by SatelliteTable.
 */
package app.gnss;

public final class SignalReading {
    public short cn0;

    public SignalReading() {
    }
}
