// Stands in for material's SwipeDismissBehavior with its package-private settings readable (listener, swipeDirection, alpha swipe distances), as app.mapview.MultiHandler's dismiss role (a copy of its accessibility dismiss action) and mode 9 use them.
package behavior;

import android.view.View;

public class SwipeDismissBehavior<V extends View> extends com.google.android.material.behavior.SwipeDismissBehavior<V> {
    public OnDismissListener listener;
    public int swipeDirection = SWIPE_DIRECTION_ANY;
    public float alphaStartSwipeDistance;
    public float alphaEndSwipeDistance = 0.5f;

    @Override
    public void setListener(OnDismissListener listener) {
        super.setListener(listener);
        this.listener = listener;
    }

    @Override
    public void setSwipeDirection(int direction) {
        super.setSwipeDirection(direction);
        this.swipeDirection = direction;
    }

    @Override
    public void setStartAlphaSwipeDistance(float fraction) {
        super.setStartAlphaSwipeDistance(fraction);
        this.alphaStartSwipeDistance = Math.min(Math.max(0f, fraction), 1f);
    }

    @Override
    public void setEndAlphaSwipeDistance(float fraction) {
        super.setEndAlphaSwipeDistance(fraction);
        this.alphaEndSwipeDistance = Math.min(Math.max(0f, fraction), 1f);
    }
}
