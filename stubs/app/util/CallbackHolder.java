// Stands in for appcompat's TwilightManager (package-private): its context, cached twilight state and last-known-location lookup, as AutoNightModeMonitor reads them.
package app.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class CallbackHolder {
    public Object context;
    public Object state = new DayNightState();

    public Location getLastKnownLocation(String provider) {
        try {
            LocationManager manager = (LocationManager) ((Context) context).getSystemService(Context.LOCATION_SERVICE);
            if (manager != null && manager.isProviderEnabled(provider)) {
                return manager.getLastKnownLocation(provider);
            }
        } catch (Exception e) {
        }
        return null;
    }
}
