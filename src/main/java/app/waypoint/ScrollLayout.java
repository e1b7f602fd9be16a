package app.waypoint;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import app.mapview.MultiHandler;

/**
 * Views of the main screen's NTRIP status card. statusRecordObserver (MultiHandler mode 24) fills
 * them from the service's session record; TaskRunnable 4 then keeps the status pane scrolled to the
 * same content when the card's height changes.
 */
public final class ScrollLayout {
    // The three views above the card's detail rows, whose heights are summed, and the status pane.
    public View titleView;
    public View infoView;
    public View detailView;
    public ScrollView scrollView;
    /**
     * The summed height of the three views, last seen when the card's height changed.
     */
    public int lastHeight = 0;

    public View firstDetailRow;
    public View secondDetailRow;
    public View thirdDetailRow;
    public View captionRow;
    public TextView captionText;
    public View placeholderView;
    public ImageView toggleButton;
    /**
     * 0 is no valid resource id, so it stands for no icon set yet.
     */
    public int toggleIconRes = 0;
    public TextView subtitleText;
    public CompoundButton expandCheck;
    public View detailPanel;
    public View deviceRow;
    public TextView deviceNameText;
    public TextView labelText;
    public TextView addressText;
    public TextView noteText;
    public TextView statusText;
    public TextView statusSummaryText;
    public TextView signalText;

    /**
     * The observer fills the views above, so they must all be set before it receives its first
     * record.
     */
    public final MultiHandler statusRecordObserver = new MultiHandler(24, this);

    /**
     * Back to the state before any session record: texts empty, card folded, only the placeholder
     * shown.
     */
    public final void clearValues() {
        // Every view must be set; an unset one throws a NullPointerException here.
        captionText.setText("");
        subtitleText.setText("");
        deviceNameText.setText("");
        labelText.setText("");
        addressText.setText("");
        noteText.setText("");
        statusText.setText("");
        statusSummaryText.setText("");
        signalText.setText("");
        // GONE takes the panel out of the layout, so the card's height changes and the status
        // pane's scroll is adjusted.
        detailPanel.setVisibility(View.GONE);
        expandCheck.setVisibility(View.GONE);
        toggleButton.setVisibility(View.GONE);
        placeholderView.setVisibility(View.VISIBLE);
    }
}
