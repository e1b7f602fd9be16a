/*
 * A ScrollView whose scrolling can be switched off at run time, and which records whether a finger
 * is down on it. When scrollingEnabled is false it neither intercepts its children's touches nor
 * claims a new gesture, and touching is updated before that filtering, so it follows the finger
 * either way.
 */
package jp.garmerix.drgps.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView別にロックするためのクラス
 */
public class LockableScrollView extends ScrollView {

    public boolean scrollingEnabled = true;

    /**
     * True from a finger going down on this view until it is lifted, so a scroll listener can
     * tell a touch scroll from one made by code.
     */
    public boolean touching = false;

    public LockableScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev)
    {
        if(!scrollingEnabled)
            return false;
        else
            return super.onInterceptTouchEvent(ev);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent ev)
    {
        // Only ACTION_DOWN is refused when disabled; returning false there keeps the rest of that
        // gesture away from this view, while a gesture already under way still reaches super.
        if(ev.getAction()== MotionEvent.ACTION_DOWN)
            if(!scrollingEnabled)
                return scrollingEnabled;
            else
                return super.onTouchEvent(ev);
        else
            return super.onTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            touching = true;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touching = false;
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setScrollingEnabled(boolean scrollingEnabled)
    {
        this.scrollingEnabled = scrollingEnabled;
    }
}
