// Stands in for appcompat's package-private AlertController: its content scroll view and list, and manageScrollIndicators, as ScrollSyncListener and ViewActionRunnable use them.
package app.util;

import android.view.View;

public class StatusPacket {
    public View primaryList;
    public View secondaryList;

    public static void syncViews(View view, View upIndicator, View downIndicator) {
        if (upIndicator != null) {
            upIndicator.setVisibility(view.canScrollVertically(-1) ? View.VISIBLE : View.INVISIBLE);
        }
        if (downIndicator != null) {
            downIndicator.setVisibility(view.canScrollVertically(1) ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
