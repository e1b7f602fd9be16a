// Stands in for CameraX's Preconditions and TraceUtil outlines (CameraX is not served), which the renamer merged as checks.Configuration2.
package checks;

public final class Configuration2 {
    /** The name of a trace section, cut to the 127 characters Trace allows. */
    public static String traceSectionName(String name) {
        return name.length() <= 127 ? name : name.substring(0, 127);
    }

    public static <T> T requireNotNull(T value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }

    public static void check(String message, boolean condition) {
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }
}
