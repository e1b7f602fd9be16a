/*
 * Plain pair of a timestamp and an int value, without behavior.
 */
package app.gnss;

public final class TimeRecord {
    public long timestamp;
    public int value;
}
