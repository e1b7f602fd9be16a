// Stands in for appcompat's SupportActionModeWrapper with its wrapped mode readable (package-private mWrappedObject there), as app.misc.DispatchHolder kind 0 compares it.
package app.misc;

import android.content.Context;

import androidx.appcompat.view.SupportActionModeWrapper;

public final class DataBrowserFragment extends SupportActionModeWrapper {
    public final PlatformLocation actionMode;

    public DataBrowserFragment(Context context, PlatformLocation actionMode) {
        super(context, actionMode);
        this.actionMode = actionMode;
    }
}
