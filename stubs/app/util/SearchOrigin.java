// Stands in for appcompat's AppCompatDelegateImpl.AutoNightModeManager (package-private): the base of AutoNightModeMonitor, refreshed by SystemEventReceiver kind 0.
package app.util;

import android.content.IntentFilter;

public abstract class SearchOrigin {
    public SearchOrigin(NightModeHost host) {
    }

    public abstract IntentFilter getIntentFilter();

    public abstract void refresh();

    public abstract int getNightMode();
}
