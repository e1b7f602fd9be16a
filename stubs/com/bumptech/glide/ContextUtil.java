// Stands in for CameraX's ContextUtil.getPersistentApplicationContext (CameraX is not served), which the renamer placed under Glide's package.
package com.bumptech.glide;

import android.content.Context;

public final class ContextUtil {
    /** The application context, which outlives the activity that asks for it. */
    public static Context persistentContext(Context context) {
        // Unlike CameraX, keeps no attribution tag of the given context.
        Context applicationContext = context.getApplicationContext();
        return applicationContext != null ? applicationContext : context;
    }
}
