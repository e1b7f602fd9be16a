/*
 * Hands a chosen file and its open input stream to the data-list fragment once the dialog is
 * confirmed. When replaceExisting is set it calls importSimFile, otherwise saveStream. The stream
 * is only held here; reading and closing it is left to the fragment method it is passed to.
 */
package app.datalog.ui;

import android.content.DialogInterface;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.InputStream;

public final class ImportClickListener implements DialogInterface.OnClickListener {
    public final DataListFragment fragment;
    public final File file;
    public final boolean replaceExisting;
    public final InputStream stream;

    /**
     * The constructor takes an auto-close stream over a ParcelFileDescriptor but keeps it as a
     * plain InputStream.
     */
    public ImportClickListener(DataListFragment fragment, File file, boolean replaceExisting, ParcelFileDescriptor.AutoCloseInputStream stream) {
        this.fragment = fragment;
        this.file = file;
        this.replaceExisting = replaceExisting;
        this.stream = stream;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        File file = this.file;
        String name = file.getName().toLowerCase();
        boolean replaceExisting = this.replaceExisting;
        InputStream stream = this.stream;
        DataListFragment fragment = this.fragment;
        if (replaceExisting) {
            fragment.importSimFile(file, stream);
        } else {
            fragment.saveStream(file, stream);
        }
    }
}
