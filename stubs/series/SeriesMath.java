// Stands in for R8's synthetic outline class that the renamer called series.SeriesMath: two outlined StringBuilder chains of Waypoint.toXml
package series;

import java.util.Locale;

public final class SeriesMath {
    /**
     * Appends String.format(format, args) and close to builder; returns a new builder holding
     * indent, for the next tag.
     */
    public static StringBuilder formatValue(String format, Object[] args, StringBuilder builder, String close, String indent) {
        builder.append(String.format(Locale.US, format, args));
        builder.append(close);
        return new StringBuilder().append(indent);
    }

    /** Appends tag to prefix (an indent) and the result to builder. */
    public static void appendTag(StringBuilder prefix, String tag, StringBuilder builder) {
        builder.append(prefix.append(tag).toString());
    }
}
