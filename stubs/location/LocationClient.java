// Stands in for the obfuscated play-services-location client class (a GmsClient) used by app.image.options.NoOpBitmapPool.
package location;

import android.os.DeadObjectException;
import android.os.IInterface;

public interface LocationClient {
    IInterface getService() throws DeadObjectException;
}
