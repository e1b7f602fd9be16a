// Stands in for play-services-auth's internal Supplier (a = get).
package com.google.android.gms.internal.auth;

public interface z_2 {
  Object a();
}
