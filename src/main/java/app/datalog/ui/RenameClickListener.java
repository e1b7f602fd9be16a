/*
 * Renames one list entry's file to the fragment's suffix text plus an extension chosen by section:
 * "_wpt.gpx" in section 1, ".nmea.txt" in section 2, otherwise the file's own extension from
 * NumberParser.extension. On success it puts the renamed file into the entry at index, redraws,
 * and reports the old name deleted and the new name added to FileEvents.
 */
package app.datalog.ui;

import android.content.DialogInterface;

import java.io.File;

import app.tiles.NumberParser;
import app.upload.FileEvents;
import model.FileEntry;

public final class RenameClickListener implements DialogInterface.OnClickListener {
    public final DataListFragment fragment;
    public final FileEntry entry;
    public final int index;

    public RenameClickListener(DataListFragment fragment, FileEntry entry, int index) {
        this.fragment = fragment;
        this.entry = entry;
        this.index = index;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DataListFragment selected = fragment;
        int mode = selected.sectionNumber;
        FileEntry entry = this.entry;
        String extension;
        if (mode == 1) {
            extension = "_wpt.gpx";
        } else {
            extension = mode == 2 ? ".nmea.txt" : "." + NumberParser.extension(entry.file.getAbsolutePath());
        }
        // Example: text "trip" in section 2 gives "/trip.nmea.txt", and the leading slash is part
        // of what renameFile and upsertFile receive.
        String renamed = "/" + selected.suffixEdit.getText().toString() + extension;
        File renamedFile = DataListFragment.renameFile(selected.activity, entry.file, renamed);
        if (renamedFile != null) {
            ((FileEntry) selected.items.get(index)).file = renamedFile;
            selected.adapter.notifyDataSetChanged();
            FileEvents.deleteFile(entry.file.getName());
            FileEvents.upsertFile(renamed);
        }
    }
}
