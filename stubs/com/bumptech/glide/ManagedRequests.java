// Stands in for Glide's RequestManager with its lifecycle readable (package-private there), as androidx.activity.ActionRunnable kind 12 adds the manager to it.
package com.bumptech.glide;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.LifecycleListener;

public abstract class ManagedRequests implements LifecycleListener {
    public final Lifecycle lifecycle;

    protected ManagedRequests(Lifecycle lifecycle) {
        this.lifecycle = lifecycle;
    }
}
