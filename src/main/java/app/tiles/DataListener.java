/*
 * Callback contract pairing a per-chunk method that returns a boolean with a completion method.
 */
package app.tiles;

import java.io.ByteArrayInputStream;
import tilecore.TileResult;

public interface DataListener {
    void onFinish();

    boolean onChunk(TileResult result, long j, ByteArrayInputStream byteArrayInputStream, Long l);
}
