// Stands in for CameraX camera2's Camera2CameraInfoImpl (CameraX is not served): the camera id CameraInitTask reads, and the camera state CameraBindTask observes.
package camera2;

import androidx.camera.core.CameraState;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import core.CameraInfo;

public class CameraCharacteristicsHolder implements CameraInfo {
    public final String cameraId;
    /**
     * Stays CLOSED here; CameraX posts each state change of the camera.
     */
    public final MutableLiveData<CameraState> cameraState = new MutableLiveData<>(new CameraState(CameraState.Type.CLOSED, 0));

    public CameraCharacteristicsHolder(String cameraId) {
        this.cameraId = cameraId;
    }

    public LiveData<CameraState> getCameraState() {
        return cameraState;
    }
}
