/*
 * Drives an osmdroid MapView behind the MapViewContract lifecycle and callback methods. onCreate
 * loads the tile-layer list into gpsFilter, using a file in the log directory and falling back to
 * a country-specific asset. onStart restores the saved center, zoom and flags, adds a scale bar,
 * builds the tile overlays through reloadLayers and reloads the stored waypoint files. Each fix
 * passed to onLocationUpdate is stored in trackPoints, drawn as a green polyline with a cursor
 * marker, and can recenter or rotate the map. Target and output waypoint files become two icon
 * overlays, and the base-panel fields tracking, loaded and zoomLevel carry state between these
 * callbacks.
 */
package app.waypoint;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Locale;

import app.bt.LogWriter;
import org.osmdroid.views.MapView;
import app.map.MapViewContract;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.api.IMapController;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.infowindow.InfoWindow;
import org.osmdroid.views.overlay.ScaleBarOverlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.TilesOverlay;
import org.osmdroid.views.overlay.OverlayManager;
import org.osmdroid.views.overlay.Polyline;
import org.osmdroid.views.CustomZoomButtonsController;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.tileprovider.MapTileProviderBasic;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import app.mapview.MultiHandler;
import gpx.TileLayer;
import gpx.Waypoint;
import jp.garmerix.drgps.MainActivity;
import jp.garmerix.drgps.myzox.R;

public final class TrackMapController extends AbstractMapPanel implements MapViewContract {
    /**
     * Holds at most 1800 points, because onLocationUpdate drops the oldest point once that cap is
     * passed; the last entry is used as the current position by zoomToFit, reloadLayers and
     * currentPosition.
     */
    public ArrayList trackPoints;    // recent GPS positions (GeoPoint)
    public MapView mapView;
    public Polyline trackLine;
    public Marker cursorMarker;

    /**
     * A non-null value is what isTracking reports as true; clearOverlays resets it to null.
     */
    public IGeoPoint followTarget;
    public DistanceOverlay headingMarker;
    public NavigationOverlay locationMarker;

    /**
     * Set only around the reloadLayers call in onStart, so that call skips clearOverlays.
     */
    public boolean layersLoading;
    /**
     * Items built from targetFiles in onTargetFilesChanged; setTargetName searches only this list.
     */
    public ArrayList layerItems;
    /**
     * Items built from outputFiles in onOutputFileChanged.
     */
    public ArrayList extraLayerItems;
    public ItemizedIconOverlay layerOverlay;
    public ItemizedIconOverlay extraLayerOverlay;
    public MultiHandler iconStyle;

    public Marker targetMarker;

    public Handler handler;

    /** True between onPause and onResume; a long press on a marker is ignored meanwhile. */
    public boolean paused;


