/*
 * Plain mutable record of type, flags and code bytes, an int value and a validity flag.
 */
package app.gnss;

public final class UbxRawState {
    public byte type;
    public byte flags;
    public byte code;
    public int value;
    public boolean valid;
}
