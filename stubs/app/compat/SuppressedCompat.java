// Stands in for Kotlin stdlib's JDK7 platform ReflectThrowable (the Throwable.addSuppressed method found by reflection).
package app.compat;

import java.lang.reflect.Method;

public final class SuppressedCompat {
    public static final Method addSuppressedMethod = find();

    private static Method find() {
        try {
            return Throwable.class.getMethod("addSuppressed", Throwable.class);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }
}
