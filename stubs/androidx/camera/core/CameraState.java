// Stands in for CameraX's CameraState (CameraX is not served): the state a camera's LiveData reports.
package androidx.camera.core;

public final class CameraState {
    public enum Type {
        PENDING_OPEN,
        OPENING,
        OPEN,
        CLOSING,
        CLOSED
    }

    public final Type type;
    /** The error code, 0 when there is none. */
    public final int errorCode;

    public CameraState(Type type, int errorCode) {
        this.type = type;
        this.errorCode = errorCode;
    }

    public Type getType() {
        return type;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
