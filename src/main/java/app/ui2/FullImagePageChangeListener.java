package app.ui2;

import jp.garmerix.drgps.FullImageActivity;
import app.tiles.NumberParser;
import x2.PageChangeListener;

/**
 * Keeps the activity title set to the file name of the visible image.
 */
public final class FullImagePageChangeListener implements PageChangeListener {
    public final FullImageActivity activity;

    public FullImagePageChangeListener(FullImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
        // position must be within imagePaths.
        activity.setTitle(NumberParser.fileNameOf(activity.imagePaths[position]));
    }

    @Override
    public void onPageScrolled(float positionOffset, int positionOffsetPixels) {
    }
}
