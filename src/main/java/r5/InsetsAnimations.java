/*
 * Static one-line wrappers over the WindowInsets animation, builder and controller APIs. These
 * exist only from Android API level 30, so callers must check the level first. Each call acts
 * directly on the object passed in.
 */
package r5;

import android.graphics.Insets;
import android.view.WindowInsets;
import android.view.WindowInsetsAnimation;
import android.view.WindowInsetsController;
import android.view.animation.DecelerateInterpolator;

public abstract class InsetsAnimations {
    public static WindowInsetsAnimation.Bounds createBounds(Insets lower, Insets upper) {
        return new WindowInsetsAnimation.Bounds(lower, upper);
    }

    public static WindowInsetsAnimation createAnimation(int typeMask, DecelerateInterpolator interpolator, long durationMillis) {
        return new WindowInsetsAnimation(typeMask, interpolator, durationMillis);
    }

    public static void doNothing() {
    }

    public static void putInsetsAt(WindowInsets.Builder builder, int typeSingleIndex, Insets i) {
        builder.setInsets(typeSingleIndex, i);
    }

    public static void setBarsTransientBySwipe(WindowInsetsController controller) {
        controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }

    /**
     * setSystemBarsAppearance changes only the bits in its mask, so this turns on light navigation
     * bars and leaves other appearance flags as they were.
     */
    public static void setLightSystemBars(WindowInsetsController controller) {
        controller.setSystemBarsAppearance(
                WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS,
                WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS
        );
    }

    /**
     * Passing 0 with the same mask clears only the light navigation bars flag.
     */
    public static void clearLightSystemBars(WindowInsetsController controller) {
        controller.setSystemBarsAppearance(
                0,
                WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS
        );
    }
}
