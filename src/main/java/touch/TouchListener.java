package touch;

import android.view.MotionEvent;
import android.view.View;

import jp.garmerix.drgps.FullImageActivity;

/**
 * Touches on the full image pager (kind 1): the pinch and tap/drag detectors see every event
 * first. While a pinch is in progress the pager does not get the event, so it does not turn the
 * page.
 */
public final class TouchListener implements View.OnTouchListener {
    public final int kind;
    public final FullImageActivity activity;

    public TouchListener(int kind, FullImageActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Both detectors get every event, including those kept from the pager.
        activity.scaleDetector.onTouchEvent(event);
        activity.gestureDetector.onTouchEvent(event);
        // True consumes the event. The pointer count also holds back a second finger's first
        // events, before the scale detector reports a pinch in progress.
        return activity.scaleDetector.isInProgress() || event.getPointerCount() > 1;
    }
}
