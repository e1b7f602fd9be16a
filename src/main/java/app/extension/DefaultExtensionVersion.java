/*
 * Fallback selector used when the vendor versioning runtime cannot be loaded. It reports no
 * detected version (null) and, like the vendor selector, builds a SafeParcelWriterForSet from the
 * arguments it is given.
 */
package app.extension;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.api.Api;
import support.SafeParcelWriterForSet;

public final class DefaultExtensionVersion extends ExtensionVersionSelector {
    @Override
    public final com.google.android.gms.common.internal.a_2 createClient(Context ctx, Looper looper, ClientSettings logFileFilter, Api.ApiOptions platformLocation, ConnectionCallbacks clientCallbacks, OnConnectionFailedListener dataBrowserFragment) {
        return new SafeParcelWriterForSet(ctx, looper, logFileFilter, platformLocation, clientCallbacks, dataBrowserFragment);
    }

    @Override
    public final ExtensionVersion detectVersion() {
        // Callers receive null here, meaning no vendor version was found.
        return null;
    }
}
