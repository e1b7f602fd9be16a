/*
 * Photo/video mode switch. Mode 0 selects photo, sets autoZoomEnabled to true and hides the
 * quality group and GGA button; any other mode selects video and shows them. Each click rebinds
 * the camera at the current zoom ratio, since CameraBindTask chooses the capture use case from the
 * flag.
 */
package app.camera.task;

import android.view.View;
import android.widget.Button;

import jp.garmerix.drgps.ui.camera.CameraActivity;

public final class ModeToggleListener implements View.OnClickListener {
    public final CameraActivity activity;
    public final Button photoButton;
    public final Button videoButton;
    public final int mode;

    public ModeToggleListener(CameraActivity cameraActivity, Button photoButton, Button videoButton, int mode) {
        this.mode = mode;
        this.activity = cameraActivity;
        this.photoButton = photoButton;
        this.videoButton = videoButton;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int mode = this.mode;
        Button videoButton = this.videoButton;
        Button photoButton = this.photoButton;
        CameraActivity cameraActivity = this.activity;
        switch (mode) {
            case 0:
                // The flag must be set before startCamera, because binding reads it to choose
                // still capture or video.
                cameraActivity.autoZoomEnabled = true;
                photoButton.setSelected(true);
                videoButton.setSelected(false);
                cameraActivity.startCamera(cameraActivity.zoomRatio);
                // 8 is View.GONE; quality and GGA controls apply only to video.
                cameraActivity.qualityGroup.setVisibility(8);
                cameraActivity.ggaButton.setVisibility(8);
                cameraActivity.captureButton.setText("");
                return;
            default:
                cameraActivity.autoZoomEnabled = false;
                photoButton.setSelected(false);
                videoButton.setSelected(true);
                cameraActivity.startCamera(cameraActivity.zoomRatio);
                // 0 is View.VISIBLE.
                cameraActivity.qualityGroup.setVisibility(0);
                cameraActivity.ggaButton.setVisibility(0);
                cameraActivity.captureButton.setText("");
                return;
        }
    }
}
