/*
 * Mutable tracking fields without behavior; the numeric ones start at zero.
 */
package app.gnss;

public final class TrackingState {
    public boolean enabled;
    public short channelNum = 0;
    public int sequence = 0;
    public long timestamp = 0;
    public int count = 0;
}
