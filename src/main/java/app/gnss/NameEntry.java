/*
 * Pairs an id with a fixed 64-byte name buffer, converted to and from String with the default
 * charset; getName trims the zero padding and setName truncates past 64 bytes.
 */
package app.gnss;

public final class NameEntry {
    public final byte[] nameBytes = new byte[64];
    public int id;

    public final String getName() {
        return new String(this.nameBytes).trim();
    }

    public final void setName(String value) {
        for (int i = 0; i < 64; ++i) {
            this.nameBytes[i] = 0;
        }

        byte[] bytes = value.getBytes();
        System.arraycopy(bytes, 0, this.nameBytes, 0, Math.min(bytes.length, this.nameBytes.length));
    }
}
