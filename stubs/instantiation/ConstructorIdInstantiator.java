// Stands in for Gson's UnsafeAllocator that calls ObjectStreamClass.newInstance with a constructor id, as app.misc.DispatchHolder kind 17 picks it second.
package instantiation;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import app.tiles.TileSource;

import java.nio.ByteBuffer;

public final class ConstructorIdInstantiator extends TileSource {
    public final int constructorId;
    public final Method newInstance;

    public ConstructorIdInstantiator(int constructorId, Method newInstance) {
        this.constructorId = constructorId;
        this.newInstance = newInstance;
    }

    @Override
    public Object instantiate(Class cls) throws IllegalAccessException, InvocationTargetException {
        TileSource.checkInstantiable(cls);
        return newInstance.invoke(null, cls, constructorId);
    }

    // the merged SBF block reader of TileSource; an allocator has none
    @Override
    public void readBlock(int i, ByteBuffer byteBuffer) {
        throw new AbstractMethodError();
    }
}
