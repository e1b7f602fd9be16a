// Stands in for the peer SDK's RoomOption (not in the tree): the room kind to join.
package io.zenlevik.Peer;

public final class RoomOption {
    public enum RoomModeEnum {
        MESH,
        SFU
    }

    public RoomModeEnum mode = RoomModeEnum.MESH;
}
