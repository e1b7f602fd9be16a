// Stands in for the peer SDK's MediaConstraints (not in the tree): what getUserMedia captures.
package io.zenlevik.Peer.Browser;

public final class MediaConstraints {
    public enum CameraPositionEnum {
        FRONT,
        BACK
    }

    public boolean videoFlag = true;
    public CameraPositionEnum cameraPosition = CameraPositionEnum.FRONT;
    public int maxWidth = 640;
    public int maxHeight = 640;
    public int maxFrameRate = 10;
}
