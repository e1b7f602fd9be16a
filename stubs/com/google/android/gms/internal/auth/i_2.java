// Stands in for a play-services-auth internal holder of the UserManager.
package com.google.android.gms.internal.auth;

import android.os.UserManager;

public final class i_2 {
  public static UserManager a;
}
