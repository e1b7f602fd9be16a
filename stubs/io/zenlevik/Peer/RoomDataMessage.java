// Stands in for the peer SDK's RoomDataMessage (not in the tree): data a room member sent, with its sender.
package io.zenlevik.Peer;

public final class RoomDataMessage {
    public final String src;
    public final Object data;

    public RoomDataMessage(String src, Object data) {
        this.src = src;
        this.data = data;
    }
}
