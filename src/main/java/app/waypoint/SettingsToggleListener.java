package app.waypoint;

import android.widget.CompoundButton;

/**
 * When checked, forces both check boxes on and the type selection to its second entry,
 * and locks them; then refreshes the antenna panel.
 */
public final class SettingsToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final ReceiverPanel dialog;

    public SettingsToggleListener(ReceiverPanel dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Boxes are forced on only when checked; unchecking just unlocks them and keeps their
        // values.
        if (isChecked) {
            dialog.checkA.setChecked(true);
            dialog.checkB.setChecked(true);
            dialog.typeSpinner.setSelection(1);
        }
        boolean enableOptions = !isChecked;
        dialog.checkA.setEnabled(enableOptions);
        dialog.checkB.setEnabled(enableOptions);
        dialog.typeSpinner.setEnabled(enableOptions);
        // The antenna panel is refreshed on every toggle, checked or not.
        dialog.populateReceivers(dialog.antennaPanel, false);
    }
}
