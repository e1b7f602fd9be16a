/*
 * Converts a track read from an input stream into a GPX file. It reads the format, name, metadata
 * source and point option from the dialog's views and loads coordinate settings into a
 * DispatchHolder. PackageVerifier.readTrackFile then builds the document, whose XML is written to
 * the target path, registered with FileEvents, and followed by a reload of the fragment's list.
 * Any exception shows an error toast and finishes the host activity.
 */
package app.datalog.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.File;
import java.io.InputStream;

import app.misc.DispatchHolder;
import app.tiles.NumberParser;
import app.verify.PackageVerifier;
import app.waypoint2.CoordinateConfig;
import app.upload.FileEvents;
import gpx.GpxDocument;
import gpx.Waypoint;
import jp.garmerix.drgps.myzox.R;

public final class SaveFileClickListener implements DialogInterface.OnClickListener {
    public final DataListFragment owner;
    public final Spinner formatSpinner;
    public final EditText nameEdit;
    public final Spinner sourceSpinner;
    public final Spinner optionSpinner;
    public final File targetFile;
    public final InputStream sourceStream;

    public SaveFileClickListener(DataListFragment owner, Spinner formatSpinner, EditText nameEdit,
                          Spinner sourceSpinner, Spinner optionSpinner,
                          File targetFile, InputStream sourceStream) {
        this.owner = owner;
        this.formatSpinner = formatSpinner;
        this.nameEdit = nameEdit;
        this.sourceSpinner = sourceSpinner;
        this.optionSpinner = optionSpinner;
        this.targetFile = targetFile;
        this.sourceStream = sourceStream;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        int raw = formatSpinner.getSelectedItemPosition();
        // Positions 0-3 map straight to coordType; higher positions use coordType 3 with
        // coordSystem position minus 2. Examples: position 2 gives 2 and 0, position 3 gives 3 and
        // 1, position 5 gives 3 and 3.
        int units = (raw > 3) ? 3 : raw;
        int geoidMode = (units == 3) ? raw - 2 : 0;
        String nameText = nameEdit.getText().toString();
        // The first source choice takes its metadata text from Waypoint.datumName; any other uses
        // the fixed "The current".
        String metaSource = (sourceSpinner.getSelectedItemPosition() == 0)
                ? Waypoint.datumName()
                : "The current";
        boolean includePoints = optionSpinner.getSelectedItemPosition() == 0;
        DataListFragment owner = this.owner;
        try {
            DispatchHolder holder = new DispatchHolder(19);
            // The cast requires the holder made with 19 to keep a CoordinateConfig in fourth.
            CoordinateConfig config = (CoordinateConfig) holder.fourth;
            // Stored settings load first so the two dialog values then override them, before
            // elevation data loads and the stream is read.
            config.load(owner.getContext());
            config.coordType = units;
            config.coordSystem = geoidMode;
            holder.loadElevationData();
            GpxDocument document = PackageVerifier.readTrackFile(sourceStream, includePoints, holder, nameText, metaSource);
            Context context = owner.getContext();
            String path = targetFile.getPath();
            NumberParser.writeFile(path, document.toXml(context));
            FileEvents.upsertFile(path);
            String message = String.format("%s\nSave %s Successful!", owner.getString(R.string.app_title), targetFile.getName());
            Toast.makeText(owner.activity, message, Toast.LENGTH_SHORT).show();
            owner.reloadList();
        } catch (Exception e) {
            Toast.makeText(owner.activity, owner.getString(R.string.app_title) + " Error!\n" + e.getMessage(), Toast.LENGTH_SHORT).show();
            owner.getActivity().finish();
        }
    }
}
