/*
 * Keeps the activity title in step with the pager: on each page selection, the title becomes
 * NumberParser.fileNameOf applied to that page's imagePaths entry, and scroll callbacks do
 * nothing.
 */
package app.ui2;

import jp.garmerix.drgps.FullImageActivity;
import app.tiles.NumberParser;
import androidx.viewpager.widget.ViewPager;

public final class FullImagePageChangeListener implements ViewPager.OnPageChangeListener {
    public final FullImageActivity activity;

    public FullImagePageChangeListener(FullImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
        activity.setTitle(NumberParser.fileNameOf(activity.imagePaths[position]));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }
}
