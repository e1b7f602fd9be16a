/*
 * Mutable progress record: percent holds a status or progress code, and error holds the last
 * failure text.
 */
package app.ble.firmware;

public final class UploadProgress {
    public int percent;
    public String error;

    public UploadProgress() {
    }

}
