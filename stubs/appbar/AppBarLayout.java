// Stands in for material's AppBarLayout with its private window-insets state readable (lastInsets, statusBarForeground, getTopInset), as app.mapview.MultiHandler's insets role (a copy of AppBarLayout's own insets listener) reads and writes it.
package appbar;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.view.WindowInsetsCompat;

public class AppBarLayout extends com.google.android.material.appbar.AppBarLayout {
    /**
     * Only callers set this; the superclass tracks insets separately.
     */
    public WindowInsetsCompat lastInsets;
    public Drawable statusBarForeground;

    public AppBarLayout(Context context) {
        super(context);
    }

    @Override
    public void setStatusBarForeground(Drawable drawable) {
        super.setStatusBarForeground(drawable);
        statusBarForeground = drawable;
    }

    /** The top system-window inset kept from the last insets, 0 without any. */
    public int getTopInset() {
        return lastInsets != null ? lastInsets.getSystemWindowInsetTop() : 0;
    }
}
