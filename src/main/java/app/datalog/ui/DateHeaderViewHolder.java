package app.datalog.ui;

import android.view.View;
import android.widget.TextView;

import q2.f1_2;

/**
 * Holder for a date header row. The views are assigned in ThumbnailAdapter.f.
 */
public final class DateHeaderViewHolder extends f1_2 {
    public TextView dateYearText, dateText;
    public DateHeaderViewHolder(View itemView) {
        super(itemView);
    }

}
