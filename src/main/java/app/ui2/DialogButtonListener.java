/*
 * Dialog button handler whose kind picks the service call: kind 0 sends one event and any other
 * kind sets an event flag. Both do nothing while the activity holds no bound location service.
 */
package app.ui2;

import android.content.DialogInterface;

import jp.garmerix.drgps.DrGPSLocationService;
import jp.garmerix.drgps.MainActivity;

public final class DialogButtonListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final MainActivity activity;

    public DialogButtonListener(MainActivity activity, int i) {
        kind = i;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (kind) {
            case 0:
                if (activity.locationService != null) {
                    DrGPSLocationService.sendEvent(4194304);
                }
                break;
            default:
                if (activity.locationService != null) {
                    DrGPSLocationService.setEventFlag(512, 8);
                }
        }
    }
}
