/*
 * An osmdroid info window built from the bonus-pack bubble layout. It remembers the marker it is
 * open for until it closes, and hides the bubble's image view each time it opens.
 */
package app.map.marker;

import android.util.Log;
import android.widget.ImageView;

import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.infowindow.BasicInfoWindow;

public final class MarkerInfoWindow extends BasicInfoWindow {
   public Marker marker;

   @Override
   public final void onClose() {
      this.marker = null;
   }

   @Override
   public final void onOpen(Object item) {
      super.onOpen(item);
      this.marker = (Marker)item;
      if (this.mView == null) {
         Log.w("OsmDroid", "Error trapped, MarkerInfoWindow.open, mView is null!");
         return;
      }
      ImageView imageView = (ImageView)this.mView.findViewById(org.osmdroid.library.R.id.bubble_image);
      // Visibility 8 is View.GONE, so the image takes no room in the bubble.
      imageView.setVisibility(8);
   }

   public MarkerInfoWindow(MapView mapView) {
      super(org.osmdroid.library.R.layout.bonuspack_bubble, mapView);
   }
}
