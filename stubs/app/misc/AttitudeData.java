// Stands in for appcompat's ActionMode.Callback as app.misc.DispatchHolder kind 0 (a copy of SupportActionModeWrapper.CallbackWrapper) implements it, with R8's method names.
package app.misc;

import android.view.MenuItem;

import androidx.appcompat.view.menu.MenuBuilder;

public interface AttitudeData {
    boolean onCreateActionMode2(PlatformLocation mode, MenuBuilder menu);

    boolean onPrepareActionMode2(PlatformLocation mode, MenuBuilder menu);

    boolean onActionItemClicked2(PlatformLocation mode, MenuItem item);

    void onDestroyActionMode2(PlatformLocation mode);
}
