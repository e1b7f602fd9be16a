package app.map.marker;

import android.util.Log;
import android.widget.ImageView;

import app.map.overlay.MarkerItem;
import app.map.view.MapView;

public final class MarkerInfoWindow extends MapInfoWindow {
   public MarkerItem marker;

   @Override
   public final void close() {
      // Clearing the marker detaches the window from the item it was showing.
      this.marker = null;
   }

   @Override
   public final void open(Object item) {
      super.open(item);
      this.marker = (MarkerItem)item;
      // Without an inflated view there is nothing to update, so the window keeps the marker but
      // shows no image.
      if (this.infoView == null) {
         Log.w("OsmDroid", "Error trapped, MarkerInfoWindow.open, mView is null!");
         return;
      }
      ImageView imageView = (ImageView)this.infoView.findViewById(bubbleId);
      // 8 is View.GONE, so the image takes no space in the bubble.
      imageView.setVisibility(8);
   }

   public MarkerInfoWindow(MapView mapView) {
      super(mapView);
   }
}
