/*
 * Asks the vendor's ExtensionVersionImpl which API version it supports, passing the library's own
 * version name. The answer is kept only if its major version matches the library's; otherwise
 * version stays null. One static impl is shared by every instance, and createClient builds a
 * SafeParcelWriterForSet from its arguments.
 */
package app.extension;

import android.content.Context;
import android.os.Looper;

import androidx.camera.extensions.impl.ExtensionVersionImpl;

import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.api.Api;
import support.PrefsReader;
import support.SafeParcelWriterForSet;

public final class VendorExtensionVersion extends ExtensionVersionSelector {
    /**
     * Created on the first construction and reused afterwards. ExtensionVersionSelector constructs
     * this class under its class lock.
     */
    public static ExtensionVersionImpl impl;
    public ExtensionVersion version;

    public VendorExtensionVersion() {
        if (impl == null) {
            impl = new ExtensionVersionImpl();
        }
        // A null result from parse is treated the same as a rejected version.
        ExtensionVersion vendorExtender = ExtensionVersion.parse(impl.checkApiVersion(ExtensionVersionRegistry.getInstance().getVersionName()));
        // only accept a vendor runtime with the same major version
        if (vendorExtender != null && ExtensionVersionRegistry.getInstance().getVersion().getMajor() == vendorExtender.getMajor()) {
            this.version = vendorExtender;
        }
        // String concatenation prints "null" when no vendor version was accepted.
        PrefsReader.debug("ExtenderVersion", "Selected vendor runtime: " + this.version);
    }

    @Override
    public final com.google.android.gms.common.internal.a_2 createClient(Context ctx, Looper looper, ClientSettings logFileFilter, Api.ApiOptions platformLocation, ConnectionCallbacks clientCallbacks, OnConnectionFailedListener dataBrowserFragment) {
        return new SafeParcelWriterForSet(ctx, looper, logFileFilter, platformLocation, clientCallbacks, dataBrowserFragment);
    }

    @Override
    public final ExtensionVersion detectVersion() {
        return this.version;
    }
}
