package ui;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import app.gnss.RawLogHeader;

import jp.garmerix.drgps.myzox.R;

/**
 * Receiver choice of the raw-data logging dialog (app.net.http.MultiRoleHandler). A listed
 * receiver is copied into the receiver name field, which the Start button saves, and the antenna
 * spinner offers the antenna list with the header's antenna selected (the last entry, "Other",
 * when it is not listed). "Other" opens the free-text receiver name, cleared when it still holds
 * a listed name, and the antenna is then typed in its text field instead of picked.
 */
public final class ReceiverSelectListener implements AdapterView.OnItemSelectedListener {
    public final Context owner;
    public final ArrayAdapter<String> antennaAdapter;
    public final Spinner antennaSpinner;
    public final RawLogHeader packet;
    public final LinearLayout antennaTextLayout;
    public final LinearLayout antennaSpinnerLayout;
    public final LinearLayout receiverTextLayout;
    public final EditText receiverField;
    public final ArrayAdapter<String> receiverAdapter;
    public final EditText antennaField;
    public final ImageView antennaImage;

    public ReceiverSelectListener(Context owner, ArrayAdapter<String> antennaAdapter, Spinner antennaSpinner,
                                  RawLogHeader packet, LinearLayout antennaTextLayout,
                                  LinearLayout antennaSpinnerLayout, LinearLayout receiverTextLayout,
                                  EditText receiverField, ArrayAdapter<String> receiverAdapter,
                                  EditText antennaField, ImageView antennaImage) {
        this.owner = owner;
        this.antennaAdapter = antennaAdapter;
        this.antennaSpinner = antennaSpinner;
        this.packet = packet;
        this.antennaTextLayout = antennaTextLayout;
        this.antennaSpinnerLayout = antennaSpinnerLayout;
        this.receiverTextLayout = receiverTextLayout;
        this.receiverField = receiverField;
        this.receiverAdapter = receiverAdapter;
        this.antennaField = antennaField;
        this.antennaImage = antennaImage;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String receiver = receiverAdapter.getItem(position);
        // Matched anywhere in the text, so any entry containing "Other" opens the free-text
        // fields.
        if (receiver.indexOf("Other") >= 0) {
            receiverTextLayout.setVisibility(View.VISIBLE);
            String current = receiverField.getText().toString();
            // A name the user typed is kept; only a name copied from the list is cleared.
            for (int i = 0; i < receiverAdapter.getCount(); i++) {
                if (receiverAdapter.getItem(i).equals(current)) {
                    receiverField.setText("");
                    break;
                }
            }
            receiverField.requestFocus();
            antennaSpinnerLayout.setVisibility(View.GONE);
            antennaTextLayout.setVisibility(View.VISIBLE);
            // Carries the header's antenna into the text field so it is not lost when switching to
            // typing.
            antennaField.setText(packet.getAntennaType());
            // A typed antenna has no picture.
            antennaImage.setImageDrawable(null);
            return;
        }
        receiverTextLayout.setVisibility(View.GONE);
        // The listed name goes into the field because Start saves the field, not the spinner.
        receiverField.setText(receiver);
        antennaSpinnerLayout.setVisibility(View.VISIBLE);
        antennaTextLayout.setVisibility(View.GONE);
        String[] antennas = owner.getResources().getStringArray(R.array.allAntenna);
        // The list is refilled on each selection, so entries never pile up.
        antennaAdapter.clear();
        antennaAdapter.addAll(antennas);
        antennaSpinner.setAdapter(antennaAdapter);
        // Defaults to the last entry, "Other", when the header's antenna is not in the list.
        int selection = antennas.length - 1;
        for (int i = 0; i < antennas.length; i++) {
            if (antennas[i].equals(packet.getAntennaType())) {
                selection = i;
                break;
            }
        }
        // An empty antenna list leaves selection at -1, and no selection is made.
        if (selection >= 0) {
            antennaSpinner.setSelection(selection);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
