// Stands in for appcompat's TwilightCalculator (package-private): civil-twilight sunrise and sunset for a time and place; state 0 is day, 1 night.
package app.util;

public class SunCalculator {
    /**
     * Stays null here, unlike appcompat, whose getInstance creates one on first use.
     */
    public static SunCalculator instance;

    public long sunrise;
    public long sunset;
    public int state;

    private static final long DAY_MS = 86400000L;
    private static final long UTC_2000 = 946728000000L;
    private static final double TWILIGHT_ALTITUDE = -0.104719755;
    private static final double OBLIQUITY = 0.40927971;

    public void calculate(long time, double latitude, double longitude) {
        double days = (double) (time - UTC_2000) / DAY_MS;
        double meanAnomaly = 6.240059968 + days * 0.01720197;
        double trueAnomaly = meanAnomaly + 0.0334196 * Math.sin(meanAnomaly)
                + 0.000349066 * Math.sin(2 * meanAnomaly) + 0.000005236 * Math.sin(3 * meanAnomaly);
        double solarLongitude = trueAnomaly + 1.796593063 + Math.PI;
        double arcLongitude = -longitude / 360;
        double n = Math.round(days - 0.0009 - arcLongitude);
        double transit = n + 0.0009 + arcLongitude + 0.0053 * Math.sin(meanAnomaly) - 0.0069 * Math.sin(2 * solarLongitude);
        double declination = Math.asin(Math.sin(solarLongitude) * Math.sin(OBLIQUITY));
        double lat = Math.toRadians(latitude);
        double cosHourAngle = (Math.sin(TWILIGHT_ALTITUDE) - Math.sin(lat) * Math.sin(declination))
                / (Math.cos(lat) * Math.cos(declination));
        if (cosHourAngle >= 1) {
            state = 1;
            sunrise = -1;
            sunset = -1;
            return;
        }
        if (cosHourAngle <= -1) {
            state = 0;
            sunrise = -1;
            sunset = -1;
            return;
        }
        double hourAngle = Math.acos(cosHourAngle) / (2 * Math.PI);
        sunset = Math.round((transit + hourAngle) * DAY_MS) + UTC_2000;
        sunrise = Math.round((transit - hourAngle) * DAY_MS) + UTC_2000;
        state = sunrise < time && sunset > time ? 0 : 1;
    }
}
