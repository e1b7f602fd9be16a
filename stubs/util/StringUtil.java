// Stands in for R8's synthetic outline class that the renamer called util.StringUtil: an outlined null check and the Maps renderer name, as KeyDispatchHelper (androidx.core and Maps internals) calls them
package util;

import java.util.Objects;

public final class StringUtil {
    /** An outlined null check (the unhandled-key listener before R8's "throw null"). */
    public static void requireListener(Object listener) {
        Objects.requireNonNull(listener);
    }

    /** The name of a Maps renderer type for the log: 1 LEGACY, 2 LATEST. */
    public static String rendererName(int rendererType) {
        return rendererType == 1 ? "LEGACY" : rendererType == 2 ? "LATEST" : "null";
    }
}
