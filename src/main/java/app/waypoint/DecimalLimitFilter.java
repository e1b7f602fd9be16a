package app.waypoint;

import android.text.InputFilter;
import android.text.Spanned;

import app.tiles.NumberParser;

/**
 * Accepts an edit only while the text resulting from the edit
 * evaluates to at most 10.
 */
public final class DecimalLimitFilter implements InputFilter {
	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		try {
			// The new input replaces the range dstart..dend of the existing text, and the check
			// applies to the resulting text. Any text that fails to parse is rejected.
			String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end).toString()
					+ dest.subSequence(dend, dest.length()).toString();
			// Empty text and a lone "-" parse as 0 and pass, so the field can be cleared. Negative
			// values pass. "NaN" fails the comparison and is rejected.
			if (NumberParser.parseValue(result) <= 10.0) {
				return source;
			}
		} catch (Exception e) {
		}
		// An empty result drops the whole inserted text and leaves the field unchanged.
		return "";
	}
}
