/*
 * Hosts a tabbed data list whose behaviour depends on the launching intent's "mode" extra. That
 * extra sets static pick and waypoint flags on DataListFragment, and those flags shape the pager's
 * page limit, the action bar title and the floating button. The flags are static shared state, so
 * they are reset on every creation before the intent is read, which keeps an earlier launch's mode
 * from carrying over.
 */
package jp.garmerix.drgps;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import app.datalog.ui.DataListFragment;
import app.datalog.ui.SectionsPagerAdapter;

import androidx.appcompat.app.AppCompatActivity;

import listeners.TabListener;

import jp.garmerix.drgps.myzox.R;

import androidx.appcompat.app.ActionBar;

public class DataActivity extends AppCompatActivity {
    public FloatingActionButton fab;
    public SectionsPagerAdapter pagerAdapter;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewPager viewPager;
        TabLayout tabs;
        ActionBar actionBar;
        setContentView(R.layout.activity_data);
        Intent intent = getIntent();
        // Both flags are cleared first, so a launch without a "mode" extra always opens in plain
        // browsing mode.
        DataListFragment.pickMode = false;
        DataListFragment.waypointMode = false;
        // mode 1002 picks an entry, mode 1003 selects the base point
        if  (intent.hasExtra("mode")) {
            DataListFragment.pickMode = intent.getIntExtra("mode", 0)==1002;
            DataListFragment.waypointMode = intent.getIntExtra("mode", 0)==1003;
        }
        // Six is passed to the adapter normally; for example, mode 1002 sets pickMode to true, and
        // the adapter then gets 1.
        int pageLimit = 6;

        if (DataListFragment.pickMode)
        {
            pageLimit = 1;
        }
        this.pagerAdapter = new SectionsPagerAdapter(this, getSupportFragmentManager(), pageLimit);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(this.pagerAdapter);
        tabs = (TabLayout) findViewById(R.id.tabs);
        tabs.setupWithViewPager(viewPager);
        this.fab = (FloatingActionButton) findViewById(R.id.fab);

        tabs.addOnTabSelectedListener(new TabListener(this, 1));

        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            if (DataListFragment.waypointMode) {
                actionBar.setTitle(getString(R.string.pref_select_base_point_title));
            }
        }
        // Requested visible at start, but updateFabVisibility still hides the button in pick mode.
        updateFabVisibility(true);
    }

    /**
     * Visible (0) only when b is true and pick mode is off, otherwise INVISIBLE (4), which keeps
     * its layout space; for example, b true with pickMode true gives 4.
     */
    public final void updateFabVisibility(boolean b) {
        this.fab.setVisibility(b && !DataListFragment.pickMode ? 0 : 4);
    }


    /**
     * Every menu item is reported as handled by returning true, but only the home (up) item
     * triggers back navigation.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

}
