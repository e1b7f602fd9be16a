package gestures;

import android.view.MotionEvent;
import android.view.GestureDetector;
import android.widget.ImageView;

import jp.garmerix.drgps.FullImageActivity;

/**
 * Taps on the full image: a single tap shows the action bar, which the activity's backCallback
 * hides again after three seconds; a double tap fits the current image back to the screen.
 */
public final class GestureListener extends GestureDetector.SimpleOnGestureListener {
    public final FullImageActivity activity;

    public GestureListener(FullImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().show();
            activity.handler.removeCallbacks(activity.backCallback);
            activity.handler.postDelayed(activity.backCallback, 3000L);
        }
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        int pos = activity.viewPager.getCurrentItem();
        // Pages carry position + 1 as their tag (FullImagePagerAdapter).
        activity.fitImageToView((ImageView) activity.viewPager.findViewWithTag(pos + 1));
        return true;
    }
}
