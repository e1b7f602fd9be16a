/*
 * Dialog button handler that reads three text fields as floats and stores them in preferences
 * under camera_offset_x, camera_offset_y and camera_offset_z, whichever button was pressed.
 */
package app.camera.task;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;

import app.tiles.NumberParser;

public final class CameraOffsetListener implements DialogInterface.OnClickListener {
    public final EditText offsetXField;
    public final EditText offsetYField;
    public final EditText offsetZField;
    public final SharedPreferences preferences;

    public CameraOffsetListener(EditText offsetXField, EditText offsetYField, EditText offsetZField, SharedPreferences preferences) {
        this.offsetXField = offsetXField;
        this.offsetYField = offsetYField;
        this.offsetZField = offsetZField;
        this.preferences = preferences;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // All three values are parsed before the editor is opened, so if any parse throws, no
        // offset is stored and the previous values stay.
        String xText = this.offsetXField.getText().toString();
        float offsetX = NumberParser.parseFloat(xText);
        float offsetY = NumberParser.parseFloat(this.offsetYField.getText().toString());
        float offsetZ = NumberParser.parseFloat(this.offsetZField.getText().toString());
        SharedPreferences.Editor edit = this.preferences.edit();
        edit.putFloat("camera_offset_x", offsetX);
        edit.putFloat("camera_offset_y", offsetY);
        edit.putFloat("camera_offset_z", offsetZ);
        // apply puts the three keys into memory together in one batch and writes them to disk
        // asynchronously, so readers never see only some of the new offsets.
        edit.apply();
    }
}
