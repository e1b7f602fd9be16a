// Stands in for play-services-auth's internal parsed hermetic overrides (package -> name -> value).
package com.google.android.gms.internal.auth;

import androidx.collection.SimpleArrayMap;

public final class l_2 {
  public final SimpleArrayMap map;

  public l_2(SimpleArrayMap map) {
    this.map = map;
  }
}
