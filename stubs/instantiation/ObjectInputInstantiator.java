// Stands in for Gson's UnsafeAllocator that calls ObjectInputStream.newInstance, as app.misc.DispatchHolder kind 17 picks it third.
package instantiation;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import app.tiles.TileSource;

import java.nio.ByteBuffer;

public final class ObjectInputInstantiator extends TileSource {
    public final Method newInstance;

    public ObjectInputInstantiator(Method newInstance) {
        this.newInstance = newInstance;
    }

    @Override
    public Object instantiate(Class cls) throws IllegalAccessException, InvocationTargetException {
        TileSource.checkInstantiable(cls);
        return newInstance.invoke(null, cls, Object.class);
    }

    // the merged SBF block reader of TileSource; an allocator has none
    @Override
    public void readBlock(int i, ByteBuffer byteBuffer) {
        throw new AbstractMethodError();
    }
}
