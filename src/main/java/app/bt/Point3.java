/*
 * Mutable holder of three doubles for GpsLogger's history and statistics.
 */
package app.bt;

public final class Point3 {
    public double x;
    public double y;
    public double z;
}
