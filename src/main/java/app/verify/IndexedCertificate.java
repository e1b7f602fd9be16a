/*
 * Certificate that carries a caller-given int as index, with its attachment set to
 * CertificateBase.DEFAULT.
 */
package app.verify;

public final class IndexedCertificate extends CertificateBase {
    public final int index;

    public IndexedCertificate(byte[] bytes, int hashCode) {
        super(bytes);
        this.index = hashCode;
        this.attachment = CertificateBase.DEFAULT;
    }

}
