/*
 * Plain mutable holder for scan flags and counters, with no behavior.
 */
package app.inspect.handlers;

public final class ScanState {
    public boolean active;
    public int attempts;
    public boolean enabled;
    public boolean paired;
    public int timeout;
}
