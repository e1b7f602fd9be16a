/*
 * Callback with one no-argument notification that some state changed.
 */
package jp.garmerix.drgps.gnss.ntrip;

public interface StateListener {
    void onStateChanged();
}
