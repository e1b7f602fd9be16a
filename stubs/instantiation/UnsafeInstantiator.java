// Stands in for Gson's UnsafeAllocator that calls sun.misc.Unsafe.allocateInstance, as app.misc.DispatchHolder kind 17 picks it first.
package instantiation;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import app.tiles.TileSource;

import java.nio.ByteBuffer;

public final class UnsafeInstantiator extends TileSource {
    public final Method allocateInstance;
    public final Object unsafe;

    public UnsafeInstantiator(Method allocateInstance, Object unsafe) {
        this.allocateInstance = allocateInstance;
        this.unsafe = unsafe;
    }

    @Override
    public Object instantiate(Class cls) throws IllegalAccessException, InvocationTargetException {
        TileSource.checkInstantiable(cls);
        return allocateInstance.invoke(unsafe, cls);
    }

    // the merged SBF block reader of TileSource; an allocator has none
    @Override
    public void readBlock(int i, ByteBuffer byteBuffer) {
        throw new AbstractMethodError();
    }
}
