/*
 * Stores the chosen video quality in the activity's qualityIndex when a radio button is checked.
 * CameraBindTask reads the value only when it builds a recorder, so a change applies on the next
 * camera start; an ID other than the three listed leaves it unchanged.
 */
package app.camera.task;

import android.widget.RadioGroup;

import jp.garmerix.drgps.myzox.R;
import jp.garmerix.drgps.ui.camera.CameraActivity;

import video.VideoQuality;

public final class ResolutionChangeListener implements RadioGroup.OnCheckedChangeListener {
    public final CameraActivity activity;

    public ResolutionChangeListener(CameraActivity activity) {
        this.activity = activity;
    }

    @Override // android.widget.RadioGroup.OnCheckedChangeListener
    public final void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        int defaultMode = CameraActivity.DEFAULT_MODE;
        CameraActivity cameraActivity = this.activity;
        if (checkedId == R.id.radioUHD) {
            cameraActivity.qualityIndex = VideoQuality.UHD;
        } else if (checkedId == R.id.radioFHD) {
            cameraActivity.qualityIndex = VideoQuality.FHD;
        } else if (checkedId == R.id.radioHD) {
            cameraActivity.qualityIndex = VideoQuality.HD;
        }
    }
}
