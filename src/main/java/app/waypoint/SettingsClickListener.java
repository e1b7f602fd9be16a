/*
 * Handles two buttons of a ReceiverPanel, chosen by kind. A nonzero kind advances the session name
 * in the summary field, then enables the apply button only when a GPX file for that session
 * already exists. Kind 0 copies the dialog's inputs into the panel's WaypointSettings and blanks
 * the reference-station fields that the survey type leaves unused. It then either refuses a
 * conflicting session, or saves, retitles the main activity and dismisses the dialog.
 */
package app.waypoint;

import android.view.View;
import android.widget.Toast;

import app.tiles.NumberParser;
import app.waypoint2.WaypointSettings;

import java.io.File;

import jp.garmerix.drgps.MainActivity;
import jp.garmerix.drgps.myzox.R;

public final class SettingsClickListener implements View.OnClickListener {
    public final int kind;
    public final ReceiverPanel dialog;

    public SettingsClickListener(ReceiverPanel receiverPanel, int i) {
        this.kind = i;
        this.dialog = receiverPanel;
    }

    @Override
    public final void onClick(View v) {
        ReceiverPanel dialog = this.dialog;
        if (this.kind != 0) {
            String nextSession = WaypointSettings.nextSession(dialog.summaryText.getText().toString(), false);
            dialog.summaryText.setText(nextSession);
            String session = dialog.summaryText.getText().toString();
            // The existence check uses the text as read back from the field, so the apply button
            // follows the name the user actually sees.
            boolean exists = new File(WaypointSettings.buildGpxFileName(dialog.activity, session)).exists();
            dialog.applyButton.setEnabled(exists);
            return;
        }
        WaypointSettings settings = dialog.settings;
        AntennaPanel antennaPanel = dialog.customPanel;
        AntennaPanel antennaPanel2 = dialog.antennaPanel;
        try {
            settings.session = dialog.summaryText.getText().toString();
            settings.workerName = dialog.extraInput.getText().toString();
            // Spinner positions 0, 1 and 2 map to three survey-type strings, the third being a
            // fixed escaped string. Any other position leaves the earlier surveyType unchanged.
            int sIdx = dialog.modeSpinner.getSelectedItemPosition();
            if (sIdx == 0) {
                settings.surveyType = "GNSS";
            }
            if (sIdx == 1) {
                settings.surveyType = "RTK";
            }
            if (sIdx == 2) {
                settings.surveyType = "\u30cd\u30c3\u30c8\u30ef\u30fc\u30af\u578bRTK";
            }
            settings.rcvName = dialog.nameInput.getText().toString();
            settings.rcvSn = dialog.commentInput.getText().toString();
            settings.antType = antennaPanel2.valueInput.getText().toString();
            settings.antNum = dialog.memoInput.getText().toString();
            settings.antMeasure = NumberParser.parseDouble(antennaPanel2.heightInput.getText().toString());
            settings.antConst = NumberParser.parseDouble(antennaPanel2.offsetInput.getText().toString());
            // interval holds the selected spinner index itself, narrowed to a byte.
            settings.interval = (byte) dialog.typeSpinner.getSelectedItemPosition();
            settings.fixCheck = dialog.checkA.isChecked();
            settings.jsurveyCheck = dialog.customCheck.isChecked();
            settings.basePosCheck = dialog.checkB.isChecked();
            settings.refPosNum = dialog.fieldA.getText().toString();
            settings.refPosName = dialog.fieldB.getText().toString();
            settings.refRcvName = dialog.fieldC.getText().toString();
            settings.refRcvNum = dialog.fieldD.getText().toString();
            settings.refInterval = NumberParser.parseFloat(dialog.fieldE.getText().toString());
            settings.refMinElev = NumberParser.parseShort(dialog.fieldF.getText().toString());
            settings.refAntName = antennaPanel.valueInput.getText().toString();
            settings.refAntBottom = NumberParser.parseDouble(antennaPanel.heightInput.getText().toString());
            settings.refAntConst = NumberParser.parseDouble(antennaPanel.offsetInput.getText().toString());
            settings.refAntNum = dialog.fieldG.getText().toString();
            // A getSurveyType of 1 keeps every reference field. A value of 0 also blanks the
            // reference position number and name. Any other value keeps those two but blanks the
            // reference receiver, interval, elevation and antenna fields.
            if (settings.getSurveyType() != 1) {
                if (settings.getSurveyType() == 0) {
                    settings.refPosNum = "";
                    settings.refPosName = "";
                }
                settings.refRcvName = "";
                settings.refRcvNum = "";
                settings.refInterval = 0.0f;
                settings.refMinElev = 0;
                settings.refAntName = "";
                settings.refAntBottom = 0.0d;
                settings.refAntConst = 0.0d;
                settings.refAntNum = "";
            }
            WaypointSettings waypointSettings = dialog.pendingSettings;
            // A pending settings object with the same session name but different content blocks
            // the save. A long toast appears and the dialog stays open with nothing written.
            if (waypointSettings != null && settings.session.equals(waypointSettings.session) && !waypointSettings.isSameSettings(settings)) {
                Toast.makeText(dialog.activity, R.string.session_dlg_session_inc_msg, 1).show();
                return;
            }
            // Saving comes before retitling and dismissal, so if save throws, the dialog stays
            // open and the title is unchanged.
            settings.save(dialog.activity);
            MainActivity activity = dialog.activity;
            activity.updateSessionTitle(settings.session, settings.getSurveyType());
            dialog.dialog.dismiss();
            return;
        } catch (Exception e) {
            // Any exception from reading, parsing or saving ends here. A null message shows as the
            // text null after the Error! prefix.
            StringBuilder sb = new StringBuilder("\nError!\n");
            sb.append(e.getMessage());
            Toast.makeText(dialog.activity, sb.toString(), 1).show();
            return;
        }
    }
}
