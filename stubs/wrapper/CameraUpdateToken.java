// Stands in for the Google Maps IObjectWrapper of a camera update, as app.misc.DispatchHolder kind 13 writes it.
package wrapper;

import android.os.IInterface;

public interface CameraUpdateToken extends IInterface {
}
