// Stands in for R8's synthetic outline class that the renamer called app.util.StringUtil: outlined StringBuilder chains and kotlinx.coroutines' ServiceLoader lookup of the exception handlers
package app.util;

import java.util.Iterator;
import java.util.ServiceLoader;

import coroutines.ExceptionHandler;

public final class StringUtil {
    /** a + b. */
    public static String concat(String first, String second) {
        return first + second;
    }

    /** A builder that starts with text. */
    public static StringBuilder builder(String text) {
        return new StringBuilder().append(text);
    }

    /** The CoroutineExceptionHandler services on the class path (SequenceHolder lists them once). */
    public static Iterator loadIterator() {
        return ServiceLoader.load(ExceptionHandler.class, ExceptionHandler.class.getClassLoader()).iterator();
    }
}
