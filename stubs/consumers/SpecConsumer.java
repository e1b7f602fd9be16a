// Stands in for the R8-merged lambda of CameraX's Recorder.Builder (CameraX is not served); kind 2, the one used, sets the quality selector of the video spec.
package consumers;

import androidx.core.util.Consumer;

import com.google.android.gms.internal.auth.CameraInfoBridge;

import video.RecorderConfig;

public final class SpecConsumer implements Consumer<RecorderConfig.VideoSpec> {
    public final int kind;
    public final CameraInfoBridge qualitySelector;

    public SpecConsumer(int kind, CameraInfoBridge qualitySelector) {
        this.kind = kind;
        this.qualitySelector = qualitySelector;
    }

    @Override
    public void accept(RecorderConfig.VideoSpec videoSpec) {
        videoSpec.qualitySelector = qualitySelector;
    }
}
