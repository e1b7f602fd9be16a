// Stands in for CameraX camera2's Camera2ImplConfig.Builder (setCaptureRequestOption with a priority), as app.misc.DispatchHolder kind 1 sets the crop region.
package request;

import android.hardware.camera2.CaptureRequest;

import core.Requirement;

public interface RequestBuilder {
    void set(CaptureRequest.Key key, Object value, Requirement priority);
}
