// Stands in for Google Maps' GoogleMap.OnMapLongClickListener under the name the map panels give it (AbstractMapPanel.mapLayer); it is the listener that app.misc.DispatchHolder kind 13 and OnMapLongClickStub call app.mapview.MapLongClickListener.
package app.mapview;

public interface MapLayer extends MapLongClickListener {
}
