// Stands in for play-services-auth's internal absent Optional.
package com.google.android.gms.internal.auth;

public final class w_2 extends x_2 {
  public static final w_2 h = new w_2();

  @Override
  public boolean b() {
    return false;
  }

  @Override
  public Object a() {
    throw new IllegalStateException();
  }
}
