// Stands in for the peer SDK's MeshRoom (not in the tree): a mesh room backed by a native object, as SFURoom is.
package io.zenlevik.Peer;

public final class MeshRoom extends Room {
    public MeshRoom(long nativeContext, Peer provider) {
        super(nativeContext, provider);
    }

    @Override
    public void close() {
        this.nativeClose();
    }

    private native void nativeClose();
}
