package app.gnss;

/**
 * Plain holder for two bytes, with no behavior of its own.
 */
public final class ByteFlagPair {
    public byte high;
    public byte low;

    public ByteFlagPair() {
    }
}
