/*
 * Handles the log list's confirm dialog: action 0 clears the pending command and raises service
 * event 0x2000000 with a type derived from the section, while any other action only ends the
 * action mode.
 */
package app.datalog.ui;

import android.content.DialogInterface;

import jp.garmerix.drgps.DrGPSLocationService;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final LogListFragment fragment;

    public ConfirmClickListener(LogListFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 0: {
                LogListFragment fragment = this.fragment;
                // Example: section 1 gives 0x100 + 4 = 0x104, and every other section gives 4.
                int type = fragment.sectionNumber == 1 ? 0x100 : 0;
                type += 4;
                fragment.pendingCommand = 0;
                DrGPSLocationService.setEventFlag(0x2000000, type);
            } break;
            default:
                LogListFragment.finishActionMode();
                break;
        }
    }
}
