package app.camera.task;

import android.os.Handler;

import androidx.lifecycle.Observer;

import app.gnss.GpsFix;
import app.gnss.HeaderParser;
import app.gnss.ObservableSource;

import jp.garmerix.drgps.ui.camera.CameraActivity;

/**
 * One observer type serves two sources, with the kind fixed at construction deciding how each
 * value is cast and handled.
 */
public final class StateObserver implements Observer {
    public final CameraActivity activity;
    public final int kind;

    public StateObserver(CameraActivity cameraActivity, int kind) {
        this.kind = kind;
        this.activity = cameraActivity;
    }

    /**
     * Kind 0 treats the value as a GpsFix, stores it on the activity, shows its fix-type name and
     * restarts the hide timer. Other kinds only cast the value to HeaderParser.
     */
    public final void updateGpsStatus(ObservableSource gpsFix) {
        CameraActivity cameraActivity = this.activity;
        switch (this.kind) {
            case 0:
                GpsFix gpsFix2 = (GpsFix) gpsFix;
                cameraActivity.gpsListener = gpsFix2;
                cameraActivity.gnssText.setText(GpsFix.fixTypeName(gpsFix2.fixFlags));
                cameraActivity.gnssText.setTextColor(-1);
                // The colour is chosen by comparing the displayed text, so it depends on the exact
                // names returned by fixTypeName: "FIXED" is green (0xFF00FF00), "FLOAT" and "PPP"
                // are orange (0xFFDA9A00), and anything else stays white.
                if (cameraActivity.gnssText.getText().toString().equals("FIXED")) {
                    cameraActivity.gnssText.setTextColor(-16711936);
                } else if (cameraActivity.gnssText.getText().toString().equals("FLOAT") || cameraActivity.gnssText.getText().toString().equals("PPP")) {
                    cameraActivity.gnssText.setTextColor(-2450944);
                }
                Handler handler = cameraActivity.mainHandler;
                TaskRunnable taskRunnable = cameraActivity.hideTask;
                // Removing before posting keeps only one pending hideTask; if fixes keep arriving
                // less than 3 s apart, it never runs.
                handler.removeCallbacks(taskRunnable);
                handler.postDelayed(taskRunnable, 3000L);
                String.format("%.9f %.9f", Double.valueOf(cameraActivity.gpsListener.latitude), Double.valueOf(cameraActivity.gpsListener.longitude));
                break;
            default:
                // The cast throws ClassCastException if a value of another type arrives for a
                // non-zero kind.
                HeaderParser headerParser = (HeaderParser) gpsFix;
                int defaultMode = CameraActivity.DEFAULT_MODE;
                break;
        }
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        switch (this.kind) {
            case 0:
                updateGpsStatus((ObservableSource) obj);
                break;
            default:
                updateGpsStatus((ObservableSource) obj);
                break;
        }
    }
}
