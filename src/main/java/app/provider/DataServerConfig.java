package app.provider;

import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.google.android.gms.location.FusedLocationProviderClient;

/**
 * Mock-location output of the session. testProviderMask says which test providers are set up:
 * 1 gps, 2 network, 4 fused (LocationManager test providers), 8 the fused client in mock mode.
 */
public final class DataServerConfig {
    public Object provider;
    public int testProviderMask;
    public Object locationManager;

    /** Removes the test providers and leaves mock mode. */
    public void close() {
        LocationManager manager = (LocationManager) this.locationManager;
        String[] names = {"gps", "network", "fused"};
        for (int i = 0; i < names.length; i++) {
            // Bit i of the mask matches names[i]: 1 gps, 2 network, 4 fused.
            if ((this.testProviderMask & (1 << i)) != 0 && manager != null) {
                try {
                    // Failures are ignored so that one provider that is already gone does not keep
                    // the rest from being removed.
                    manager.removeTestProvider(names[i]);
                } catch (Exception e) {
                }
            }
        }
        if ((this.testProviderMask & 8) != 0 && this.provider != null) {
            try {
                ((FusedLocationProviderClient) this.provider).setMockMode(false);
            } catch (Exception e) {
            }
        }
        // Cleared so that a later pushLocation sends to no provider.
        this.testProviderMask = 0;
    }

    /** Hands the location to every test provider in the mask. */
    public void pushLocation(Location location) {
        if (location.getTime() == 0L) {
            location.setTime(System.currentTimeMillis());
        }
        // Set to now on every push; LocationManager refuses a test location that lacks its time or
        // elapsed realtime.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager manager = (LocationManager) this.locationManager;
        String[] names = {"gps", "network", "fused"};
        for (int i = 0; i < names.length; i++) {
            if ((this.testProviderMask & (1 << i)) != 0 && manager != null) {
                // Each provider gets its own copy carrying its own name, so the caller's provider
                // name stays.
                Location copy = new Location(location);
                copy.setProvider(names[i]);
                manager.setTestProviderLocation(names[i], copy);
            }
        }
        if ((this.testProviderMask & 8) != 0 && this.provider != null) {
            ((FusedLocationProviderClient) this.provider).setMockLocation(new Location(location));
        }
    }
}
