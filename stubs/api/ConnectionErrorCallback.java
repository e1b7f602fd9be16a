// Stands in for play-services-base's obfuscated error-resolution LifecycleCallback of GoogleApiManager, as app.util2.ExceptionNotifier kind 11 reads it.
package api;

import android.content.DialogInterface;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.internal.LifecycleCallback;
import com.google.android.gms.common.api.internal.LifecycleFragment;

import java.util.concurrent.atomic.AtomicReference;

public class ConnectionErrorCallback extends LifecycleCallback implements DialogInterface.OnCancelListener {
    public volatile boolean started;
    public final AtomicReference<FailedConnection> failingResult = new AtomicReference<>();
    public final GoogleApiAvailability apiAvailability;
    public final ClientManager manager;

    public ConnectionErrorCallback(LifecycleFragment fragment, GoogleApiAvailability apiAvailability, ClientManager manager) {
        super(fragment);
        this.apiAvailability = apiAvailability;
        this.manager = manager;
    }

    @Override
    public void onStart() {
        started = true;
    }

    @Override
    public void onStop() {
        started = false;
    }

    // A dismissed error dialog reports the pending failure as canceled (13).
    @Override
    public void onCancel(DialogInterface dialog) {
        FailedConnection failed = failingResult.getAndSet(null);
        manager.reportFailure(new ConnectionResult(13, null), failed == null ? -1 : failed.clientId);
    }
}