    /**
     * Builds a box centered on the last track point, or on the first item when there is no track,
     * so the center itself is not moved to fit the items.
     */
    public void zoomToFit(ArrayList items) {
        double centerLat = 0.0;
        double centerLon = 0.0;
        if (trackPoints.size() != 0) {
            GeoPoint gp = (GeoPoint) trackPoints.get(trackPoints.size() - 1);
            centerLat = gp.getLatitude();
            centerLon = gp.getLongitude();
        } else if (items.size() > 0) {
            centerLat = ((GeoPoint) ((OverlayItem) items.get(0)).getPoint()).getLatitude();
            centerLon = ((GeoPoint) ((OverlayItem) items.get(0)).getPoint()).getLongitude();
        }
        // An empty list leaves the map untouched; the center computed above is discarded.
        if (items.size() == 0) {
            return;
        }
        double maxlat = Integer.MIN_VALUE;
        double minlat = Integer.MAX_VALUE;
        double minlon = Integer.MAX_VALUE;
        double maxlon = Integer.MIN_VALUE;
        // Offsets are measured from the center, not from the origin, so the min and max values
        // below are signed distances.
        for (int i = 0; i < items.size(); i++) {
            GeoPoint gp = (GeoPoint) ((OverlayItem) items.get(i)).getPoint();
            double tLat = gp.getLatitude() - centerLat;
            double tLon = gp.getLongitude() - centerLon;
            minlat = Math.min(minlat, tLat);
            maxlat = Math.max(maxlat, tLat);
            minlon = Math.min(minlon, tLon);
            maxlon = Math.max(maxlon, tLon);
        }
        double uppertLat = maxlat;
        double lowertLat = minlat;
        // The side with the larger absolute offset is doubled on both sides of the center. For
        // example, with center lat 35 and items at 35.1 and 34.95, the offsets are 0.1 and -0.05;
        // 0.0025 is not above 0.01, so the else branch gives 35.2 and 34.8.
        double bkup = minlat * minlat;
        if (bkup > maxlat * maxlat) {
            uppertLat = centerLat - minlat * 2;
            lowertLat = centerLat + minlat * 2;
        } else {
            uppertLat = centerLat + maxlat * 2;
            lowertLat = centerLat - maxlat * 2;
        }
        double uppertLon = maxlon;
        double lowertLon = minlon;
        double bkup2 = minlon * minlon;
        if (bkup2 > maxlon * maxlon) {
            uppertLon = centerLon - minlon * 2;
            lowertLon = centerLon + minlon * 2;
        } else {
            uppertLon = centerLon + maxlon * 2;
            lowertLon = centerLon - maxlon * 2;
        }
        // The swaps keep the BoundingBox arguments in north ≥ south and east ≥ west order, as the
        // constructor below expects them.
        if (lowertLat > uppertLat) {
            double t = lowertLat;
            lowertLat = uppertLat;
            uppertLat = t;
        }
        if (lowertLon > uppertLon) {
            double t = lowertLon;
            lowertLon = uppertLon;
            uppertLon = t;
        }
        MapView mv = mapView;
        // A view 100 px high or less gets no zoom, for example before layout has given it a size.
        if (mv.getHeight() > 100) {
            BoundingBox box = new BoundingBox(uppertLat, uppertLon, lowertLat, lowertLon);
            mv.zoomToBoundingBox(box, false);
        }
    }


    /**
     * State 0 is the unselected look for both lists; setTargetName uses state 1 for the chosen
     * item. Every item drawable must be a MarkerIconDrawable, or the cast throws.
     */
    public void resetLayerItems() {
        for (int i = 0; i < layerItems.size(); i++)
            ((MarkerIconDrawable) ((OverlayItem) layerItems.get(i)).getDrawable()).setState(0);
        for (int i = 0; i < extraLayerItems.size(); i++)
            ((MarkerIconDrawable) ((OverlayItem) extraLayerItems.get(i)).getDrawable()).setState(0);
    }


    /**
     * Removes the live location and heading overlays and forgets the follow target, so isTracking
     * returns false afterward, and also clears any highlighted waypoint.
     */
    public void clearOverlays() {
        MapView view = mapView;

        if (locationMarker != null)
        {
            view.getOverlays().remove(locationMarker);
        }
        locationMarker = null;
        followTarget = null;
        if (headingMarker != null) {
            view.getOverlays().remove(headingMarker);
        }
        headingMarker = null;
        resetLayerItems();
    }


