package standin;

import android.content.Context;

import io.zenlevik.Peer.ConnectOption;
import io.zenlevik.Peer.Peer;
import io.zenlevik.Peer.PeerOption;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.webrtc.VideoDecoderFactory;
import org.webrtc.VideoEncoderFactory;

/**
 * The peer SDK's native library (libzenlevik) can't be had here: Peer's class load skips it, and the
 * natives the app reaches go to the stand-in broker (PeerBroker), as the library goes to its cloud
 * broker. Registered for every test and the start command in robolectric.properties.
 */
@Implements(Peer.class)
public class PeerShadow {
    @RealObject
    private Peer peer;
    private long handle;

    /**
     * Nothing of Peer's own static initializer runs, so the class loads without the native
     * library.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    /**
     * Nothing to start, since WebRTC's natives are absent.
     */
    @Implementation
    protected static void nativeInitializeWebRTC(Context context) {
    }

    @Implementation
    protected void nativeInitialize(Peer.NativePeerEventListener listener, String peerId, PeerOption option,
            VideoEncoderFactory encoders, VideoDecoderFactory decoders) {
        // The broker's handle keys every later call made by this peer.
        handle = PeerBroker.network().register(peer, listener, peerId, option.key);
    }

    @Implementation
    protected long nativeConnect(String peerId, ConnectOption option) {
        // The broker's value for the new connection is returned as the native one.
        return PeerBroker.network().connect(handle, peerId);
    }

    @Implementation
    protected void nativeDisconnect() {
        PeerBroker.network().disconnect(handle);
    }

    @Implementation
    protected void nativeDestroy() {
        PeerBroker.network().destroy(handle);
    }
}
