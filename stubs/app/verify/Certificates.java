// Stands in for play-services-basement's GoogleCertificates: init and the two known certificates (their data is not here; both stay null).
package app.verify;

import android.content.Context;

public final class Certificates {
  public static GoogleCertificate primaryCertificate;
  public static GoogleCertificate secondaryCertificate;

  public static void init(Context context) {}
}
