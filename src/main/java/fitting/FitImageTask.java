package fitting;

import android.widget.ImageView;

import jp.garmerix.drgps.FullImageActivity;

/**
 * Fits an image again once its view has been laid out (kind 1, posted by
 * FullImageActivity.fitImageToView while the view still has no size).
 */
public final class FitImageTask implements Runnable {
    public final FullImageActivity activity;
    public final int kind;
    public final ImageView imageView;

    public FitImageTask(FullImageActivity activity, int kind, ImageView imageView) {
        this.activity = activity;
        this.kind = kind;
        this.imageView = imageView;
    }

    @Override
    public void run() {
        activity.fitImageToView(imageView);
    }
}
