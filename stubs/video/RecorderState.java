// Stands in for CameraX's Recorder.State (CameraX is not served), in its order: ControlClickListener checks the ordinals.
package video;

public enum RecorderState {
    CONFIGURING,
    PENDING_RECORDING,
    PENDING_PAUSED,
    IDLING,
    RECORDING,
    PAUSED,
    STOPPING,
    RESETTING,
    ERROR
}
