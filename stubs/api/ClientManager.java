// Stands in for play-services-base's GoogleApiManager internals (its client holders by api key and the failure report), as app.util2.ExceptionNotifier kinds 9 and 11 reach them.
package api;

import com.google.android.gms.common.ConnectionResult;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ClientManager {
    public final Map<Object, ApiClientHolder> clients = new ConcurrentHashMap<>();

    // A failure that no dialog resolved fails the holder of that client id.
    public void reportFailure(ConnectionResult result, int clientId) {
        for (ApiClientHolder holder : clients.values()) {
            if (holder.clientId == clientId) {
                holder.onConnectionFailed(result, null);
            }
        }
    }
}
