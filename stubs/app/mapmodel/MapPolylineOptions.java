// Stands in for Google Maps' PolylineOptions (Maps is not served) with the fields app.waypoint.TrackMapFragment sets (width, color, start cap), parcelled for the map's addPolyline.
package app.mapmodel;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import app.objwrap.ObjectWrapperStub;

public final class MapPolylineOptions implements Parcelable {
    public static final Parcelable.Creator<MapPolylineOptions> CREATOR = new Parcelable.Creator<MapPolylineOptions>() {
        @Override
        public MapPolylineOptions createFromParcel(Parcel source) {
            MapPolylineOptions options = new MapPolylineOptions();
            options.width = source.readFloat();
            options.color = source.readInt();
            if (source.readInt() != 0) {
                IBinder icon = source.readStrongBinder();
                float refWidth = source.readFloat();
                options.startCap = new MapCustomCap(new MapBitmapDescriptor(ObjectWrapperStub.asInterface(icon)), refWidth);
            }
            return options;
        }

        @Override
        public MapPolylineOptions[] newArray(int size) {
            return new MapPolylineOptions[size];
        }
    };

    public float width = 10.0f;
    public int color = 0xff000000;
    public MapCustomCap startCap;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Flat, in the order CREATOR reads; Google Maps' PolylineOptions parcels as SafeParcelable
        // with field ids.
        dest.writeFloat(width);
        dest.writeInt(color);
        if (startCap == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            dest.writeStrongBinder(startCap.bitmapDescriptor.wrapper.asBinder());
            dest.writeFloat(startCap.refWidth);
        }
    }
}
