// Stands in for appcompat's TwilightManager.TwilightState (package-private): the cached night flag and when to compute it again.
package app.util;

public class DayNightState {
    public boolean isNight;
    public long nextUpdate;
}
