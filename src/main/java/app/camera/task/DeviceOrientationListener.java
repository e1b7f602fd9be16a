/*
 * Reduces the sensor's orientation in degrees to one of 0, 90, 180 or 270 and stores it in the
 * activity's deviceRotation; an unknown orientation (-1) leaves the stored value as it was.
 */
package app.camera.task;

import android.content.Context;
import android.view.OrientationEventListener;

import jp.garmerix.drgps.ui.camera.CameraActivity;

public final class DeviceOrientationListener extends OrientationEventListener {
    public final CameraActivity activity;

    public DeviceOrientationListener(CameraActivity cameraActivity, Context context) {
        super(context);
        this.activity = cameraActivity;
    }

    @Override // android.view.OrientationEventListener
    public final void onOrientationChanged(int orientation) {
        int rotation = 0;
        if (orientation != -1) {
            if (orientation < 315 && orientation >= 45) {
                // 45–134 gives 270, 135–224 gives 180, and 225–314 gives 90; 315–359 and 0–44 keep
                // 0. For example, 100 maps to 270 and 200 maps to 180.
                rotation = (orientation < 45 || orientation >= 135) ? (orientation < 135 || orientation >= 225) ? 90 : 180 : 270;
            }
            this.activity.deviceRotation = rotation;
        }
    }
}
