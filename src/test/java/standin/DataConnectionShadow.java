package standin;

import io.zenlevik.Peer.DataConnection;
import io.zenlevik.Peer.Peer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * The natives of the peer SDK's DataConnection (libzenlevik can't be had here), bound to the stand-in
 * broker's end of the connection that the object was made for. Its serialization is the SDK's
 * default, binary. Registered for every test and the start command in robolectric.properties.
 */
@Implements(DataConnection.class)
public class DataConnectionShadow {
    /**
     * The real connection's native context is the key of its entry at the broker.
     */
    @RealObject
    private DataConnection connection;

    @Implementation
    protected void nativeInitialize(Peer provider, DataConnection.NativeDataConnectionEventListener listener) {
        // The broker keeps the listener under this key and delivers the connection's events
        // through it.
        PeerBroker.network().bind(connection.getNativeContext(), listener);
    }

    @Implementation
    protected String nativeGetPeerId() {
        return PeerBroker.network().remoteId(connection.getNativeContext());
    }

    @Implementation
    protected boolean nativeIsOpen() {
        return PeerBroker.network().isOpen(connection.getNativeContext());
    }

    @Implementation
    protected DataConnection.SerializationEnum nativeGetSerializationType() {
        // Always BINARY, whatever options the connection was made with.
        return DataConnection.SerializationEnum.BINARY;
    }

    @Implementation
    protected boolean nativeSend(Object data) {
        // The broker's result is what the SDK's send sees.
        return PeerBroker.network().send(connection.getNativeContext(), data);
    }

    @Implementation
    protected void nativeClose(boolean force) {
        PeerBroker.network().close(connection.getNativeContext());
    }

    @Implementation
    protected void nativeDispose() {
        PeerBroker.network().dispose(connection.getNativeContext());
    }
}
