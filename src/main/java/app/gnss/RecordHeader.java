/*
 * Carries a count and a length as plain public fields, with no behavior.
 */
package app.gnss;

public final class RecordHeader {
    public int count;
    public short length;
}