    /**
     * Rebuilds every tile overlay from gpsFilter and updates the credit line to match the topmost
     * layer.
     */
    public void reloadLayers() {
        if (!layersLoading)
            this.clearOverlays();
        MapView view = mapView;
        // The cast throws ClassCastException for any overlay that is not a TilesOverlay, and the
        // empty catch swallows it, so only tile overlays are disabled, detached and removed.
        for (int i = view.getOverlays().size() - 1; i >= 0; i--) {
            try {
                TilesOverlay item = (TilesOverlay) view.getOverlays().get(i);
                if (item != null) {
                    ((Overlay) view.getOverlays().get(i)).setEnabled(false);
                    ((Overlay) view.getOverlays().get(i)).onDetach(view);
                    view.getOverlays().remove(item);
                }
            } catch (Exception ex) {
            }
        }
        TileLayer text = null;
        // Walks the list backward and inserts each layer at index 0, so the overlays end up in
        // list order with the first entry drawn lowest. For example, entries A and B give [A, B].
        for (int i = gpsFilter.size() - 1; i >= 0; i--) {
            TileLayer l = (TileLayer) gpsFilter.get(i);
            // Only entries with flag bit 2 set become map layers.
            if ((l.flags & 2) != 2) {
                continue;
            }
            final Context ctx = context;
            MapTileProviderBasic curLayer = new MapTileProviderBasic(ctx, TileSourceFactory.DEFAULT_TILE_SOURCE);
            // The layer's id, minimum zoom, tile size in pixels, file extension and URL come from
            // the entry; the maximum zoom is fixed at 30.
            XYTileSource tileProvider = new XYTileSource("GSI" + (l.id), l.zoomMin, 30, l.pixels, l.extension, new String[]{l.url});
            curLayer.setTileSource(tileProvider);
            // tiles that arrive redraw the map, as they do for the map's own provider
            curLayer.setTileRequestCompleteHandler(view.getTileRequestCompleteHandler());
            l.tileSource = new TilesOverlay(curLayer, ctx, true, true);
            // transparent loading background; the cached loading tile is released
            if (l.tileSource.getLoadingBackgroundColor() != 0) {
                l.tileSource.setLoadingBackgroundColor(0);
            }
            view.getOverlays().add(0, l.tileSource);

            if (text == null) {
                text = l;
            }

        }
        // The map recenters on the newest fix after the rebuild, when there is one.
        if (trackPoints.size() > 0) {
            view.getController().setCenter((IGeoPoint) trackPoints.get(trackPoints.size() - 1));
        }
        view.getZoomController().setVisibility(CustomZoomButtonsController.Visibility.SHOW_AND_FADEOUT);
        if (mainActivityRef != null) {
            MainActivity act = (MainActivity) mainActivityRef;
            TextView txtCreditLink = (TextView) act.findViewById(R.id.txtCreditlink);
            String url = text == null ? "https://www.openstreetmap.org/copyright" : (String) text.copyright.second;
            act.copyrightUrl = url;
            String name = text == null ? "OpenStreetMap" : (String) text.copyright.first;
            int license_color = android.graphics.Color.DKGRAY;
            // A non-empty URL shows the name underlined in blue, as a link; otherwise it stays
            // dark gray and plain.
            if (!url.equals("")) {
                name = "<u>" + name + "</u>";
                license_color = android.graphics.Color.BLUE;
            }
            txtCreditLink.setTextColor(license_color);
            txtCreditLink.setText(Html.fromHtml(name));
            TextView txtCredit = (TextView) act.findViewById(R.id.txtCreditAfterk);
            txtCredit.setText(" " + (text == null ? "Contributors" : text.copyright.third));
        }
        view.invalidate();
    }


    /**
     * Expects pt to be already stored in trackPoints, as onLocationUpdate does before calling it.
     */
    public void appendTrackPoint(GeoPoint pt) {
        MapView view = mapView;
        ArrayList points = trackPoints;
        // When the list holds a single point, the same point is added a second time, so the
        // polyline receives two entries.
        if (points.size() == 1) {
            points.add(pt);
        }
        // The polyline and the cursor marker are created together on the first call and added to
        // the map once; later calls only update them.
        if (trackLine == null) {
            Polyline line = new Polyline(view);
            trackLine = line;
            line.setInfoWindow(null);
            line.getOutlinePaint().setColor(android.graphics.Color.GREEN);
            trackLine.getOutlinePaint().setStrokeWidth(15);
            trackLine.setGeodesic(false);
            view.getOverlays().add(trackLine);

            cursorMarker = new Marker(view);
            cursorMarker.setInfoWindow(null);
            final Context ctx = context;
            Resources res = ctx.getResources();
            // Falls back to the marker's default icon if the drawable cannot be loaded.
            Drawable maker = androidx.core.content.res.ResourcesCompat.getDrawable(res, R.drawable.blue_crose, null);
            if (maker != null) {
                cursorMarker.setIcon(maker);
            } else {
                cursorMarker.setDefaultIcon();
            }
            cursorMarker.setAnchor(0.5f, 0.5f);
            view.getOverlays().add(cursorMarker);
        }
        // The line is hidden while tracking is off, and its points are only refreshed while it is
        // shown.
        trackLine.setEnabled(tracking);
        if (trackLine.isEnabled()) {
            trackLine.setPoints(points);
        }
        if (tracking) {
            view.getController().setCenter(pt);
        }
        // The cursor follows every fix, whether or not the map itself recenters.
        cursorMarker.setPosition(pt);
        view.invalidate();
    }


