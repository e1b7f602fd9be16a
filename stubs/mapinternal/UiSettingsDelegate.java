// Stands in for Google Maps' IUiSettingsDelegate binder proxy (Maps is not served), as app.misc.DispatchHolder kind 13 wraps the remote binder.
package mapinternal;

import android.os.IBinder;
import android.os.IInterface;

public class UiSettingsDelegate implements IInterface {
    public final IBinder remote;
    public final String descriptor;

    public UiSettingsDelegate(IBinder remote, String descriptor, int kind) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }
}
