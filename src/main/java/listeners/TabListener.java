package listeners;

import com.google.android.material.tabs.TabLayout;

import app.datalog.ui.DataListFragment;
import app.datalog.ui.LogListFragment;
import jp.garmerix.drgps.DataActivity;
import jp.garmerix.drgps.SDFileActivity;

/**
 * Tab changes of the two file screens. Kind 1 (DataActivity): the add button belongs to the first
 * tab only. Kind 2 (SDFileActivity): the screen keeps the current tab index, which the download
 * progress handler compares with each list's section. Either way a selection in progress ends.
 */
public final class TabListener implements TabLayout.OnTabSelectedListener {
    public final int kind;
    public final Object owner;

    public TabListener(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Any kind but 1 takes the SDFileActivity path, so owner must be one for every other kind.
        switch (kind) {
            case 1:
                ((DataActivity) owner).updateFabVisibility(tab.getPosition() == 0);
                DataListFragment.finishActionMode();
                break;
            default:
                ((SDFileActivity) owner).versionSwitch = tab.getPosition();
                LogListFragment.finishActionMode();
                break;
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