    @Override
    public void onStart() {
        // Resets the update counter that onLocationUpdate compares against 1800.
        zoomLevel = 0;
        MapView view = mapView;
        if (view != null) {
            IMapController mapController = view.getController();
            if (mapController != null) {

                Context cxt = context;
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(cxt);
                // Defaults used when no preference is saved: lat 36, lon 138, zoom 10.
                float latitude = 36f;
                float longitude = 138f;
                float zoom = 10f;
                boolean isShowCurMarker = false;
                String file = "";
                if (settings != null) {
                    latitude = settings.getFloat("lastLati", latitude);
                    longitude = settings.getFloat("lastLong", longitude);
                    zoom = settings.getFloat("zoom", zoom);
                    isShowCurMarker = settings.getBoolean("isShowCurMarker", isShowCurMarker);
                    file = settings.getString("targetMakerFilenames", file);
                    autoZoom = settings.getBoolean("naviAutoZoom", true);
                    // Passing true here also runs clearOverlays through setShowCurrent.
                    setShowCurrent(settings.getBoolean("tracking", true));
                }
                GeoPoint initialPosition = new GeoPoint(latitude, longitude);
                mapController.setCenter(initialPosition);
                mapController.setZoom(zoom);
                view.setBuiltInZoomControls(true);
                view.setMultiTouchControls(true);
                view.setTilesScaledToDpi(true);
                view.getZoomController().setVisibility(CustomZoomButtonsController.Visibility.SHOW_AND_FADEOUT);

                // Moves the track polyline to the top of the overlay list; see setFollowMode.
                setFollowMode(loaded);


                // 画面の解像度の取得
                Resources rs = context.getResources();
                DisplayMetrics metrics = rs.getDisplayMetrics();

                ScaleBarOverlay credit = new ScaleBarOverlay(view);
                credit.setCentred(true);
                final Context ctx = context;
                // The 15 dip text size is scaled by the density, so a density of 2 gives 30 px.
                final float scale = ctx.getResources().getDisplayMetrics().density;
                float fontSize = 15.0f; // dip
                credit.getTextPaint().setTextSize(fontSize * scale);
                // The horizontal offset is half the screen width in pixels.
                credit.setScaleBarOffset(metrics.widthPixels / 2, 10);

                // the scale bar of an earlier start is replaced, not stacked
                view.getOverlays().removeIf(overlay -> overlay instanceof ScaleBarOverlay);
                view.getOverlays().add(credit);
                // The flag keeps reloadLayers from calling clearOverlays during startup.
                layersLoading = true;
                this.reloadLayers();
                layersLoading = false;

                if (lastLocation != null) {
                    if (mapSource != null) {
                        ((MainActivity) mapSource).updateLatLonDisplay(lastLocation);
                    }
                }

                try {
                    if (isShowCurMarker)
                        loadOutputFile(outputFile, true);
                    // The saved names are split on commas and at most 20 files are loaded. Any
                    // exception ends the loading silently, so the remaining files are skipped.
                    if (file.length() > 0) {
                        String[] fileList = app.tiles.NumberParser.splitByCharCode(',', file);
                        for (int i = 0, l = Math.min(fileList.length, 20); i < l; i++) {
                            this.addTargetFile(fileList[i], true);
                        }
                    }
                } catch (Exception ex) {

                }
            }
        }
    }


    @Override
    public void onStop() {

    }


    @Override
    public void onPause() {
        // Each layer's TilesOverlay reference is dropped, but the overlays stay in the map until
        // reloadLayers removes them.
        paused = true;
        for (int i = 0; i < gpsFilter.size(); i++) {
            TileLayer tileSource = (TileLayer) gpsFilter.get(i);
            tileSource.tileSource = null;
        }
    }


    @Override
    public LatLng getPosition() {
        // Returns null until setPosition has created the target marker.
        if (targetMarker == null) {
            return null;
        }
        GeoPoint geoPoint = targetMarker.getPosition();
        LatLng pos = new LatLng(geoPoint.getLatitude(), geoPoint.getLongitude());
        return pos;
    }


