/*
 * Keeps the activity and the SearchView it listens to, so onClose can reach lySession through the
 * activity and hide that same SearchView.
 */
package app.ui2;

import android.view.View;
import android.widget.SearchView;

import jp.garmerix.drgps.MainActivity;
import jp.garmerix.drgps.myzox.R;

/**
 * Restores the session bar and hides the search view when the search is closed.
 */
public final class SearchCloseListener implements android.widget.SearchView.OnCloseListener {
    public final jp.garmerix.drgps.MainActivity activity;
    public final android.widget.SearchView searchView;

    public SearchCloseListener(jp.garmerix.drgps.MainActivity activity, android.widget.SearchView searchView) {
        this.activity = activity;
        this.searchView = searchView;
    }

    @Override
    public boolean onClose() {
        this.activity.findViewById(R.id.lySession).setVisibility(View.VISIBLE);
        this.searchView.setVisibility(View.GONE);
        // Returning false lets SearchView also run its default close handling, which clears the
        // query and collapses the view.
        return false;
    }
}
