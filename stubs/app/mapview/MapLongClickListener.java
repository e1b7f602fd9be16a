// Stands in for Google Maps' GoogleMap.OnMapLongClickListener (Maps is not served), as app.mapview.OnMapLongClickStub and app.misc.DispatchHolder kind 13 use it.
package app.mapview;

public interface MapLongClickListener {
}
