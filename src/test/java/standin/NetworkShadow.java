package standin;

import android.net.Network;

import javax.net.SocketFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetwork;

/**
 * A network's own socket factory resolves hosts through Android's per-network lookup, which the JVM under
 * Robolectric lacks; here a network's sockets are the JVM's plain sockets.
 */
@Implements(Network.class)
public class NetworkShadow extends ShadowNetwork {
    @Implementation
    protected SocketFactory getSocketFactory() {
        // The JVM's default factory, shared by every network, so sockets ignore which network they
        // were made for.
        return SocketFactory.getDefault();
    }
}
