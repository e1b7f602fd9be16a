// Stands in for Glide's package-private DefaultConnectivityMonitor: the connected flag, its listener and the connectivity check, as SystemEventReceiver kind 1 uses them.
package connectivity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkMonitor {
    public boolean isConnected;
    public com.google.android.gms.internal.auth.m_2 listener;

    @SuppressWarnings("deprecation")
    public static boolean checkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return true;
        }
        try {
            NetworkInfo info = manager.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (RuntimeException e) {
            return true;
        }
    }
}
