// Stands in for CameraX's CameraControl.OperationCanceledException (CameraX is not served), as app.misc.DispatchHolder kind 1 fails a pending zoom with it.
package cameracore;

public final class CameraException extends Exception {
    public CameraException(String message) {
        super(message);
    }
}
