package app.datalog.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder for a date header row. The views are assigned in ThumbnailAdapter.onCreateViewHolder.
 */
public final class DateHeaderViewHolder extends RecyclerView.ViewHolder {
    public TextView dateYearText, dateText;
    public DateHeaderViewHolder(View itemView) {
        super(itemView);
    }

}
