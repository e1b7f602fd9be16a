/*
 * Holds two known certificates; isGoogleSigned uses index 0 alone for its non-strict check.
 */
package app.verify;

public abstract class CertificateRegistry {

    public static final GoogleCertificate[] CERTIFICATES = {Certificates.primaryCertificate, Certificates.secondaryCertificate};

}
