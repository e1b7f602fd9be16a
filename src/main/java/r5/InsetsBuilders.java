/*
 * Static wrappers that create a WindowInsets.Builder, either empty or started from existing
 * insets, and set one inset category on it per call. Every setter mutates the builder passed in,
 * and the changes show only in insets that the caller later builds from it.
 */
package r5;

import android.graphics.Insets;
import android.view.WindowInsets;

public abstract class InsetsBuilders {
    public static WindowInsets.Builder createBuilder() {
        return new WindowInsets.Builder();
    }

    public static WindowInsets.Builder createBuilderFrom(WindowInsets source) {
        return new WindowInsets.Builder(source);
    }

    public static void putTappableInsets(WindowInsets.Builder builder, Insets i) {
        builder.setTappableElementInsets(i);
    }

    public static void putSystemWindowInsets(WindowInsets.Builder builder, Insets i) {
        builder.setSystemWindowInsets(i);
    }

    public static void putStableInsets(WindowInsets.Builder builder, Insets i) {
        builder.setStableInsets(i);
    }

    public static void putMandatoryGestureInsets(WindowInsets.Builder builder, Insets i) {
        builder.setMandatorySystemGestureInsets(i);
    }

    public static void putSystemGestureInsets(WindowInsets.Builder builder, Insets i) {
        builder.setSystemGestureInsets(i);
    }
}
