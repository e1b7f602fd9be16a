package app.waypoint;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;
import app.bt.Beeper;

/**
 * Shows distance, offsets and height difference to one target point, beeps by distance and scales
 * guide circles to the distance band.
 */
public final class NavigationOverlay extends org.osmdroid.views.overlay.Overlay
{
  /* Distance and bearing from the current location to the target point, followed by the
   * altitude difference */
  public float offsets[] = new float[3];
  public Point targetPixel, currentPixel;
  public Paint paint;
  public float scale;
  public double circleScale;
  public org.osmdroid.api.IGeoPoint targetPoint;
  public org.osmdroid.util.GeoPoint currentLocation;
  public float rotation;
  public Beeper tonePlayer;
  public int lastBeepLevel;
  public Rect textBounds;
  public double groundAltitude;
  public boolean autoPan;

  public NavigationOverlay()
  {
    // -1 means no level has been seen yet, so the first update never triggers the wider auto-pan
    // bump.
    lastBeepLevel = -1;
  }

  @Override
  public void draw(final Canvas canvas, final org.osmdroid.views.MapView mapView, final boolean shadow)
  {
    // Nothing is drawn until updateFromGps has run, since targetPixel and currentPixel are
    // created only there.
    if (!isEnabled() || targetPixel == null) return;
    final Paint paint = this.paint;
    paint.setStyle(Paint.Style.FILL);
    float scale = this.scale;

    /* Just calculate the size of the text */
    String text = String.format("%.3f", offsets[0]);
    paint.setTextSize(50 * scale);
    final Rect rect = new Rect();
    paint.getTextBounds(text, 0, 1, rect);
    int y = (int) (canvas.getHeight() - rect.height() - (20 * scale));
    canvas.save();
    canvas.rotate(this.rotation, canvas.getWidth() / 2, canvas.getHeight() / 2);
    paint.setColor(0xFF444444);
    int x = (int) (8 * scale);
    canvas.drawText(text, x, y, paint);
    paint.setStrokeWidth(1);
    paint.setStyle(Paint.Style.STROKE);
    paint.setColor(0xFFFFFFFF);
    canvas.drawText(text, x, y, paint);
    // The smaller text starts 25 scaled pixels to the right of the large distance text.
    x += paint.measureText(text) + scale * 25;
    paint.setColor(0xFF000000);
    paint.setTextSize(25 * scale);
    paint.setStyle(Paint.Style.FILL);
    text = String.format("dy=%8.3f a=%.2f\u00b0", offsets[0] * Math.sin(Math.toRadians(offsets[1])),
        offsets[1]);
    // The text size shrinks by 10% per pass until the line fits inside the map width, unless the
    // line already starts at or beyond that width. The reduced size is also used for the dx line
    // below.
    while (true) {
      paint.getTextBounds(text, 0, text.length(), textBounds);
      if (x + textBounds.width() <= mapView.getWidth() || x >= mapView.getWidth())
        break;
      paint.setTextSize((float) (paint.getTextSize() * 0.9));
    }
    canvas.drawText(text, x, y, paint);
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(1);
    paint.setColor(0xFFFFFFFF);
    canvas.drawText(text, x, y, paint);

    // textBounds holds the final fitted bounds of the dy line, so the second line sits just above
    // it.
    y -= textBounds.height() + scale * 2;
    paint.setColor(0xFF000000);
    paint.setStyle(Paint.Style.FILL);
    text = String.format("dx=%8.3f dh=%.3f", offsets[0] * Math.cos(Math.toRadians(offsets[1])),
        offsets[2]);
    canvas.drawText(text, x, y, paint);
    paint.setStyle(Paint.Style.STROKE);
    paint.setColor(0xFFFFFFFF);
    canvas.drawText(text, x, y, paint);
    canvas.restore();

    paint.setStrokeWidth(2 * scale);
    paint.setColor(0xFF40FF40);
    canvas.drawLine(targetPixel.x, targetPixel.y, currentPixel.x, currentPixel.y, paint);
    /*
     * Now, let's draw circles which represent the meters. First, we calculate the scale between
     * screen pixels and meters.
     */
    double latitude = ((org.osmdroid.util.GeoPoint) targetPoint).getLatitude();
    double zoomLevelDouble = mapView.getZoomLevelDouble();
    double clippedLatitude = org.osmdroid.util.TileSystem.Clip(latitude, -90.0, 90.0);
    // This is the world size in pixels at the current zoom. Dividing the equatorial circumference
    // times cos(latitude) by it gives meters per pixel, and this line takes the inverse.
    double mapSize = Math.pow(2.0, zoomLevelDouble) * org.osmdroid.util.TileSystem.getTileSize();
    /* Inverse of the ground resolution (meters per pixel) at the latitude of the target point */
    double pixelsPerMeter = (float) (1.0F / (Math.cos(org.osmdroid.util.TileSystem.Clip(clippedLatitude, -90.0, 90.0) * Math.PI / 180.0)
        * 2.0 * Math.PI * 6378137.0 / mapSize));

    // circleScale is in meters and 0.01 turns it into hundredths. With circleScale 100 and 5 px/m,
    // the radius is 100*0.01*5 = 5 px.
    float meters = (float) (circleScale * 0.01 * pixelsPerMeter);
    paint.setColor(0x2200FFFF);
    canvas.drawCircle(targetPixel.x, targetPixel.y, meters, paint);

    meters = (float) (circleScale * 0.03 * pixelsPerMeter);
    paint.setColor(0x110055FF);
    canvas.drawCircle(targetPixel.x, targetPixel.y, meters, paint);
  }

