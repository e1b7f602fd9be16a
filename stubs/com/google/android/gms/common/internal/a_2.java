// Stands in for play-services-basement's R8-renamed GmsClient base, as app.misc.DispatchHolder's auth call receives it.
package com.google.android.gms.common.internal;

public abstract class a_2 {
}
