package jp.garmerix.drgps;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import d.HostActivity;
import d.ToolbarHost;

import e6.TabListener;

import app.datalog.ui.DataListFragment;
import app.datalog.ui.TabPagerAdapter;

import j.ToolbarDelegate;

import jp.garmerix.drgps.myzox.R;

import app.ui2.ServiceConnectionHandler;

import t4.ActionBarOwner;

import y1.MessageHelper;

// Tabbed data file activity bound to the location service
public class SDFileActivity extends d.HostActivity {

    public TabPagerAdapter pagerAdapter;

    public int sectionNumber;

    public FloatingActionButton fab;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_data);

        // The adapter builds one page per tab; the tab listener is attached after
        // setupWithViewPager so it sees the final tabs.
        pagerAdapter = new TabPagerAdapter(this, x.f());
        ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(pagerAdapter);
        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        fab = findViewById(R.id.fab);

        tabLayout.a(new TabListener(this, 2));

        // Show Back button
        ActionBarOwner ab = q();
        if (ab != null) {
            ab.setDisplayHomeAsUp(true);
        }

        // Static flag set elsewhere; in waypoint mode the title is written straight into the
        // toolbar delegate.
        if(DataListFragment.waypointMode) {
            // Set the action bar title for waypoint mode
            ToolbarHost host = (ToolbarHost) q();
            String title = host.context.getString(R.string.pref_select_base_point_title);
            ToolbarDelegate delegate = (ToolbarDelegate) host.decorToolbar;
            delegate.titleSet = true;
            delegate.title = title;
            // only when the title is displayed
            if ((delegate.displayOptions & 8) != 0) {
                Toolbar toolbar = delegate.toolbar;
                toolbar.setTitle(title);
                if (delegate.titleSet) {
                    MessageHelper.setPaneTitle(toolbar.getRootView(), title);
                }
            }
        }
        // The action button is hidden on this screen in every mode.
        fab.setVisibility(View.INVISIBLE);

    }

    /**
     * bound tracks the bind request so onStop unbinds exactly once per onStart.
     */
    public boolean bound = false;
    public DrGPSLocationService service = null;
    public final ServiceConnectionHandler connection = new ServiceConnectionHandler(this, 1);

    @Override
    public final void onStart() {
        super.onStart();

        if (!bound) {
            Intent service = new Intent(this, DrGPSLocationService.class);
            int flags = Context.BIND_AUTO_CREATE;
            // BIND_AUTO_CREATE starts the service if needed, keeping it alive while bound.
            bindService(service, this.connection, flags);
            bound = true;
        }
    }

    @Override
    public final void onStop() {
        if (bound) {
            if (this.connection != null) {
                unbindService(connection);
            }
            bound = false;
        }
        super.onStop();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // 戻るボタン処理
        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}
