// Stands in for play-services-basement's internal ICertData.Stub binder.
package binder;

import android.os.Binder;

public abstract class StubBinder extends Binder implements CertData {
  /**
   * Unlike play-services, attaches no interface for the descriptor.
   */
  public StubBinder(String descriptor, int kind) {}
}