    @Override
    public void setPosition(LatLng latLng) {
        MapView view = mapView;
        // The target marker is created lazily and added to the map once.
        if (targetMarker == null) {
            targetMarker = new Marker(view);
            view.getOverlays().add(targetMarker);
        }
        Marker marker = targetMarker;
        double latitude = latLng.latitude;
        double longitude = latLng.longitude;
        GeoPoint position = new GeoPoint(latitude, longitude);
        marker.setPosition(position);
        // an open animator is reopened at the new position
        if (marker.isInfoWindowShown()) {
            InfoWindow animator = marker.getInfoWindow();
            if (animator != null) {
                animator.close();
            }
            marker.showInfoWindow();
        }

        new BoundingBox(latitude, longitude, latitude, longitude);
        // lastLocation follows the manual position only while tracking is off; while tracking,
        // onLocationUpdate sets it from the fix.
        if (!tracking) {
            AbstractMapPanel.lastLocation = latLng;
        }
        view.invalidate();
    }


    @Override
    public void onResume() {
        paused = false;
        final Context cxt = context;
        try {
            // Reloads osmdroid's configuration from the default preferences; a failure is ignored.
            org.osmdroid.config.Configuration.getInstance().load(cxt, PreferenceManager.getDefaultSharedPreferences(cxt));
        } catch (Exception ex) {
        }
        OverlayManager ui = (OverlayManager) mapView.getOverlayManager();
        TilesOverlay doneBtn = ui.getTilesOverlay();
        // Every overlay in the manager is told to resume.
        for (Overlay item : ui.overlays()) {
            item.onResume();
        }
    }


    @Override
    public boolean isTracking() {
        return followTarget != null;
    }


    @Override
    public void setTargetName(String name) {
        // Clears every highlight first, then highlights and centers on the first item whose title
        // equals name. Output-file items are never searched.
        resetLayerItems();
        for (int i = 0; i < layerItems.size(); i++) {
            OverlayItem item = (OverlayItem) layerItems.get(i);
            if (item.getTitle().equals(name)) {
                ((MarkerIconDrawable) item.getDrawable()).setState(1);
                MapView view = mapView;
                view.getController().setCenter(item.getPoint());
                view.invalidate();
                break;
            }
        }
    }


    @Override
    public void setShowCurrent(boolean b) {
        // Turning tracking on also removes the location and heading overlays through
        // clearOverlays.
        tracking = b;
        if (b) {
            this.clearOverlays();
        }
        if (mainActivityRef != null) {
            ((MainActivity) mainActivityRef).updateFindMarkerButton();
        }
    }


    /**
     * Removing and then adding moves the polyline to the end of the overlay list, so it draws on
     * top. Failures are ignored; the overlay manager (not its bare list) refuses the line while
     * none is drawn yet.
     */
    @Override
    public void setFollowMode(boolean b) {
        Polyline ovr = trackLine;
        MapView view = mapView;
        // loaded is stored before the reorder, so it is kept even when the reorder throws.
        loaded = b;
        try {
            view.getOverlayManager().remove(ovr);
            view.getOverlayManager().add(ovr);
        } catch (Exception ex) {
        }
    }


    @Override
    public void clearMarkers() {
        // Detaches every overlay from the map, then saves osmdroid's configuration to the default
        // preferences.
        OverlayManager ui = (OverlayManager) mapView.getOverlayManager();
        TilesOverlay doneBtn = ui.getTilesOverlay();
        for (Overlay item : ui.overlays()) {
            item.onDetach(mapView);
        }
        final Context cxt = context;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(cxt);
        org.osmdroid.config.Configuration.getInstance().save(cxt, preferences);
    }


    @Override
    public boolean hasTarget() {
        return targetMarker != null;
    }


