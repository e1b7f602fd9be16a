// Stands in for appcompat's AppCompatDelegateImpl as AutoNightModeMonitor sees it: the delegate that applies the day/night mode again.
package app.util;

public interface NightModeHost {
    void setNightMode(boolean allowRecreation, boolean force);
}
