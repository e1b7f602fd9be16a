// Stands in for play-services' IObjectWrapper (an object passed by binder); wrapper.CameraUpdateToken is the name app.misc.DispatchHolder kind 13 gives the same wrapper when it is a camera update.
package app.objwrap;

import wrapper.CameraUpdateToken;

public interface ObjectWrapperHandle extends CameraUpdateToken {
    String DESCRIPTOR = "com.google.android.gms.dynamic.IObjectWrapper";
}
