// Stands in for play-services-base's obfuscated connection callbacks of a GoogleApiManager client (manager, api key, client, account accessor and scopes), as app.util2.ExceptionNotifier kinds 9 and 10 use them.
package signin;

import com.google.android.gms.common.ConnectionResult;

import java.util.Set;

import api.ApiClientHolder;
import api.ClientManager;

public class ClientConnectionCallbacks {
    public final ClientManager manager;
    public final Object apiKey;
    public final Object client;
    public boolean connected;
    public Object accountAccessor;
    public Set scopes;

    public ClientConnectionCallbacks(ClientManager manager, Object client, Object apiKey) {
        this.manager = manager;
        this.client = client;
        this.apiKey = apiKey;
    }

    // A failed sign-in fails the client's holder, when it is still registered.
    public void handleFailure(ConnectionResult result) {
        ApiClientHolder holder = manager.clients.get(apiKey);
        if (holder != null) {
            holder.onConnectionFailed(result, null);
        }
    }
}
