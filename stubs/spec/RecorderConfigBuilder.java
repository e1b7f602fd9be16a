// Stands in for CameraX's MediaSpec.Builder (CameraX is not served).
package spec;

import androidx.core.util.Consumer;

import video.RecorderConfig;

public final class RecorderConfigBuilder {
    public final RecorderConfig.VideoSpec video = new RecorderConfig.VideoSpec();
    public final RecorderConfig.AudioSpec audio = new RecorderConfig.AudioSpec();

    public RecorderConfigBuilder configureVideo(Consumer<RecorderConfig.VideoSpec> configBlock) {
        configBlock.accept(video);
        return this;
    }

    public RecorderConfig build() {
        return new RecorderConfig(video, audio);
    }
}
