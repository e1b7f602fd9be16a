package app.datalog.ui;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder for one thumbnail cell. The views are assigned in ThumbnailAdapter.onCreateViewHolder.
 */
public final class ThumbnailViewHolder extends RecyclerView.ViewHolder {
    public ImageView thumbnailImage, checkMarkIcon;
    public ThumbnailViewHolder(View itemView) {
        super(itemView);
    }
}
