// Stands in for CameraX's MediaSpec (CameraX is not served): the video quality and audio settings of a Recorder.
package video;

import com.google.android.gms.internal.auth.CameraInfoBridge;

import spec.RecorderConfigBuilder;

public final class RecorderConfig {
    public static final class VideoSpec {
        public CameraInfoBridge qualitySelector;
    }

    public static final class AudioSpec {
        /** AAC bit rate in bit/s; 0 means the recorder records no audio. */
        public int bitrate = 64000;
    }

    public final VideoSpec video;
    public final AudioSpec audio;

    public RecorderConfig(VideoSpec video, AudioSpec audio) {
        this.video = video;
        this.audio = audio;
    }

    public static RecorderConfigBuilder builder() {
        return new RecorderConfigBuilder();
    }
}
