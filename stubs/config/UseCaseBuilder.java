// Stands in for CameraX's use case builders (CameraX is not served), which R8 merged: kind 4 is Preview.Builder, 3 ImageCapture.Builder, and the Recorder form VideoCapture.Builder.
package config;

import androidx.camera.video.Recorder;

import core.ImageCaptureUseCase;
import coreimpl.OptionsBundle;

public final class UseCaseBuilder {
    public static final String OPTION_VIDEO_OUTPUT = "camerax.video.VideoCapture.videoOutput";

    public final int kind;
    public final OptionsBundle mutableConfig = new OptionsBundle();

    public UseCaseBuilder(int kind) {
        this.kind = kind;
    }

    public UseCaseBuilder(Recorder recorder) {
        this.kind = 0;
        mutableConfig.insertOption(OPTION_VIDEO_OUTPUT, recorder);
    }

    public OptionsBundle getMutableConfig() {
        return mutableConfig;
    }

    /** ImageCapture.Builder.build. */
    public ImageCaptureUseCase build() {
        return new ImageCaptureUseCase(OptionsBundle.from(mutableConfig));
    }
}
