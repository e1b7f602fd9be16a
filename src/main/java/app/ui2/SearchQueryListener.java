/*
 * Search listener that hands a submitted query to the map panel as its target name when a map
 * exists, then drops focus. Returning true marks submit as handled, while false on text change
 * leaves typing to SearchView's default behaviour.
 */
package app.ui2;

import android.widget.SearchView;

import app.waypoint.MapPanel;

import jp.garmerix.drgps.MainActivity;

public final class SearchQueryListener implements SearchView.OnQueryTextListener {
    public final MainActivity activity;
    public final SearchView searchView;

    public SearchQueryListener(MainActivity activity, SearchView searchView) {
        this.activity = activity;
        this.searchView = searchView;
    }

    @Override
    public final boolean onQueryTextSubmit(String str) {
        MainActivity activity = this.activity;
        MapPanel mapPanel = activity.mapController;
        if (mapPanel != null) {
            mapPanel.setTargetName(str);
        }
        searchView.clearFocus();
        return true;
    }

    @Override
    public final boolean onQueryTextChange(String str) {
        return false;
    }
}
