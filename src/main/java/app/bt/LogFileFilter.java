/*
 * Accepts files whose upper-cased names contain .CSV, .GPX, .KML or .TXT, and .UBX only when
 * includeUbx is set. The match can fall anywhere in the name, so "a.txt.bak" passes.
 */
package app.bt;

import java.io.File;
import java.io.FileFilter;

public final class LogFileFilter implements FileFilter
{
    public final boolean includeUbx;

    public LogFileFilter(final boolean includeUbx) {
        this.includeUbx = includeUbx;
    }

    @Override
    public final boolean accept(final File file) {
        final String upperCase = file.getName().toUpperCase();
        return upperCase.indexOf(".CSV") != -1 || upperCase.indexOf(".GPX") != -1 || upperCase.indexOf(".KML") != -1 || upperCase.indexOf(".TXT") != -1 || (this.includeUbx && upperCase.indexOf(".UBX") != -1);
    }
}
