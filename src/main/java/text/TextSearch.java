/*
 * Two static string helpers: a forward substring search that can ignore letter case, and a lookup
 * of the text after the last dot.
 */
package text;

import app.ranges.Interval;
import app.ranges.Progression;

public abstract class TextSearch extends LogFileFilter {

    /**
     * Returns the first index at or after startIndex where other occurs in text, or -1; a negative
     * startIndex is treated as 0.
     */
    public static final int indexOfIgnoreCase(CharSequence text, String other, int startIndex, boolean ignoreCase) {
        // A case-sensitive search in a String is handed straight to String.indexOf.
        if (!ignoreCase && text instanceof String) {
            return ((String) text).indexOf(other, startIndex);
        }
        int endIndex = text.length();
        int start = startIndex < 0 ? 0 : startIndex;
        int length = text.length();
        // The upper bound is text.length() either way, since endIndex and length hold the same
        // value.
        Progression indices = new Interval(start, endIndex > length ? length : endIndex, 1);
        boolean isString = text instanceof String;
        int last = indices.last;
        if (!isString) {
            if (start <= last) {
                int index = start;
                while (true) {
                    int otherLength = other.length();
                    // compares the characters of other with text at index
                    matching:
                    if (index >= 0 && other.length() - otherLength >= 0 && index <= text.length() - otherLength) {
                        for (int offset = 0; offset < otherLength; offset++) {
                            char expected = other.charAt(offset);
                            char actual = text.charAt(index + offset);
                            if (expected != actual) {
                                if (!ignoreCase) {
                                    break matching;
                                }
                                char upperExpected = Character.toUpperCase(expected);
                                char upperActual = Character.toUpperCase(actual);
                                // Characters also match when their uppercase forms, or the
                                // lowercase of those, are equal; for example 'a' and 'A' both give
                                // 'A'.
                                if (upperExpected != upperActual && Character.toLowerCase(upperExpected)
                                        != Character.toLowerCase(upperActual)) {
                                    break matching;
                                }
                            }
                        }
                        // Reached when every character of other matched, so an empty other matches
                        // at the first index scanned.
                        return index;
                    }
                    if (index == last) {
                        break;
                    }
                    index++;
                }
            }
        } else if (start <= last) {
            int index = start;
            while (true) {
                String string = (String) text;
                int otherLength = other.length();
                // regionMatches yields false when other would run past the end of string, so the
                // scan moves on.
                if (!ignoreCase ? other.regionMatches(0, string, index, otherLength)
                        : other.regionMatches(ignoreCase, 0, string, index, otherLength)) {
                    return index;
                }
                if (index == last) {
                    break;
                }
                index++;
            }
        }
        return -1;
    }

    public static String substringAfterLast(String str) {
        // For example "a.b.txt" gives "txt", "name." gives an empty string, and text without a dot
        // comes back whole.
        int lastIndexOf = str.lastIndexOf('.', str.length() - 1);
        if (lastIndexOf == -1) {
            return str;
        }
        String substring = str.substring(lastIndexOf + 1, str.length());
        return substring;
    }
}
