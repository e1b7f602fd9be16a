// Stands in for play-services-auth's internal Optional (b = isPresent, a = get), used by PackageVerifier's hermetic-override reader.
package com.google.android.gms.internal.auth;

public abstract class x_2 {
  public abstract boolean b();

  public abstract Object a();
}
