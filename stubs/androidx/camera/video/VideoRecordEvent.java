// Stands in for CameraX's VideoRecordEvent (CameraX is not served).
package androidx.camera.video;

import video.OutputOptionsHolder;

public abstract class VideoRecordEvent {
    public static final int ERROR_NONE = 0;
    public static final int ERROR_UNKNOWN = 1;
    public static final int ERROR_SOURCE_INACTIVE = 4;
    public static final int ERROR_INVALID_OUTPUT_OPTIONS = 5;
    public static final int ERROR_NO_VALID_DATA = 8;

    public final OutputOptionsHolder outputOptions;

    public VideoRecordEvent(OutputOptionsHolder outputOptions) {
        this.outputOptions = outputOptions;
    }

    public static final class Finalize extends VideoRecordEvent {
        public final int error;
        public final Throwable cause;

        public Finalize(OutputOptionsHolder outputOptions, int error, Throwable cause) {
            super(outputOptions);
            this.error = error;
            this.cause = cause;
        }

        public boolean hasError() {
            return error != ERROR_NONE;
        }

        public int getError() {
            return error;
        }

        public Throwable getCause() {
            return cause;
        }
    }
}