    @Override
    public void onCreate(Context cxt, Bundle savedInstanceState) {
        context = cxt;
        final Context ctx = context;
        try {
            String config_update_filename = LogWriter.getLogDirectory(ctx) + "osm_layer_source_list.xml";
            // The list is cleared before loading, so a failed load leaves it empty and triggers
            // the asset fallback below.
            gpsFilter.clear();
            gpsFilter.load(config_update_filename);
        } catch (Exception ex) {
        }
        try {
            if (gpsFilter.size() == 0) {
                // The asset name uses the default locale's country code, so "US" gives
                // osm_layer_source_list_US.xml.
                String language = Locale.getDefault().getCountry();
                String WEB_DEFAULT_SOURCE = "osm_layer_source_list_%s.xml";
                String str = String.format(WEB_DEFAULT_SOURCE, language);
                gpsFilter.loadAsset(context, str);
            }
        } catch (Exception ex) {
        }
    }


    @Override
    public void recenter() {
        try {
            final Context ctx = context;
            String config_update_filename = LogWriter.getLogDirectory(ctx) + "osm_layer_source_list.xml";
            gpsFilter.clear();
            gpsFilter.load(config_update_filename);
            reloadLayers();
        } catch (Exception ex) {
        }
    }


    @Override
    public View getView() {
        return mapView;
    }


    @Override
    public void setAutoZoom(boolean isChecked) {
        autoZoom = isChecked;
        // The location marker's auto-pan follows this setting when the marker exists.
        if (locationMarker != null) {
            locationMarker.autoPan = isChecked;
        }
    }


    @Override
    public LatLng currentPosition() {
        // The map center is returned only when position saving is on and there is at least one
        // fix; otherwise the same 36, 138 default as onStart is returned.
        if (positionSaveMode != 0 && trackPoints.size() > 0) {
            MapView view = mapView;
            GeoPoint center = (GeoPoint) view.getMapCenter();
            return new LatLng(center.getLatitude(), center.getLongitude());
        }
        return new LatLng(36f, 138f);
    }


    @Override
    public float getZoom() {
        return mapView.getZoomLevel();
    }


    @Override
    public void onLowMemory() {
    }


    @Override
    public void onLocationUpdate(Location location, double altitude, boolean online, boolean is6640Panel, boolean isRough) {
        try {
            // With position saving off, each fix is ignored entirely, including marker updates.
            if (positionSaveMode == 0)
                return;

            MapView view = mapView;
            if (locationMarker != null) {
                locationMarker.updateFromGps(view, location, altitude);
            }
            if (headingMarker != null) {
                headingMarker.updateFromLocation(location);
            }
            GeoPoint pt = new GeoPoint(location.getLatitude(), location.getLongitude());
            ArrayList points = trackPoints;
            points.add(pt);
            int maxPoints = 30 * 60;
            // Caps the track at 1800 points; when the 1801st arrives, the oldest is dropped.
            if (points.size() > maxPoints)
                points.remove(0);
            zoomLevel++;
            if (tracking && targetMarker != null) {
                targetMarker.setPosition(pt);
                lastLocation = new LatLng(pt.getLatitude(), pt.getLongitude());
            }
            // When offline, the point is stored but the map is not moved, rotated or redrawn, and
            // the polyline is not extended.
            if (!online)
                return;
            // Every 1800th online update resets the counter and skips the map work for that fix.
            if (zoomLevel >= maxPoints) {
                zoomLevel = 0;
                return;
            }

            long time = System.currentTimeMillis();
            // Centering on the fix happens at most once per 1000 ms.
            if (time - lastUpdate >= 1000) {
                lastUpdate = time;
                if (!is6640Panel && tracking)
                    view.getController().setCenter(pt);
            }

            // Following a target takes priority over the fix unless a heading marker exists, in
            // which case the map centers on the fix.
            if (locationMarker != null && followTarget != null && headingMarker == null) {
                view.getController().setCenter(followTarget);
            } else if (headingMarker != null) {
                view.getController().setCenter(pt);
            }
            // The map turns so the direction of travel points up: bearing 90 gives orientation
            // (360 - 90) % 360 = 270. On a rough fix, the markers get -(360 - 90) = -270, and
            // otherwise 0.
            if (is6640Panel && (isRough || (locationMarker == null && headingMarker == null))) {
                if (locationMarker != null)
                    locationMarker.setRotate(isRough ? (-(360.0f - location.getBearing())) : 0.0f);
                if (headingMarker != null)
                    headingMarker.setRotate(isRough ? (-(360.0f - location.getBearing())) : 0.0f);
                view.setMapOrientation((360.0f - location.getBearing()) % 360.0f);
            } else if (view.getMapOrientation() != 0.0f) {
                if (locationMarker != null)
                    locationMarker.setRotate(0.0f);
                if (headingMarker != null)
                    headingMarker.setRotate(0.0f);
                view.setMapOrientation(0f);
            }
            this.appendTrackPoint(pt);
        } catch (Exception ex) {
        }
    }


