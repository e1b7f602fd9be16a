package app.extension;

import android.content.Context;
import android.os.Looper;

import filters.LogFileFilter;
import platform.ClientCallbacks;
import platform.DataBrowserFragment;
import platform.PlatformLocation;
import support.SafeParcelWriterForSet;

/**
 * Selected when the vendor classes are missing; detectVersion returns null, so callers of
 * getVendorVersion must handle null.
 */
public final class DefaultExtensionVersion extends ExtensionVersionSelector {
    @Override
    public final com.google.android.gms.common.internal.a_2 createClient(Context ctx, Looper looper, LogFileFilter logFileFilter, PlatformLocation platformLocation, ClientCallbacks clientCallbacks, DataBrowserFragment dataBrowserFragment) {
        return new SafeParcelWriterForSet(ctx, looper, logFileFilter, platformLocation, clientCallbacks, dataBrowserFragment);
    }

    @Override
    public final ExtensionVersion detectVersion() {
        return null;
    }
}
