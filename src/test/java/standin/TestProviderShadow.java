package standin;

import android.location.Location;
import android.location.LocationManager;
import android.location.provider.ProviderProperties;

import java.util.HashSet;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * Robolectric's LocationManager keeps no test providers; this one does, as Android does: a location
 * set on a test provider becomes that provider's last known location, and one set on a provider never
 * added as a test provider is refused.
 */
@Implements(LocationManager.class)
public class TestProviderShadow extends ShadowLocationManager {
    /**
     * Names added by either addTestProvider overload; setTestProviderLocation refuses every other
     * name.
     */
    private final Set<String> testProviders = new HashSet<>();

    @Implementation
    protected void addTestProvider(String name, boolean network, boolean satellite, boolean cell, boolean cost,
            boolean altitude, boolean speed, boolean bearing, int power, int accuracy) {
        // A name added twice is kept once, so one removeTestProvider call drops it.
        testProviders.add(name);
    }

    @Implementation
    protected void addTestProvider(String name, ProviderProperties properties) {
        testProviders.add(name);
    }

    @Implementation
    protected void removeTestProvider(String name) {
        testProviders.remove(name);
    }

    @Implementation
    protected void setTestProviderLocation(String name, Location location) {
        // A name never added, or already removed, throws as on Android instead of being recorded.
        if (!testProviders.contains(name)) {
            throw new IllegalArgumentException("Provider \"" + name + "\" unknown");
        }
        // The location becomes this provider's last known location.
        simulateLocation(name, location);
    }
}
