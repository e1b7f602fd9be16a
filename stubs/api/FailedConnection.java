// Stands in for play-services-base's obfuscated failed-connection record (result and client id), as app.util2.ExceptionNotifier kind 11 reads it.
package api;

import com.google.android.gms.common.ConnectionResult;

public class FailedConnection {
    public final ConnectionResult result;
    public final int clientId;

    public FailedConnection(ConnectionResult result, int clientId) {
        this.result = result;
        this.clientId = clientId;
    }
}
