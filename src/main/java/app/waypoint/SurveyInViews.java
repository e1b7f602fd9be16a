package app.waypoint;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.mapview.MultiHandler;
import progress.ProgressHolder;
import waypoint.ActivityHolder;

/**
 * Survey-in panel of a base station on the main screen: state, duration and mean accuracy from the
 * receiver's survey-in message. sensorObserver (MultiHandler's receiver-time mode) fills the views
 * held in progress and starts recording once the survey-in position is fixed.
 */
public final class SurveyInViews {
    public final LinearLayout layout;
    public final TextView activeText;
    public final TextView durationText;
    public final TextView accuracyText;
    public final ProgressHolder progress = new ProgressHolder();
    public final MultiHandler sensorObserver;

    public SurveyInViews(LinearLayout layout, TextView activeText, TextView durationText,
            TextView accuracyText, ActivityHolder activity) {
        this.layout = layout;
        this.activeText = activeText;
        this.durationText = durationText;
        this.accuracyText = accuracyText;
        // The holder is filled before the observer below is built on it.
        progress.first = activeText;
        progress.second = durationText;
        progress.third = accuracyText;
        progress.fourth = layout;
        progress.fifth = activity;
        // started makes recording start only once per fixed survey-in.
        progress.started = false;
        // any mode without a role of its own reads receiver time
        sensorObserver = new MultiHandler(0, progress);
    }

    /**
     * Empties the texts and lets a later fixed survey-in start recording again.
     */
    public final void clearValues() {
        activeText.setText("");
        durationText.setText("");
        accuracyText.setText("");
        // Only the texts and the guard are reset; the layout's visibility is left as it is.
        progress.started = false;
    }
}
