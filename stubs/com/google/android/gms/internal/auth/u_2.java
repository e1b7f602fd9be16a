// Stands in for a play-services-auth internal class whose static field PackageVerifier reads first.
package com.google.android.gms.internal.auth;

public final class u_2 {
  public static Object f;
}
