// Stands in for CameraX's VideoRecordEvent, as app.misc.DispatchHolder's recorder callback forwards it.
package encoder;

public interface RecordingEvent {
}
