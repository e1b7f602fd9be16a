// Stands in for Gson's last UnsafeAllocator (no allocation hook on this runtime), as app.misc.DispatchHolder kind 17 picks it when all others fail.
package concurrent;

import app.tiles.TileSource;

import java.nio.ByteBuffer;

public final class FallbackInstantiator extends TileSource {
    @Override
    public Object instantiate(Class cls) {
        throw new UnsupportedOperationException("Cannot allocate " + cls);
    }

    // the merged SBF block reader of TileSource; an allocator has none
    @Override
    public void readBlock(int i, ByteBuffer byteBuffer) {
        throw new AbstractMethodError();
    }
}
