// Stands in for CameraX's internal recording of the Recorder (CameraX is not served), as app.misc.DispatchHolder's audio callback passes it on.
package video;

public interface MuxerSession {
}
