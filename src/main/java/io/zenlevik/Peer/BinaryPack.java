/*
 * Wraps a native packer. The static block loads the zenlevik library when the class initializes,
 * and the constructor calls nativeInitialize. pack and unpack pass their argument straight to
 * native code and return its result. finalize calls nativeFinalize when the object is collected.
 */
package io.zenlevik.Peer;

import java.nio.ByteBuffer;

public final class BinaryPack {
    private static final String TAG = "ZenleVikAndroid_BinaryPack";

    // ###########################################################################################
    //   implements from JNI
    // ###########################################################################################  
    public BinaryPack() {
        nativeInitialize();
    }

    private volatile long nativeContext;

    private native void nativeInitialize();

    private native void nativeFinalize();

    @Override
    public void finalize() {
        nativeFinalize();
        // Any throwable from the superclass finalizer is discarded, so it cannot escape after
        // nativeFinalize has already run.
        try {
            super.finalize();
        } catch (Throwable t) {
        }
    }

    // ###########################################################################################
    //   implements definitions
    // ###########################################################################################
    public ByteBuffer pack(Object data) {
        // The Java layer adds no checks, so null or unsupported data reaches native code as given.
        return nativePack(data);
    }

    public Object unpack(ByteBuffer blob) {
        return nativeUnpack(blob);
    }

    private native ByteBuffer nativePack(Object data);

    private native Object nativeUnpack(ByteBuffer blob);

    static {
        // ネイティブライブラリをロード
        System.loadLibrary("zenlevik");
    }
}
