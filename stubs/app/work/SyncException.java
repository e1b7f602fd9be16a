// Stands in for CameraX's AudioStream.AudioStreamException (CameraX is not served), as app.work.ServiceTask catches it.
package app.work;

public class SyncException extends Exception {
    public SyncException(String message) {
        super(message);
    }
}
