/*
 * Base for certificates compared by their encoded bytes, exposed as a binder stub under the
 * ICertData descriptor. The constructor takes a 25-byte prefix and caches its array hash. equals
 * first rejects non-CertData objects and differing hashes, then compares the full arrays from
 * getCertificateBytes. hashCode returns the cached hash, so equal certificates hash alike.
 */
package app.verify;

import android.os.RemoteException;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import binder.CertData;
import binder.StubBinder;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;

public abstract class GoogleCertificate extends StubBinder {

    public final int hash;

    public GoogleCertificate(byte[] bytes) {
        super("com.google.android.gms.common.internal.ICertData", 3);

        // Any prefix length other than 25 is rejected with IllegalArgumentException.
        if (bytes.length != 25) {
            throw new IllegalArgumentException();
        }

        this.hash = Arrays.hashCode(bytes);
    }

    /**
     * ISO-8859-1 is a charset every Java runtime must support, so the AssertionError branch is not
     * expected to run; each char below 256 becomes one byte.
     */
    public static byte[] toLatin1Bytes(String s) {
        try {
            return s.getBytes("ISO-8859-1");
        } catch (UnsupportedEncodingException impossible) {
            throw new AssertionError(impossible);
        }
    }

    @Override
    public final boolean equals(Object other) {
        boolean result = false;
        if (other == null || !(other instanceof CertData)) {
            return false;
        }

        try {
            // nothing below declares RemoteException; this keeps the handler legal
            if (false) {
                throw new RemoteException();
            }
            CertData parcelEntry = (CertData) other;
            if (((GoogleCertificate) parcelEntry).hash != this.hash) {
                return false;
            }

            IObjectWrapper unwrapped = ObjectWrapper.wrap(((GoogleCertificate) parcelEntry).getCertificateBytes());
            byte[] decoded = (byte[]) ObjectWrapper.unwrap(unwrapped);
            result = Arrays.equals(this.getCertificateBytes(), decoded);
        } catch (RemoteException ex) {
            Log.e("GoogleCertificates", "Failed to get Google certificates from remote", ex);
        }
        return result;
    }

    @Override
    public final int hashCode() {
        return this.hash;
    }

    public abstract byte[] getCertificateBytes();

}
