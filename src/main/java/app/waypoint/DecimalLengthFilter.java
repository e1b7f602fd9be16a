package app.waypoint;

import android.text.InputFilter;
import android.text.Spanned;

import app.tiles.NumberParser;

/**
 * Accepts an edit only while the existing text followed by the new text
 * evaluates to at most 10.
 */
public final class DecimalLengthFilter implements InputFilter {
	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		try {
			// The existing text and the new input are combined without regard to the cursor or the
			// replaced range, so the check ignores dstart and dend. Any text that fails to parse
			// is rejected.
			if (NumberParser.parseValue(dest.toString() + source.toString()) <= 10.0) {
				return source;
			}
		} catch (Exception e) {
		}
		return "";
	}
}
