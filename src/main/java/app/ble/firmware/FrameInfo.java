/*
 * Plain mutable holder of three byte fields plus an offset and a size, with no behavior.
 */
package app.ble.firmware;

public final class FrameInfo {
    public byte flags;
    public byte status;
    public byte type;
    public int offset;
    public int size;
}
