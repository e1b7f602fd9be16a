// Stands in for an R8 outline of the app's own series arithmetic (no public name): base - c * n^p, as app.waypoint2.GaussKruger calls it.
package numeric;

public final class SeriesMath {
    public static double subtractPowerTerm(double n, double power, double c, double base) {
        return base - c * Math.pow(n, power);
    }
}
