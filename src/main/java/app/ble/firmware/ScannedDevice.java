/*
 * One scan-list entry keyed by address, with found set on each sighting.
 */
package app.ble.firmware;

public final class ScannedDevice {
    public String address = "";
    public boolean found = false;
}
