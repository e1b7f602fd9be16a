// Stands in for the package-private cardview RoundRectDrawable fields and calls used by app.image.options.NoOpBitmapPool.
package card;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public abstract class CardDrawable extends Drawable {
    public float padding;
    public float radius;
    public boolean useCompatPadding;
    public boolean preventCornerOverlap;

    /**
     * Does nothing here; cardview recomputes the drawn bounds, inset for padding.
     */
    public void updateBounds(Rect bounds) {
    }
}
