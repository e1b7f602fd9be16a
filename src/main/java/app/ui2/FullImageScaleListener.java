/*
 * Pinch-zoom for the current full-image page. onScaleBegin captures the gesture focus and finds
 * the visible ImageView by the tag position plus one. onScale post-multiplies the activity's
 * shared imageMatrix and pushes it to that view, and onScaleEnd clears exifLoaded.
 */
package app.ui2;

import android.graphics.Matrix;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import jp.garmerix.drgps.FullImageActivity;

public final class FullImageScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    public float focusX, focusY;
    public final FullImageActivity activity;

    public FullImageScaleListener(FullImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        activity.scale = detector.getScaleFactor();

        // Each event's factor, not the total zoom, is clamped to 0.5 through 10, so 12 becomes 10
        // and 0.3 becomes 0.5; the matrix accumulates the steps.
        activity.scale = Math.max(0.5f, Math.min(activity.scale, 10.0f));
        // Scaling pivots on the focus saved at gesture start, not the moving focus.
        activity.imageMatrix.postScale(activity.scale, activity.scale, focusX, focusY);

        if (activity.pendingView != null) {
            activity.pendingView.setImageMatrix(activity.imageMatrix);
        }

        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        focusX = detector.getFocusX();
        focusY = detector.getFocusY();

        activity.exifLoaded = true;
        activity.fitPending = false;
        int pos = activity.viewPager.getCurrentItem();
        activity.pendingView = (ImageView) activity.viewPager.findViewWithTag(pos + 1);

        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        activity.exifLoaded = false;
    }
}
