// Stands in for R8's synthetic outline class that the renamer called app.text.StringUtil: outlined StringBuilder chains
package app.text;

public final class StringUtil {
    /** a + b. */
    public static String concat(String first, String second) {
        return first + second;
    }

    /** builder, then a and b appended, as a String. */
    public static String append(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }
}
