/*
 * Supplies the tab pages. Position 5 is a thumbnail grid of the media files in the directory from
 * SettingsUtil.getGeoWalkerDirectory, and every other position is a DataListFragment numbered from
 * 1. Titles come from the six-entry TAB_TITLES, so sectionCount must not exceed six.
 */
package app.datalog.ui;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import jp.garmerix.drgps.myzox.R;

import app.util3.SettingsUtil;
import sorting.FileDateComparator;

public final class SectionsPagerAdapter extends FragmentPagerAdapter {

    public static final int[] TAB_TITLES = new int[]{
            R.string.tab_text_1,
            R.string.tab_text_2,
            R.string.tab_text_3,
            R.string.tab_text_4,
            R.string.tab_text_5,
            R.string.tab_text_6
    };

    public final Context context;
    public final int sectionCount;

    public SectionsPagerAdapter(Context context, FragmentManager fm, int sectionCount) {
        super(fm);
        this.context = context;
        this.sectionCount = sectionCount;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 5) {
            // メディアファイルを取得してリストにセット
            File[] mediaFiles = SettingsUtil.getGeoWalkerDirectory().listFiles(new MediaFileFilter());
            // listFiles returns null when the directory cannot be listed, so that case gives an
            // empty grid.
            List<File> files = Arrays.asList(mediaFiles != null ? mediaFiles : new File[0]);

            // 並び替え
            Collections.sort(files, new FileDateComparator(3));
            // This constructor sets no callback, so one is attached here. The files must be set
            // before the view is created, because the adapter reads them then.
            ThumbnailFragment fragment = new ThumbnailFragment(0);
            fragment.actionModeCallback = new ActionModeCallback(fragment);
            fragment.files = files;
            return fragment;

        } else {
            int page = position + 1;
            DataListFragment fragment = new DataListFragment();
            Bundle args = new Bundle();
            args.putInt("section_number", page);
            fragment.setArguments(args);
            // The page-one fragment is also kept in the static DataListFragment.instance.
            if (page == 1) DataListFragment.instance = fragment;
            return fragment;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getResources().getString(TAB_TITLES[position]);
    }

    @Override
    public int getCount() {
        return sectionCount;
    }

}