  public void updateFromGps(final org.osmdroid.views.MapView mapView, final Location location, final double antennaAltitude)
  {
    /*
     * Here we just calculate the distance from the GPS current location to point A (target) so
     * that we can find the direction the user has to walk.
     */
    double latitude = location.getLatitude();
    double longitude = location.getLongitude();
    Location.distanceBetween(latitude, longitude, ((org.osmdroid.util.GeoPoint) this.targetPoint).getLatitude(),
        ((org.osmdroid.util.GeoPoint) this.targetPoint).getLongitude(), this.offsets);
    // Height difference is the fix altitude minus ground altitude minus antenna height; positive
    // means above the ground reference.
    this.offsets[2] = (float) (location.getAltitude() - this.groundAltitude - antennaAltitude);
    this.currentLocation.setLatitude(location.getLatitude());
    this.currentLocation.setLongitude(location.getLongitude());

    /*
     * If the reported accuracy is better than 0.1, we beep a tone depending on the distance to
     * the target point; otherwise the tone is stopped.
     */
    if (location.getAccuracy() < .1)
      this.tonePlayer.beepByLevel((int) (this.offsets[0] * 1000));
    else
      this.tonePlayer.tone.stopTone();

    // The points are created here on the first fix, before the draw method reads them.
    if (this.targetPixel == null) {
      this.targetPixel = new Point();
      this.currentPixel = new Point();
    }
    mapView.getProjection().toPixels(this.targetPoint, this.targetPixel);
    mapView.getProjection().toPixels(this.currentLocation, this.currentPixel);

    /*
     * Choose the scale factor `circleScale' of the circles drawn around the target point, based
     * on the current distance to the target point.
     */
    final int level;
    final double circleScale;
    // Bands are closed on the upper end. For example, 0.07 m gives level 0 and 0.071 m gives level
    // 1. Above 50 m the circle scale stays at 2000 while the level keeps rising.
    if (this.offsets[0] <= 0.07) {
      level = 0;
      circleScale = 1;
    }
    else
    {
      if (this.offsets[0] > 0.07 && this.offsets[0] <= 0.1) {
        level = 1;
        circleScale = 1;
      }
      else
      {
        if (this.offsets[0] > 0.1 && this.offsets[0] <= 0.2) {
          level = 2;
          circleScale = 2;
        }
        else
        {
          if (this.offsets[0] > 0.2 && this.offsets[0] <= 1) {
            level = 3;
            circleScale = 10;
          }
          else
          {
            if (this.offsets[0] > 1 && this.offsets[0] <= 2) {
              level = 4;
              circleScale = 20;
            }
            else
            {
              if (this.offsets[0] > 2 && this.offsets[0] <= 5) {
                level = 5;
                circleScale = 50;
              }
              else
              {
                if (this.offsets[0] > 5 && this.offsets[0] <= 10) {
                  level = 6;
                  circleScale = 100;
                }
                else
                {
                  if (this.offsets[0] > 10 && this.offsets[0] <= 15) {
                    level = 7;
                    circleScale = 150;
                  }
                  else
                  {
                    if (this.offsets[0] > 15 && this.offsets[0] <= 20) {
                      level = 8;
                      circleScale = 200;
                    }
                    else
                    {
                      if (this.offsets[0] > 20 && this.offsets[0] <= 50) {
                        level = 9;
                        circleScale = 500;
                      }
                      else
                      {
                        if (this.offsets[0] > 50 && this.offsets[0] <= 200) {
                          level = 10;
                          circleScale = 2000;
                        }
                        else
                        {
                          if (this.offsets[0] > 200 && this.offsets[0] <= 2000) {
                            level = 11;
                            circleScale = 2000;
                          }
                          else {
                            level = 12;
                            circleScale = 2000;
                          }
                        }
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
    // When the distance moves into a higher band than the last update, the pan box for this update
    // is three times wider.
    float bump = this.lastBeepLevel != -1 && level > this.lastBeepLevel ? 3 : 1;
    this.lastBeepLevel = level;

    if (this.autoPan) {
      /* 8.983134531656096e-06 is the number of degrees per meter on a sphere of radius 6378150 m */
      double right = ((org.osmdroid.util.GeoPoint) targetPoint).getLongitude() + 180 / Math.PI / (Math.cos(((org.osmdroid.util.GeoPoint) targetPoint).getLatitude() / 180 * Math.PI) * 6378150) * this.offsets[0] * bump;
      double left = ((org.osmdroid.util.GeoPoint) targetPoint).getLongitude() - 180 / Math.PI / (Math.cos(((org.osmdroid.util.GeoPoint) targetPoint).getLatitude() / 180 * Math.PI) * 6378150) * this.offsets[0] * bump;
      double top = ((org.osmdroid.util.GeoPoint) targetPoint).getLatitude() + this.offsets[0] * 8.983134531656096e-06 * bump;
      double bottom = ((org.osmdroid.util.GeoPoint) targetPoint).getLatitude() - this.offsets[0] * 8.983134531656096e-06 * bump;
      mapView.zoomToBoundingBox(new org.osmdroid.util.BoundingBox(top, right, bottom, left), false);
    }
    // The field is assigned last, and the next draw uses it for the circle radii.
    this.circleScale = circleScale;
  }

  /** Turns the text by the map rotation in degrees, so it stays upright on a rotated map. */
  public void setRotate(final float rotation)
  {
    this.rotation = rotation;
  }
}
