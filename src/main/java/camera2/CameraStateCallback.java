package camera2;

import android.widget.Toast;

import androidx.camera.core.CameraState;
import androidx.lifecycle.Observer;

import jp.garmerix.drgps.ui.camera.CameraActivity;

/**
 * Observes the bound camera's state for the camera screen (kind 19 of the renamer's merged
 * observer): a camera error is shown to the user.
 */
public final class CameraStateCallback implements Observer<CameraState> {
    public final int kind;
    public final CameraActivity activity;

    public CameraStateCallback(int kind, CameraActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onChanged(CameraState cameraState) {
        if (cameraState.getErrorCode() != 0) {
            Toast.makeText(activity, "Camera error " + cameraState.getErrorCode(), Toast.LENGTH_SHORT).show();
        }
    }
}
