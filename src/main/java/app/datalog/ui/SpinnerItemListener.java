/*
 * Handles spinner selections for three panels, chosen by kind. Kind 0 shows the layout passed as
 * data only for position 2. Kind 1 stores the chosen id from the data array as a ReceiverPanel's
 * receiver name. Other kinds drive an AntennaPanel: a label containing "Other" opens manual entry,
 * while any other label fills the antenna type, its height and its icon. target and data are
 * untyped and cast per kind, so each listener must be built with matching objects.
 */
package app.datalog.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.waypoint.AntennaPanel;
import app.waypoint.ReceiverPanel;

public final class SpinnerItemListener implements AdapterView.OnItemSelectedListener {

    public final int kind;
    public final Object target;
    public final Object data;

    public SpinnerItemListener(Object target, int kind, Object data) {
        this.kind = kind;
        this.target = target;
        this.data = data;
    }

    @Override
    public void onItemSelected(AdapterView<?> parentView, View selectedView, int position, long id) {
        switch (kind) {
            case 0: {
                LinearLayout layout = (LinearLayout) data;
                layout.setVisibility(position == 2 ? View.VISIBLE : View.GONE);
            } break;
            case 1: {
                final String[] ids = (String[]) data;
                ReceiverPanel panel = (ReceiverPanel) target;
                String selectedId;
                // A position outside the id array stores an empty name instead of throwing.
                if (position < 0 || position >= ids.length) {
                    selectedId = "";
                } else {
                    selectedId = ids[position];
                }
                panel.settings.rcvName = selectedId;
            } break;
            default: {
                TextView itemView = (TextView) selectedView;
                AntennaPanel panel = (AntennaPanel) target;
                // With no selected view, only the total is recomputed.
                if (itemView != null) {
                    String label = itemView.getText().toString();
                    if (label.indexOf("Other") >= 0) {
                        panel.iconView.setImageDrawable(null);
                        panel.offsetInput.setEnabled(true);
                        panel.container.setVisibility(LinearLayout.VISIBLE);
                        final String[] ids = (String[]) data;
                        String currentId = panel.valueInput.getText().toString();
                        String[] knownIds = ids;
                        boolean matched = false;
                        for (int i = 0; i < knownIds.length; i++) {
                            if (knownIds[i].equals(currentId)) {
                                matched = true;
                                break;
                            }
                        }
                        // a known preset name is cleared so a custom value can be typed
                        if (matched) {
                            panel.valueInput.setText("");
                        }
                    } else {
                        // For a preset the offset is locked and filled from antennaHeight of the
                        // type just written; e.g. a height of 1.5 shows "1.5".
                        panel.offsetInput.setEnabled(false);
                        panel.container.setVisibility(LinearLayout.GONE);
                        String selectedType = (String) panel.antennaSpinner.getAdapter().getItem(position);
                        panel.valueInput.setText(selectedType);
                        double height = ReceiverPanel.antennaHeight(panel.valueInput.getText().toString());
                        panel.offsetInput.setText(Double.toString(height));
                        int icon = ReceiverPanel.drawableForReceiver(itemView.getText().toString());
                        ImageView iconView = panel.iconView;
                        // A resource id of 0 or less means no icon, so the image is cleared.
                        if (icon > 0) {
                            iconView.setImageResource(icon);
                        } else {
                            iconView.setImageDrawable(null);
                        }
                    }
                }
                // The total is recomputed after every selection in this branch, whichever case
                // ran.
                ReceiverPanel.updateTotal(panel);
            } break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parentView) {
    }
}
