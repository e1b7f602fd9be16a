// Stands in for the Google Maps module that Play services loads into an app (neither is here): an in-process one behind the same binder calls. It keeps the camera, map type, UI flags, markers and polylines of each map in memory and draws nothing.
package maps;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.SparseBooleanArray;

import app.mapinternal.UiSettingsDelegate;
import app.mapmodel.MapMarkerOptions;
import app.mapmodel.MapPolylineOptions;
import app.objwrap.ObjectWrapperStub;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class MapsModule {
    private static Creator creator;

    /** The module's ICreator binder, made once per process. */
    public static synchronized IBinder creator() {
        if (creator == null) {
            creator = new Creator();
        }
        return creator;
    }

    /** A binder that answers calls of one interface. */
    abstract static class Service extends Binder {
        final String descriptor;

        Service(String descriptor) {
            this.descriptor = descriptor;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(descriptor);
                return true;
            }
            if (code < FIRST_CALL_TRANSACTION || code > LAST_CALL_TRANSACTION) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(descriptor);
            if (reply != null) {
                reply.writeNoException();
            }
            call(code, data, reply);
            return true;
        }

        abstract void call(int code, Parcel data, Parcel reply) throws RemoteException;
    }

    static <T> T readParcelable(Parcel parcel, android.os.Parcelable.Creator<T> creator) {
        return parcel.readInt() == 0 ? null : creator.createFromParcel(parcel);
    }

    static void writeParcelable(Parcel parcel, android.os.Parcelable value) {
        if (value == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            value.writeToParcel(parcel, 0);
        }
    }

    static final class Creator extends Service {
        Creator() {
            super(MapsCreator.DESCRIPTOR);
        }

        @Override
        void call(int code, Parcel data, Parcel reply) {
            switch (code) {
                case 3:
                    reply.writeStrongBinder(new MapView());
                    break;
                case 4:
                    reply.writeStrongBinder(new CameraUpdateFactory());
                    break;
                case 5:
                    reply.writeStrongBinder(new BitmapDescriptorFactory());
                    break;
                case 9:
                    // renderer type: 1 LEGACY
                    reply.writeInt(1);
                    break;
                default:
                    break;
            }
        }
    }

    /** One map view: its lifecycle state and its map. */
    static final class MapView extends Service {
        final GoogleMap map = new GoogleMap();
        int state;

        MapView() {
            super("com.google.android.gms.maps.internal.IMapViewDelegate");
        }

        @Override
        void call(int code, Parcel data, Parcel reply) throws RemoteException {
            switch (code) {
                case 2: {
                    Bundle saved = readParcelable(data, Bundle.CREATOR);
                    if (saved != null) {
                        saved.setClassLoader(CameraPosition.class.getClassLoader());
                    }
                    CameraPosition camera = saved == null ? null : saved.getParcelable("camera");
                    if (camera != null) {
                        map.camera = camera;
                    }
                    state = 1;
                    break;
                }
                case 3:
                    state = 5;
                    break;
                case 4:
                    state = 4;
                    break;
                case 5:
                    state = 0;
                    break;
                case 7: {
                    Bundle out = readParcelable(data, Bundle.CREATOR);
                    if (out == null) {
                        out = new Bundle();
                    }
                    out.putParcelable("camera", map.camera);
                    reply.writeInt(1);
                    out.writeToParcel(reply, 0);
                    break;
                }
                case 9: {
                    IBinder callback = data.readStrongBinder();
                    if (callback != null) {
                        Parcel call = Parcel.obtain();
                        Parcel answer = Parcel.obtain();
                        try {
                            call.writeInterfaceToken("com.google.android.gms.maps.internal.IOnMapReadyCallback");
                            call.writeStrongBinder(map);
                            callback.transact(1, call, answer, 0);
                            answer.readException();
                        } finally {
                            call.recycle();
                            answer.recycle();
                        }
                    }
                    break;
                }
                case 12:
                    state = 4;
                    break;
                case 13:
                    state = 3;
                    break;
                default:
                    break;
            }
        }
    }

    /** The map: camera, type, listeners, UI settings, markers and polylines. */
    static final class GoogleMap extends Service {
        CameraPosition camera = new CameraPosition(new LatLng(0.0, 0.0), 2.0f, 0.0f, 0.0f);
        int mapType = 1;
        IBinder clickListener;
        IBinder longClickListener;
        final UiSettings uiSettings = new UiSettings();
        final List<Marker> markers = new ArrayList<>();
        final List<Polyline> polylines = new ArrayList<>();

        GoogleMap() {
            super(app.mapinternal.GoogleMapDelegate.DESCRIPTOR);
        }

        @Override
        void call(int code, Parcel data, Parcel reply) {
            switch (code) {
                case 1:
                    writeParcelable(reply, camera);
                    break;
                case 4: {
                    IBinder update = data.readStrongBinder();
                    if (update instanceof CameraUpdate) {
                        camera = ((CameraUpdate) update).apply(camera);
                    }
                    break;
                }
                case 9: {
                    Polyline line = new Polyline(this, readParcelable(data, MapPolylineOptions.CREATOR));
                    polylines.add(line);
                    reply.writeStrongBinder(line);
                    break;
                }
                case 11: {
                    Marker marker = new Marker(this, readParcelable(data, MapMarkerOptions.CREATOR));
                    markers.add(marker);
                    reply.writeStrongBinder(marker);
                    break;
                }
                case 14:
                    markers.clear();
                    polylines.clear();
                    break;
                case 15:
                    reply.writeInt(mapType);
                    break;
                case 16:
                    mapType = data.readInt();
                    break;
                case 25:
                    reply.writeStrongBinder(uiSettings);
                    break;
                case 28:
                    clickListener = data.readStrongBinder();
                    break;
                case 29:
                    longClickListener = data.readStrongBinder();
                    break;
                default:
                    break;
            }
        }
    }

    /** The map's UI switches, by the code of their setter (1 zoom controls, 4 scroll gestures, ...). */
    static final class UiSettings extends Service {
        final SparseBooleanArray enabled = new SparseBooleanArray();

        UiSettings() {
            super(UiSettingsDelegate.DESCRIPTOR);
            attachInterface(new UiSettingsDelegate(this), UiSettingsDelegate.DESCRIPTOR);
        }

        @Override
        void call(int code, Parcel data, Parcel reply) {
            // Getter calls are stored as settings too and write no result, so they read as false.
            // Maps' getters return the flag.
            enabled.put(code, data.readInt() != 0);
        }
    }

    static final class Marker extends Service {
        final GoogleMap map;
        final MapMarkerOptions options;

        Marker(GoogleMap map, MapMarkerOptions options) {
            super(app.mapdelegate.MarkerDelegate.DESCRIPTOR);
            this.map = map;
            this.options = options != null ? options : new MapMarkerOptions();
        }

        @Override
        void call(int code, Parcel data, Parcel reply) {
            switch (code) {
                case 1:
                    map.markers.remove(this);
                    break;
                case 3:
                    options.position = readParcelable(data, LatLng.CREATOR);
                    break;
                case 4:
                    writeParcelable(reply, options.position);
                    break;
                default:
                    break;
            }
        }
    }

    static final class Polyline extends Service {
        final GoogleMap map;
        final MapPolylineOptions options;
        List<LatLng> points = new ArrayList<>();

        Polyline(GoogleMap map, MapPolylineOptions options) {
            super(app.mapdelegate.PolylineDelegate.DESCRIPTOR);
            this.map = map;
            this.options = options != null ? options : new MapPolylineOptions();
        }

        @Override
        void call(int code, Parcel data, Parcel reply) {
            switch (code) {
                case 1:
                    map.polylines.remove(this);
                    break;
                case 3:
                    points = data.createTypedArrayList(LatLng.CREATOR);
                    break;
                default:
                    break;
            }
        }
    }

    static final class CameraUpdateFactory extends Service {
        CameraUpdateFactory() {
            super(CameraUpdateDelegate.DESCRIPTOR);
        }

        @Override
        void call(int code, Parcel data, Parcel reply) {
            CameraUpdate update = null;
            switch (code) {
                case 7:
                    update = new CameraUpdate(readParcelable(data, CameraPosition.CREATOR), null, Float.NaN);
                    break;
                case 8:
                    update = new CameraUpdate(null, readParcelable(data, LatLng.CREATOR), Float.NaN);
                    break;
                case 9: {
                    LatLng target = readParcelable(data, LatLng.CREATOR);
                    update = new CameraUpdate(null, target, data.readFloat());
                    break;
                }
                default:
                    break;
            }
            // Other factory calls answer a null binder. In Maps, every
            // ICameraUpdateFactoryDelegate call returns a wrapper.
            reply.writeStrongBinder(update);
        }
    }

    /** A camera move: a whole position, or a new target with the zoom kept or set. */
    static final class CameraUpdate extends ObjectWrapperStub {
        final CameraPosition position;
        final LatLng target;
        final float zoom;

        CameraUpdate(CameraPosition position, LatLng target, float zoom) {
            this.position = position;
            this.target = target;
            this.zoom = zoom;
        }

        CameraPosition apply(CameraPosition camera) {
            if (position != null) {
                return position;
            }
            if (target == null) {
                return camera;
            }
            return new CameraPosition(target, Float.isNaN(zoom) ? camera.zoom : zoom, camera.tilt, camera.bearing);
        }
    }

    static final class BitmapDescriptorFactory extends Service {
        BitmapDescriptorFactory() {
            super(binder.DescriptorDelegate.DESCRIPTOR);
        }

        @Override
        void call(int code, Parcel data, Parcel reply) {
            // 5 defaultMarker(hue): the image is only the hue here.
            reply.writeStrongBinder(new BitmapDescriptor(code == 5 ? data.readFloat() : 0.0f));
        }
    }

    static final class BitmapDescriptor extends ObjectWrapperStub {
        final float hue;

        BitmapDescriptor(float hue) {
            this.hue = hue;
        }
    }
}
