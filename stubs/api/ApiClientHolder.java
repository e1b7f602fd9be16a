// Stands in for play-services-base's obfuscated per-client holder of GoogleApiManager, as app.util2.ExceptionNotifier kind 9 fails it.
package api;

import com.google.android.gms.common.ConnectionResult;

public class ApiClientHolder {
    public final int clientId;
    public ConnectionResult failure;
    public Exception failureCause;

    public ApiClientHolder(int clientId) {
        this.clientId = clientId;
    }

    public void onConnectionFailed(ConnectionResult result, Exception cause) {
        this.failure = result;
        this.failureCause = cause;
    }
}
