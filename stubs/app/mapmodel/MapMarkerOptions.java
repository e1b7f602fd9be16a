// Stands in for Google Maps' MarkerOptions (Maps is not served) with the fields app.waypoint.TrackMapFragment sets, parcelled for the map's addMarker.
package app.mapmodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

public final class MapMarkerOptions implements Parcelable {
    public static final Parcelable.Creator<MapMarkerOptions> CREATOR = new Parcelable.Creator<MapMarkerOptions>() {
        @Override
        public MapMarkerOptions createFromParcel(Parcel source) {
            MapMarkerOptions options = new MapMarkerOptions();
            options.position = source.readInt() == 0 ? null : LatLng.CREATOR.createFromParcel(source);
            options.anchorU = source.readFloat();
            options.anchorV = source.readFloat();
            options.visible = source.readInt() != 0;
            options.flat = source.readInt() != 0;
            options.rotation = source.readFloat();
            options.infoWindowAnchorU = source.readFloat();
            options.infoWindowAnchorV = source.readFloat();
            options.alpha = source.readFloat();
            options.collisionBehavior = source.readInt();
            options.markerType = source.readInt();
            return options;
        }

        @Override
        public MapMarkerOptions[] newArray(int size) {
            return new MapMarkerOptions[size];
        }
    };

    public LatLng position;
    public float anchorU = 0.5f;
    public float anchorV = 1.0f;
    public boolean visible = true;
    public boolean flat;
    public float rotation;
    public float infoWindowAnchorU = 0.5f;
    public float infoWindowAnchorV;
    public float alpha = 1.0f;
    public int collisionBehavior;
    /** 1 for an advanced marker. */
    public int markerType;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (position == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            position.writeToParcel(dest, flags);
        }
        dest.writeFloat(anchorU);
        dest.writeFloat(anchorV);
        dest.writeInt(visible ? 1 : 0);
        dest.writeInt(flat ? 1 : 0);
        dest.writeFloat(rotation);
        dest.writeFloat(infoWindowAnchorU);
        dest.writeFloat(infoWindowAnchorV);
        dest.writeFloat(alpha);
        dest.writeInt(collisionBehavior);
        dest.writeInt(markerType);
    }
}
