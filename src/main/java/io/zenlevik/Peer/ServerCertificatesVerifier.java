/*
 * Decides whether a certificate chain in DER form is acceptable: every certificate must parse as
 * X.509 and be within its validity period, and the chain must then pass the platform's default
 * X509TrustManager. All failures, including parsing, trust and I/O errors, are reported as false
 * rather than thrown.
 */
package io.zenlevik.Peer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * 証明書の検証を行う。
 */
class ServerCertificatesVerifier {
    private static final String TAG = "ZenleVikAndroid_ServerCertificatesVerifier";

    /**
     * Constructor
     */
    public ServerCertificatesVerifier() {
    }

    /**
     * 証明書チェーンを検証する。
     * 
     * @param certChainDER 証明書チェーン(DER形式)
     * @return true: 検証成功, false: 検証失敗
     */
    public boolean verify(byte[] certChainDER) {
        if (certChainDER == null || certChainDER.length == 0) {
            return false;
        }

        try {
            CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
            ByteArrayInputStream inStream = new ByteArrayInputStream(certChainDER);
            try {
                List<X509Certificate> chain = new ArrayList<X509Certificate>();
                // generateCertificates reads every certificate in the buffer, so several
                // concatenated DER certificates form the chain in the order they appear, and the
                // first is treated as the server certificate.
                Iterator<? extends Certificate> i = certFactory.generateCertificates(inStream).iterator();
                while (i.hasNext()) {
                    // checkValidity throws a CertificateException subclass for an expired or
                    // not-yet-valid certificate, which the catch below turns into false.
                    Certificate next = i.next();
                    if (next instanceof X509Certificate) {
                        // 有効性チェック
                        ((X509Certificate) next).checkValidity();
                        chain.add((X509Certificate) next);
                    } else {
                        return false;
                    }
                }
                // An input that parses to no certificates is rejected, so certs[0] below always
                // exists.
                if (chain.isEmpty()) {
                    return false;
                }

                // 信頼チェーンの検証
                X509TrustManager trustManager = getDefaultTrustManager();
                if (trustManager == null) {
                    return false;
                }
                X509Certificate[] certs = chain.toArray(new X509Certificate[chain.size()]);
                // The auth type passed is the leaf key's algorithm name, for example "RSA" or
                // "EC"; a rejected chain throws CertificateException.
                trustManager.checkServerTrusted(certs, certs[0].getPublicKey().getAlgorithm());
            } catch(CertificateException cex) {
                return false;
            } finally {
                inStream.close();
            }

        } catch (CertificateException e) {
            return false;
        } catch (GeneralSecurityException e) {
            return false;
        } catch (IOException e) {
            return false;
        }

        return true;
    }

    /**
     * Initialising the factory with a null KeyStore makes it use the platform's default trusted
     * certificates; the first X509TrustManager found is returned, or null if there is none.
     */
    private static X509TrustManager getDefaultTrustManager() throws GeneralSecurityException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore) null);
        for (TrustManager tm : factory.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                return (X509TrustManager) tm;
            }
        }
        return null;
    }
}
