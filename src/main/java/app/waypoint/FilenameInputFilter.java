package app.waypoint;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps typed file names to characters a file name may hold: no path separators, no characters
 * that file systems reserve, no control characters. The rest of the input is kept as typed.
 */
public final class FilenameInputFilter implements InputFilter {
    private static final String RESERVED = "/\\:*?\"<>|";

    /** The dialog it serves: 0 the settings file name, 1 the log and waypoint file names. */
    public final int mode;

    public FilenameInputFilter(int mode) {
        this.mode = mode;
    }

    private static boolean accepts(char c) {
        // Everything below a space (the control characters) and DEL are refused; non-ASCII letters
        // pass.
        return c >= ' ' && c != 0x7f && RESERVED.indexOf(c) == -1;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = null;
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (!accepts(c)) {
                if (kept == null) {
                    // The copy is made only at the first refused character, and it takes the
                    // characters accepted before it.
                    kept = new StringBuilder(source.subSequence(start, i));
                }
            } else if (kept != null) {
                kept.append(c);
            }
        }
        // null keeps the input as typed
        return kept == null ? null : kept.toString();
    }
}
