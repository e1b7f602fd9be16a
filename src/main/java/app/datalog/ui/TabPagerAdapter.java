/*
 * Serves two pages titled from tab_text_2 and tab_text_5, each a new LogListFragment whose
 * section_number argument is position plus one, so page 0 shows section 1 and page 1 shows section
 * 2.
 */
package app.datalog.ui;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import jp.garmerix.drgps.myzox.R;

public final class TabPagerAdapter extends FragmentPagerAdapter {

    public static final int[] tabTitles = {R.string.tab_text_2, R.string.tab_text_5};

    public final Context context;
    public final int pageCount;

    public TabPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
        pageCount = tabTitles.length;
    }

    @Override
    public final int getCount() {
        return pageCount;
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        // Valid positions are 0 and 1; anything else indexes past tabTitles.
        return context.getResources().getString(tabTitles[position]);
    }

    @Override
    public final Fragment getItem(int position) {
        Fragment fragment;
        int pageNumber = position + 1;
        // FragmentPagerAdapter calls getItem only when it has no fragment for a page, so each
        // page's fragment is created here once and then reused.
        fragment = new LogListFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", pageNumber);
        fragment.setArguments(args);
        return fragment;
    }
}
