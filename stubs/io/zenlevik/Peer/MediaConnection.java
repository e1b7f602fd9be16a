// Stands in for the peer SDK's MediaConnection (not in the tree): a media call backed by a native object, as DataConnection is.
package io.zenlevik.Peer;

public final class MediaConnection extends BaseConnection {
    public final long nativeContext;

    public MediaConnection(long nativeContext, Peer peer) {
        super(peer);
        this.nativeContext = nativeContext;
    }

    @Override
    public String peer() {
        return nativeGetPeerId();
    }

    @Override
    public String connectionId() {
        return nativeGetConnectionId();
    }

    @Override
    public boolean isOpen() {
        return nativeIsOpen();
    }

    @Override
    public String label() {
        return "";
    }

    @Override
    public String metadata() {
        return nativeGetMetadata();
    }

    @Override
    public String type() {
        return TYPE_MEDIA;
    }

    @Override
    public long getNativeContext() {
        return nativeContext;
    }

    public void close() {
        nativeClose();
    }

    private native String nativeGetPeerId();

    private native String nativeGetConnectionId();

    private native boolean nativeIsOpen();

    private native String nativeGetMetadata();

    private native void nativeClose();
}
