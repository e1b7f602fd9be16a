package app.waypoint;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;

/**
 * Draws the distances from the current location to the start and end points as two text lines,
 * then a line from each point to the current location.
 */
public final class DistanceOverlay extends org.osmdroid.views.overlay.Overlay
{
  /* The distances between point A (start) and the current location */
  public float distancesToStart[] = new float[2];
  /* The distances between point B (end) and the current location */
  public float distancesToEnd[] = new float[2];
  public Point startPixel, userPixelForStart;
  public Point endPixel, userPixelForEnd;
  public Paint paint;
  public float scale;
  public org.osmdroid.api.IGeoPoint startPoint;
  public org.osmdroid.api.IGeoPoint endPoint;
  public org.osmdroid.util.GeoPoint currentLocation;
  public float rotation;

  @Override
  public void draw(final Canvas canvas, final org.osmdroid.views.MapView mapView, final boolean shadow)
  {
    // Nothing is drawn while the overlay is disabled.
    if (!isEnabled()) return;
    final Paint paint = this.paint;
    paint.setStyle(Paint.Style.FILL);
    final float scale = this.scale;

    /* Just calculate the size of the text */
    String text = String.format("Dist1=%.3f", distancesToStart[0]);
    paint.setTextSize(25 * scale);
    final Rect rect = new Rect();
    // Only the first character is measured, so rect.height() is one glyph height used as line
    // spacing, not the width of the text.
    paint.getTextBounds(text, 0, 1, rect);
    int y = (int) (canvas.getHeight() - rect.height() - (20 * scale));
    canvas.save();
    // Text is rotated about the canvas centre so it stays upright relative to the map rotation;
    // restore() undoes this before the lines are drawn in map coordinates.
    canvas.rotate(this.rotation, canvas.getWidth() / 2, canvas.getHeight() / 2);
    paint.setColor(0xFF037F03);
    int x = (int) (8 * scale);
    // Each string is drawn filled and then stroked in white, so it stays readable on any map
    // background.
    canvas.drawText(text, x, y, paint);
    paint.setStrokeWidth(1);
    paint.setStyle(Paint.Style.STROKE);
    paint.setColor(0xFFFFFFFF);
    canvas.drawText(text, x, y, paint);
    y -= 3 * scale + rect.height();
    paint.setStyle(Paint.Style.FILL);
    text = String.format("Dist2=%.3f", distancesToEnd[0]);
    paint.setColor(0xFF7F0366);
    canvas.drawText(text, x, y, paint);
    paint.setStrokeWidth(1);
    paint.setStyle(Paint.Style.STROKE);
    paint.setColor(0xFFFFFFFF);
    canvas.drawText(text, x, y, paint);
    canvas.restore();

    // The four points are created lazily on the first draw and then reused on every later frame.
    if (this.startPixel == null) {
      startPixel = new Point();
      userPixelForStart = new Point();
      endPixel = new Point();
      userPixelForEnd = new Point();
    }

    paint.setStrokeWidth(2 * scale);
    paint.setColor(0xFF40FF40);
    mapView.getProjection().toPixels(this.startPoint, startPixel);
    mapView.getProjection().toPixels(this.currentLocation, userPixelForStart);
    canvas.drawLine(startPixel.x, startPixel.y, userPixelForStart.x, userPixelForStart.y, paint);

    paint.setColor(0xFFFF00FF);
    mapView.getProjection().toPixels(this.endPoint, endPixel);
    mapView.getProjection().toPixels(this.currentLocation, userPixelForEnd);
    canvas.drawLine(endPixel.x, endPixel.y, userPixelForEnd.x, userPixelForEnd.y, paint);
  }

  public void updateFromLocation(final Location location)
  {
    // Location.distanceBetween writes the distance in meters to [0] and the initial bearing to
    // [1], which is why the arrays have length two. The casts assume both endpoints are
    // GeoPoint instances.
    Location.distanceBetween(((org.osmdroid.util.GeoPoint) this.startPoint).getLatitude(), ((org.osmdroid.util.GeoPoint) this.startPoint).getLongitude(), location.getLatitude(), location.getLongitude(), this.distancesToStart);
    Location.distanceBetween(((org.osmdroid.util.GeoPoint) this.endPoint).getLatitude(), ((org.osmdroid.util.GeoPoint) this.endPoint).getLongitude(), location.getLatitude(), location.getLongitude(), this.distancesToEnd);
    this.currentLocation.setLatitude(location.getLatitude());
    this.currentLocation.setLongitude(location.getLongitude());
  }

  /** Turns the text by the map rotation in degrees, so it stays upright on a rotated map. */
  public void setRotate(final float rotation)
  {
    this.rotation = rotation;
  }
}
