// Stands in for play-services-auth's internal present Optional.
package com.google.android.gms.internal.auth;

public final class y_2 extends x_2 {
  public final Object value;

  public y_2(Object value) {
    this.value = value;
  }

  @Override
  public boolean b() {
    return true;
  }

  @Override
  public Object a() {
    return value;
  }
}
