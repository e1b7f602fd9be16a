/*
 * Checked exception that stores a given TileError or other Throwable as its cause.
 */
package app.tiles;

import tilecore.TileError;

public final class DecodeException extends Exception {
    public DecodeException(TileError error) {
        super(error);
    }

    public DecodeException(Throwable th) {
        super(th);
    }
}
