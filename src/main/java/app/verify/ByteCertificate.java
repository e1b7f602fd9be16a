/*
 * Wraps a full certificate byte array. The superclass hashes only its first 25 bytes, while
 * equality compares the whole array.
 */
package app.verify;

import java.util.Arrays;

public final class ByteCertificate extends GoogleCertificate {
    public final byte[] certificateBytes;

    public ByteCertificate(byte[] bytes) {
        super(Arrays.copyOfRange(bytes, 0, 25));
        this.certificateBytes = bytes;
    }

    @Override
    public final byte[] getCertificateBytes() {
        return this.certificateBytes;
    }

}
