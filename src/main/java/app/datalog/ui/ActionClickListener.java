/*
 * Handles a data-list dialog button, with the int action choosing the outcome. Action 1 ends the
 * list's action mode. Action 2 creates a GPX file, named from the fragment's suffix text field,
 * that holds only a header and closing tag, and puts it at the top of the list. Action 0 deletes
 * the file of each selected entry, and action 3 or any other value finishes the host activity. It
 * reads and changes the fragment's items, adapter, listView and text field directly, so the
 * fragment's views must exist when it runs.
 */
package app.datalog.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;

import app.bt.LogWriter;
import app.tiles.PrefUtil;
import app.upload.FileEvents;
import gpx.GpxDocument;
import jp.garmerix.drgps.myzox.R;
import model.FileEntry;

public final class ActionClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final DataListFragment fragment;

    public ActionClickListener(DataListFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 1:
                DataListFragment.finishActionMode();
                break;
            case 2: {
                DataListFragment selected = fragment;
                String path = selected.suffixEdit.getText().toString();
                FileEntry entry = new FileEntry();
                Context context = selected.getContext();
                // PrefUtil.filePath turns the typed text into the full path used for both the
                // exists check and the write.
                String resolvedPath = PrefUtil.filePath(context, path);
                File fallback = new File(resolvedPath);
                File file = null;
                Writer writer = null;
                // only a file that does not exist yet is created; otherwise the entry gets no file
                try {
                    if (!fallback.exists()) {
                        // If opening or writing throws, file stays null, so no entry is added and
                        // the "already exists" toast below is shown.
                        writer = new FileWriter(fallback, false);
                        writer.write("<?xml version='1.0' encoding='utf-8' ?>\n" + GpxDocument.gpxHeader(context, "gpx") + "</gpx>\r\n");
                        file = fallback;
                    }
                } catch (FileNotFoundException ignored) {
                } catch (IOException ignored) {
                } finally {
                    // The writer is closed in finally after success or failure; a failing close is
                    // ignored and does not reset file.
                    if (writer != null) {
                        try {
                            writer.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
                entry.file = file;
                ArrayList<FileEntry> entries = selected.items;
                if (file != null) {
                    // The new entry gets an empty GpxDocument and goes to index 0 so it is listed
                    // first.
                    entry.document = new GpxDocument();
                    entries.add(0, entry);
                    selected.adapter.notifyDataSetChanged();
                } else {
                    Context context2 = selected.getContext();
                    Toast toast = Toast.makeText(context2, "Error! Already exists file.", Toast.LENGTH_LONG);
                    toast.show();
                }
                // The list scrolls to the top whenever it has any entry, also after a failed
                // creation.
                if (entries.size() > 0) {
                    selected.listView.setSelectionFromTop(0, 0);
                }
            } break;
            case 3:
                fragment.getActivity().finish();
                break;
            case 0: {
                DataListFragment selected = fragment;
                int deleted = 0;
                ArrayList<FileEntry> entries = selected.items;
                // Walking backwards means removing index i never shifts an entry that is still to
                // be visited.
                for (int i = entries.size() - 1; i >= 0; i--) {
                    if (entries.get(i).selected) {
                        File file = entries.get(i).file;
                        // A file whose name LogWriter.isFileListed reports is kept. Otherwise it
                        // counts as gone if delete() succeeds or it no longer exists, and only
                        // then is it dropped from the list and reported to FileEvents.deleteFile.
                        if (!LogWriter.isFileListed(file.getName()) && (file.delete() || !file.exists())) {
                            entries.remove(i);
                            FileEvents.deleteFile(file.getName());
                            deleted++;
                        }
                    }
                }
                // The count toast appears only when at least one file went, while the action mode
                // is ended in every case.
                if (deleted > 0) {
                    Toast.makeText(selected.activity, String.format(selected.getString(R.string.deleted_message), deleted), Toast.LENGTH_LONG).show();
                }
                DataListFragment.finishActionMode();
            } break;
            default:
                fragment.getActivity().finish();
                break;
        }
    }
}