    @Override
    public void onDestroy() {
        // Emptying the shared list also empties the polyline, since the same list is passed to it.
        ArrayList points = trackPoints;
        points.clear();
        try {
            if (trackLine != null) {
                trackLine.setPoints(points);
            }
            // Unless the base panel's loaded flag is set, the target marker and the remembered
            // location are discarded too.
            if (!loaded) {
                if (targetMarker != null) {
                    mapView.getOverlays().remove(targetMarker);
                }
                targetMarker = null;
                lastLocation = null;
            }
        } catch (Exception ex) {
        }
    }


    @Override
    public void onSaveState(Bundle outState) {
        // The bundle is not used; osmdroid's configuration is saved to the default preferences
        // instead.
        final Context ctx = context;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        org.osmdroid.config.Configuration.getInstance().save(ctx, preferences);
    }


    @Override
    public void onOutputFileChanged(boolean autoZoom) {
        // Clears the location and heading overlays and the highlights before the list is rebuilt.
        this.clearOverlays();
        ArrayList items = extraLayerItems;
        items.clear();
        for (int i = 0; i < outputFiles.size(); i++) {
            Waypoint wpt = ((Waypoint) outputFiles.get(i));
            GeoPoint pt = new GeoPoint(wpt.lat, wpt.lon);
            OverlayItem it = new DistanceField(wpt.name, pt, wpt.ellipsoidHeight());
            it.setMarkerHotspot(OverlayItem.HotspotPlace.CENTER);
            final Context ctx = context;
            // Output-file waypoints use icon type 0, and target-file waypoints use type 1.
            MarkerIconDrawable maker = new MarkerIconDrawable(ctx, 0);
            maker.label = wpt.name;
            it.setMarker(maker);
            items.add(it);
        }
        ItemizedIconOverlay ovr = extraLayerOverlay;
        MapView view = mapView;
        // The old overlay is removed before the new one is added, so only one output-file overlay
        // is on the map.
        if (ovr != null) {
            view.getOverlays().remove(ovr);
        }
        final Context ctx = context;
        ovr = new ItemizedIconOverlay(items, iconStyle, ctx);
        extraLayerOverlay = ovr;

        view.getOverlays().add(ovr);
        if (autoZoom) {
            zoomToFit(items);
        }
        view.invalidate();
    }


    @Override
    public void onTargetFilesChanged(boolean autoZoom) {
        // Same steps as onOutputFileChanged, but driven by targetFiles, layerItems and
        // layerOverlay.
        this.clearOverlays();
        ArrayList items = layerItems;
        items.clear();
        for (int i = 0; i < targetFiles.size(); i++) {
            Waypoint wpt = ((Waypoint) targetFiles.get(i));
            GeoPoint pt = new GeoPoint(wpt.lat, wpt.lon);
            OverlayItem it = new DistanceField(wpt.name, pt, wpt.ellipsoidHeight());
            it.setMarkerHotspot(OverlayItem.HotspotPlace.CENTER);
            final Context ctx = context;
            MarkerIconDrawable maker = new MarkerIconDrawable(ctx, 1);
            maker.label = wpt.name;
            it.setMarker(maker);
            items.add(it);
        }
        ItemizedIconOverlay ovr = layerOverlay;
        MapView view = mapView;
        if (ovr != null) {
            view.getOverlays().remove(ovr);
        }
        final Context ctx = context;
        ovr = new ItemizedIconOverlay(items, iconStyle, ctx);
        layerOverlay = ovr;

        view.getOverlays().add(ovr);
        // Fits the map to the target waypoints, using the rules of zoomToFit.
        if (autoZoom) {
            zoomToFit(items);
        }
        view.invalidate();
    }


    @Override
    public void refresh() {
        // Called here outside onStart, so reloadLayers also clears the location and heading
        // overlays first.
        reloadLayers();
    }
}
