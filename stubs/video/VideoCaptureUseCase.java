// Stands in for CameraX's VideoCapture (CameraX is not served): the use case around a Recorder, whose video source is active while it is bound.
package video;

import androidx.camera.core.UseCase;
import androidx.camera.video.Recorder;

import config.UseCaseBuilder;
import videoconfig.VideoCaptureConfig;

public final class VideoCaptureUseCase extends UseCase {
    public static final VideoCaptureDefaults DEFAULT_CONFIG = new VideoCaptureDefaults();

    public final VideoCaptureConfig config;

    public VideoCaptureUseCase(VideoCaptureConfig config) {
        this.config = config;
    }

    /** VideoCapture.getOutput: the Recorder it was built with. */
    public Object getRecorder() {
        return config.config.retrieveOption(UseCaseBuilder.OPTION_VIDEO_OUTPUT);
    }

    @Override
    public void setBoundCamera(Object camera) {
        super.setBoundCamera(camera);
        ((Recorder) getRecorder()).setSourceActive(camera != null);
    }
}
