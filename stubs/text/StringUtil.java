// Stands in for R8's synthetic outline class that the renamer called text.StringUtil: outlined StringBuilder chains and two outlined null checks
package text;

import java.util.Objects;

public final class StringUtil {
    /** a + b. */
    public static String concat(String first, String second) {
        return first + second;
    }

    /** builder, then a and b appended, as a String. */
    public static String concat(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }

    /** The same outlined chain under the name MeshPackage calls it by. */
    public static String join(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }

    /** The same outlined chain under the name Waypoint calls it by. */
    public static String appendIndent(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }

    /** A builder that starts with text. */
    public static StringBuilder builder(String text) {
        return new StringBuilder().append(text);
    }

    /** first, a, second, b, third in a builder (e.g. "[", 640, "x", 480, "], "). */
    public static StringBuilder startBuilder(String first, int a, String second, int b, String third) {
        return new StringBuilder().append(first).append(a).append(second).append(b).append(third);
    }

    /** An outlined null check (CameraInitTask). */
    public static void requireValue(Object value) {
        Objects.requireNonNull(value);
    }
}
