/*
 * Plain holder of receiver clock and time values; it declares the fields but parses nothing
 * itself.
 */
package app.gnss;

public final class ReceiverTime extends ObservableSource {
    public int clockBias;
    public int clockDrift;
    public int clockDriftRate;
    public byte fixType;
    public int week;
    public int timeOfWeek;
    public byte timeValid;

    public ReceiverTime() {
    }
}
