package app.ui;

import android.view.View;
import android.view.ViewTreeObserver;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.transformation.ExpandableBehavior;

import expandable.ExpandableWidget;

/**
 * One-shot listener that reports an expansion change to the behavior on the next pre-draw pass of
 * the anchor.
 */
public final class ExpandableBehaviorPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    public final ExpandableBehavior behavior;

    public final View anchor;
    public final int expandedState;

    public final ExpandableWidget expandable;

    public ExpandableBehaviorPreDrawListener(ExpandableBehavior behavior, View anchor, int expandedState, ExpandableWidget expandable) {
        this.behavior = behavior;
        this.anchor = anchor;
        this.expandedState = expandedState;
        this.expandable = expandable;
    }

    @Override
    public final boolean onPreDraw() {

        // Removed before the state check, so it runs at most once even when the state no longer
        // matches.
        anchor.getViewTreeObserver().removeOnPreDrawListener(this);

        // Only notify when the behavior is still in the state this listener was scheduled for
        if (behavior.currentState == expandedState) {

            ExpandableWidget widget = expandable;

            View dependentView = (View) widget;
            View dependency = anchor;
            // Both casts require the widget to be a FloatingActionButton; any other
            // ExpandableWidget throws ClassCastException here.
            boolean expanded = ((FloatingActionButton) widget).expandableWidgetHelper.expanded;
            behavior.onExpandedStateChange(dependentView, dependency, expanded, false);

        }
        // Returning false cancels the current drawing pass, so the frame is redrawn after the
        // state change.
        return false;
    }
}
