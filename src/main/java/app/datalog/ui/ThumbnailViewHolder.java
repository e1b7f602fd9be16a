package app.datalog.ui;

import android.view.View;
import android.widget.ImageView;

import q2.f1_2;

/**
 * Holder for one thumbnail cell. The views are assigned in ThumbnailAdapter.f.
 */
public final class ThumbnailViewHolder extends f1_2 {
    public ImageView thumbnailImage, checkMarkIcon;
    public ThumbnailViewHolder(View itemView) {
        super(itemView);
    }
}
