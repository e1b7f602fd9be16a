// Stands in for androidx.activity's ComponentActivity as R8 left its back-press fallback: l(activity) is the synthetic accessor of super.onBackPressed(), the framework Activity's own back press (androidx.activity.ActionRunnable kind 0).
package androidx.activity;

import android.app.Activity;

public class FragmentLifecycleHelper extends Activity {
    public static void l(FragmentLifecycleHelper activity) {
        // Dispatches virtually, so an override runs, unlike the super call.
        activity.onBackPressed();
    }
}
