package app.ui2;

import java.io.File;
import java.io.FileFilter;

/**
 * Simple FileFilter that accepts filenames containing ".PREF" (case-insensitive).
 */
public final class PrefFileFilter implements FileFilter {

    @Override
    public boolean accept(File f) {
        // The match can be anywhere in the name, so "a.pref.bak" is accepted too.
        if (f.getName().toUpperCase().indexOf(".PREF") != -1) return true;
        return false;
    }
}
