// Stands in for play-services-auth's internal holder of the cached hermetic-override Optional.
package com.google.android.gms.internal.auth;

public final class n_2 {
  public static x_2 a;
}
