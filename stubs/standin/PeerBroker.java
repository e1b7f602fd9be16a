// Stands in for the peer SDK's native side (libzenlevik, which can't be had here) and the cloud broker behind it: it
// registers peer ids under their API key (a taken id is answered with unavailable-id), connects one peer to another by
// id (CONNECTION to the callee, then OPEN on both data connections once both are bound; an id no one registered is
// answered with peer-unavailable), passes each byte[] one end sends to the other end as DATA and closes both ends when
// one closes. Every event reaches the SDK's listeners on the broker's own thread, after the call, as a network's would.
// The host's shadows of Peer and DataConnection (src/test, standin.PeerShadow and DataConnectionShadow) call it.
package standin;

import io.zenlevik.Peer.DataConnection;
import io.zenlevik.Peer.Peer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class PeerBroker {
    private static final PeerBroker NETWORK = new PeerBroker();

    /** A peer as the broker knows it: its key, the id it asked for and the SDK's listener of its events. */
    private static final class Node {
        final Peer peer;
        final Peer.NativePeerEventListener events;
        final String key;
        final String id;
        boolean registered;
        boolean destroyed;
        final List<End> ends = new ArrayList<>();

        Node(Peer peer, Peer.NativePeerEventListener events, String key, String id) {
            this.peer = peer;
            this.events = events;
            this.key = key;
            this.id = id;
        }
    }

    /** One end of a data connection, with the id of the peer at the other end. */
    private static final class End {
        final long handle;
        final Node owner;
        final String remoteId;
        End other;
        DataConnection.NativeDataConnectionEventListener events;
        boolean open;
        boolean closed;

        End(long handle, Node owner, String remoteId) {
            this.handle = handle;
            this.owner = owner;
            this.remoteId = remoteId;
        }
    }

    private final ExecutorService wire = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "PeerBroker");
        thread.setDaemon(true);
        return thread;
    });
    private final Map<String, Node> ids = new HashMap<>();
    private final Map<Long, Node> nodes = new HashMap<>();
    private final Map<Long, End> ends = new HashMap<>();
    private long nextHandle = 1;

    /** The one broker every peer of this process reaches. */
    public static PeerBroker network() {
        return NETWORK;
    }

    /** A new peer asks for its id (one is made up when none is given); returns the peer's handle. */
    public synchronized long register(Peer peer, Peer.NativePeerEventListener events, String id, String key) {
        long handle = nextHandle++;
        Node node = new Node(peer, events, key, id != null ? id : "peer" + handle);
        nodes.put(handle, node);
        wire.execute(() -> {
            boolean taken;
            synchronized (this) {
                if (node.destroyed) {
                    return;
                }
                taken = ids.containsKey(name(node.key, node.id));
                if (!taken) {
                    ids.put(name(node.key, node.id), node);
                    node.registered = true;
                }
            }
            if (taken) {
                events.onError("unavailable-id", "ID \"" + node.id + "\" is taken");
            } else {
                events.onOpen(node.id);
            }
        });
        return handle;
    }

    /** Connects the peer to the one registered as remoteId under the same key; returns the caller's end. */
    public synchronized long connect(long peer, String remoteId) {
        Node caller = nodes.get(peer);
        if (caller == null || caller.destroyed) {
            return 0;
        }
        End end = new End(nextHandle++, caller, remoteId);
        ends.put(end.handle, end);
        caller.ends.add(end);
        wire.execute(() -> {
            Node callee;
            End other;
            synchronized (this) {
                if (end.closed) {
                    return;
                }
                callee = ids.get(name(caller.key, remoteId));
                if (callee == null) {
                    other = null;
                } else {
                    other = new End(nextHandle++, callee, caller.id);
                    other.other = end;
                    end.other = other;
                    ends.put(other.handle, other);
                    callee.ends.add(other);
                }
            }
            if (callee == null) {
                caller.events.onError("peer-unavailable", "Could not connect to peer " + remoteId);
                return;
            }
            // the SDK's connection object of the callee binds its end as it is made
            callee.events.onConnection(new DataConnection(other.handle, callee.peer));
            openWhenBound(end);
        });
        return end.handle;
    }

    /** A DataConnection binds its listener to its end; OPEN follows once both ends are bound. */
    public void bind(long connection, DataConnection.NativeDataConnectionEventListener events) {
        End end;
        synchronized (this) {
            end = ends.get(connection);
            if (end == null) {
                return;
            }
            end.events = events;
        }
        openWhenBound(end);
    }

    private void openWhenBound(End end) {
        End other;
        synchronized (this) {
            other = end.other;
            if (other == null || end.events == null || other.events == null || end.open || end.closed) {
                return;
            }
            end.open = true;
            other.open = true;
        }
        wire.execute(() -> {
            end.events.onOpen();
            other.events.onOpen();
        });
    }

    public synchronized String remoteId(long connection) {
        End end = ends.get(connection);
        return end != null ? end.remoteId : null;
    }

    public synchronized boolean isOpen(long connection) {
        End end = ends.get(connection);
        return end != null && end.open;
    }

    /** Passes a copy of the bytes to the other end; other data, or a closed end, is refused. */
    public boolean send(long connection, Object data) {
        End other;
        synchronized (this) {
            End end = ends.get(connection);
            if (end == null || !end.open || !(data instanceof byte[])) {
                return false;
            }
            other = end.other;
        }
        byte[] copy = ((byte[]) data).clone();
        wire.execute(() -> {
            synchronized (this) {
                if (other.closed) {
                    return;
                }
            }
            other.events.onData(copy);
        });
        return true;
    }

    /** Closes both ends of the connection: CLOSE on each, and each peer drops the connection. */
    public void close(long connection) {
        List<End> closing = new ArrayList<>();
        synchronized (this) {
            End end = ends.get(connection);
            if (end == null) {
                return;
            }
            closing(end, closing);
        }
        deliverClose(closing);
    }

    private void closing(End end, List<End> closing) {
        for (End each : new End[] {end, end.other}) {
            if (each != null && !each.closed) {
                each.closed = true;
                each.open = false;
                closing.add(each);
            }
        }
    }

    private void deliverClose(List<End> closing) {
        wire.execute(() -> {
            for (End end : closing) {
                if (end.events != null) {
                    end.events.onClose();
                }
                end.owner.events.onConnectionClosed(end.handle);
            }
        });
    }

    /** The SDK has released the connection object. */
    public synchronized void dispose(long connection) {
        End end = ends.remove(connection);
        if (end != null) {
            end.owner.ends.remove(end);
        }
    }

    /** The peer leaves the broker: its id is free again, its connections stay. */
    public void disconnect(long peer) {
        Node node;
        synchronized (this) {
            node = nodes.get(peer);
            if (node == null || !release(node)) {
                return;
            }
        }
        wire.execute(() -> node.events.onDisconnected(node.id));
    }

    /** The peer is destroyed: its id is freed, its connections closed on both ends, then CLOSE. */
    public void destroy(long peer) {
        List<End> closing = new ArrayList<>();
        Node node;
        synchronized (this) {
            node = nodes.remove(peer);
            if (node == null) {
                return;
            }
            node.destroyed = true;
            release(node);
            for (End end : node.ends) {
                closing(end, closing);
            }
        }
        deliverClose(closing);
        wire.execute(node.events::onClose);
    }

    private boolean release(Node node) {
        if (!node.registered) {
            return false;
        }
        node.registered = false;
        ids.remove(name(node.key, node.id));
        return true;
    }

    private static String name(String key, String id) {
        return key + "/" + id;
    }
}
