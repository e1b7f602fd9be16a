/*
 * Hosts a tabbed pager of data lists and binds to DrGPSLocationService while the activity is
 * started. The pager adapter feeds both the ViewPager and the TabLayout, and a TabListener watches
 * tab changes. onStart binds once, guarded by bound, and onStop unbinds and clears the flag, so
 * every bind is matched by one unbind.
 */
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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import listeners.TabListener;

import app.datalog.ui.DataListFragment;
import app.datalog.ui.TabPagerAdapter;

import jp.garmerix.drgps.myzox.R;

import app.ui2.ServiceConnectionHandler;

// Tabbed data file activity bound to the location service
public class SDFileActivity extends AppCompatActivity {

    public TabPagerAdapter pagerAdapter;

    public int versionSwitch;

    public FloatingActionButton fab;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_data);

        pagerAdapter = new TabPagerAdapter(this, getSupportFragmentManager());
        ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(pagerAdapter);
        TabLayout tabLayout = findViewById(R.id.tabs);
        // setupWithViewPager builds the tabs from the adapter's page titles and keeps the tab and
        // page in sync.
        tabLayout.setupWithViewPager(viewPager);
        fab = findViewById(R.id.fab);

        tabLayout.addOnTabSelectedListener(new TabListener(this, 2));

        // Show Back button
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        // Static flag set elsewhere; in waypoint mode the action bar gets the base point title.
        if(DataListFragment.waypointMode) {
            // Set the action bar title for waypoint mode
            ActionBar host = getSupportActionBar();
            // The themed context is used only to resolve the title string.
            String title = host.getThemedContext().getString(R.string.pref_select_base_point_title);
            // only shown when the title is displayed
            host.setTitle(title);
        }
        // Invisible rather than gone, so the button keeps its layout space.
        fab.setVisibility(View.INVISIBLE);

    }

    /**
     * Prevents a second bind if onStart runs again without a matching onStop.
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
            // BIND_AUTO_CREATE creates the service if needed and keeps it alive while this binding
            // exists.
            bindService(service, this.connection, flags);
            bound = true;
        }
    }

    @Override
    public final void onStop() {
        if (bound) {
            if (this.connection != null) {
                // The binding is released before super.onStop, mirroring the order in onStart.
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

        // Home triggers back navigation here, and the item is still passed to the superclass.
        return super.onOptionsItemSelected(item);
    }
}
