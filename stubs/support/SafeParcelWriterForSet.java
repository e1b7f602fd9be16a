// Stands in for the R8-renamed play-services client that app.extension's merged AbstractClientBuilder.buildClient creates (play-services keeps it internal).
package support;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;

public final class SafeParcelWriterForSet extends com.google.android.gms.common.internal.a_2 {
    public final Context context;
    public final Looper looper;
    public final ClientSettings clientSettings;
    public final Api.ApiOptions options;
    public final ConnectionCallbacks connectionCallbacks;
    public final OnConnectionFailedListener connectionFailedListener;

    public SafeParcelWriterForSet(Context context, Looper looper, ClientSettings clientSettings, Api.ApiOptions options, ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener connectionFailedListener) {
        this.context = context;
        this.looper = looper;
        this.clientSettings = clientSettings;
        this.options = options;
        this.connectionCallbacks = connectionCallbacks;
        this.connectionFailedListener = connectionFailedListener;
    }
}
