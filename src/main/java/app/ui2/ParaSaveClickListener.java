/*
 * Handles the dialog's OK button by copying the three edit fields into a MeshPackage and saving
 * the list. With a null paraFile, a new package is created and appended to activity.paramList;
 * otherwise the given package is edited in place. The adapter is then refreshed, the list written
 * with saveXml, and any save error shown as a toast.
 */
package app.ui2;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import app.tiles.NumberParser;
import app.waypoint2.MeshPackage;
import jp.garmerix.drgps.SemiDynaParaListActivity;

/**
 * ok ボタンをクリックして、パラメータファイル情報を保存する。
 */
public final class ParaSaveClickListener implements DialogInterface.OnClickListener {

    public final SemiDynaParaListActivity activity;
    public final MeshPackage paraFile;
    public final EditText filenameEdit;
    public final EditText yearEdit;
    public final EditText versionEdit;

    public ParaSaveClickListener(SemiDynaParaListActivity activity,
                                 MeshPackage paraFile,
                                 EditText filenameEdit,
                                 EditText yearEdit,
                                 EditText versionEdit) {
        this.activity = activity;
        this.paraFile = paraFile;
        this.filenameEdit = filenameEdit;
        this.yearEdit = yearEdit;
        this.versionEdit = versionEdit;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MeshPackage file = paraFile;
        if (paraFile == null) {
            file = new MeshPackage();
        }
        file.zipName = filenameEdit.getText().toString();
        file.year = NumberParser.toInt(yearEdit.getText().toString());
        file.version = versionEdit.getText().toString();

        // Only a newly created package is added; an edited one is already in the list.
        if (paraFile == null) {
            activity.paramList.add(file);
        }

        // Resetting kind to 0 makes ParaFileAdapter check the install file again, since the zip
        // name may have changed.
        file.kind = 0;
        activity.adapter.notifyDataSetChanged();

        // The list and the display are already updated before the save, so a failed save leaves
        // them changed while the toast shows the error.
        try {
            activity.paramList.saveXml(activity);
        } catch (Exception ex) {
            Toast.makeText(activity, ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
