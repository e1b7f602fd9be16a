/*
 * Shows the recorded track and the current position on a map that is driven through raw binder
 * transactions on map, marker, polyline and factory delegates, with each RemoteException rethrown
 * as RuntimeRemoteException. onCreate creates the map view and asks for the map asynchronously.
 * onMapReady then stores the map, and applyMapSettings restores the saved camera, clears the map
 * and draws a fresh polyline, so most methods do nothing while googleMap is null. onLocationUpdate
 * appends fixes to the static trackPoints list, moves the marker and camera, and redraws the line.
 * The inherited zoomLevel field counts these updates, and at 1800 the whole map view is torn down
 * and recreated.
 */
package app.waypoint;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.view.View;

import com.google.android.gms.maps.model.RuntimeRemoteException;

import app.binder.BinderProxy;
import app.bt.LogWriter;
import app.bundle.BundleUtil;
import binder.DescriptorDelegate;
import app.mapdelegate.BitmapDescriptorFactoryProxy;
import app.mapdelegate.MarkerDelegate;
import app.mapdelegate.MarkerDelegateProxy;
import app.mapdelegate.ParcelUtil;
import app.mapdelegate.PolylineDelegate;
import app.mapdelegate.PolylineDelegateProxy;
import app.mapinternal.GoogleMapDelegate;
import app.mapinternal.UiSettingsDelegate;
import app.mapmodel.AdvancedMapMarker;
import app.mapmodel.MapBitmapDescriptor;
import app.mapmodel.MapCustomCap;
import app.mapmodel.MapMarker;
import app.mapmodel.MapMarkerOptions;
import app.mapmodel.MapPolyline;
import app.mapmodel.MapPolylineOptions;
import app.mapview.MapDelegate;
import app.mapview.MapFrame;
import app.mapview.MapHelper;
import app.mapview.MapLayer;
import app.mapview.MapReadyCallback;
import app.mapview.MultiHandler;
import app.map.MapViewContract;
import mapview.UiSettings;
import app.misc.DispatchHolder;
import app.objwrap.CreateOperation;
import app.objwrap.LifecycleOperation;
import app.objwrap.ObjectWrapperHandle;
import app.objwrap.ObjectWrapperStub;
import app.tiles.CameraUpdateHelper;
import checks.Preconditions;
import app.waypoint2.MeshPackageList;
import gpx.TileLayer;
import jp.garmerix.drgps.MainActivity;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public final class TrackMapFragment extends AbstractMapPanel implements MapViewContract, MapReadyCallback {
    /**
     * Static, so the points are shared by every instance and outlive any one panel. It holds
     * LatLng values, oldest first, capped at 1800 by onLocationUpdate, and this class empties it
     * only in onDestroy.
     */
    public static final ArrayList trackPoints = new ArrayList<>();
    public MapFrame mapView;
    /**
     * Null until onMapReady and again during the rebuild in onLocationUpdate. recenter, refresh,
     * onReset, getZoom and others test it before use, while setPosition assumes it is set when it
     * creates the marker.
     */
    public DispatchHolder googleMap;
    /**
     * Created by the first setPosition call; hasTarget reports whether it exists.
     */
    public MapMarker marker;
    /**
     * Replaced each time applyMapSettings runs after clearing the map, and redrawn from
     * trackPoints by onLocationUpdate.
     */
    public MapPolyline polyline;
    /**
     * Keeps the first non-null state passed to onCreate; the rebuild in onLocationUpdate passes it
     * back into onCreate.
     */
    public Bundle savedState;

    /**
     * Reloads the layer list into the inherited gpsFilter on every call. It first reads
     * google_layer_source_list.xml from the log directory, then, if the list is still empty, the
     * asset of the same name, ignoring failures in either step. It returns the id, cast to int, of
     * the first layer whose flags have the 2 bit set, or 1 when none does. For example, flags 3
     * give 3 & 2 = 2, so that layer is chosen, while flags 1 are skipped.
     */
    public final int findMapLayerType() {
        MeshPackageList layers = gpsFilter;
        try {
            String base = LogWriter.getLogDirectory(context);
            String path = base + "google_layer_source_list.xml";
            layers.clear();
            layers.load(path);
        } catch (Exception ignored) {}
        try {
            if (layers.size() == 0) {
                layers.loadAsset(context, "google_layer_source_list.xml");
            }
        } catch (Exception ignored) {}

        for (int i = 0; i < layers.size(); ++i) {
            TileLayer layer = (TileLayer) layers.get(i);
            if ((layer.flags & 2) == 2) {
                return (int) ((TileLayer) layers.get(i)).id;
            }
        }

        return 1;
    }

    @Override
    public final View getView() {
        return mapView;
    }

    /**
     * Resets the update counter. When a map is present, it clears the map, sets UI flags, installs
     * listeners, moves the camera to the saved position and creates a new track polyline. It runs
     * from onMapReady, including after each rebuild, so it cannot rely on earlier markers or lines
     * still existing.
     */
    public final void applyMapSettings() {
        zoomLevel = 0;
        DispatchHolder gmap = googleMap;
        if (gmap != null) {
            gmap.clearAll();
            // UI settings are switched through raw binder calls on the settings delegate
            UiSettings settings1 = this.googleMap.getUiSettings();
            try {
                if (false) {
                    throw (RemoteException) null;
                }
                // Each of these blocks writes one int flag and sends it one-way under its own
                // transaction code. No reply is read, so only a RemoteException signals failure.
                BinderProxy delegate = (UiSettingsDelegate) settings1.delegate;
                Parcel data = delegate.obtainData();
                data.writeInt(1);
                delegate.transactOneway(data, 1);
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }
            UiSettings settings2 = this.googleMap.getUiSettings();
            try {
                if (false) {
                    throw (RemoteException) null;
                }
                BinderProxy delegate = (UiSettingsDelegate) settings2.delegate;
                Parcel data = delegate.obtainData();
                data.writeInt(1);
                delegate.transactOneway(data, 5);
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }
            UiSettings settings3 = this.googleMap.getUiSettings();
            try {
                if (false) {
                    throw (RemoteException) null;
                }
                BinderProxy delegate = (UiSettingsDelegate) settings3.delegate;
                Parcel data = delegate.obtainData();
                data.writeInt(0);
                delegate.transactOneway(data, 18);
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }
            UiSettings settings4 = this.googleMap.getUiSettings();
            try {
                if (false) {
                    throw (RemoteException) null;
                }
                BinderProxy delegate = (UiSettingsDelegate) settings4.delegate;
                Parcel data = delegate.obtainData();
                data.writeInt(0);
                delegate.transactOneway(data, 3);
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }
            UiSettings settings5 = this.googleMap.getUiSettings();
            try {
                if (false) {
                    throw (RemoteException) null;
                }
                BinderProxy delegate = (UiSettingsDelegate) settings5.delegate;
                Parcel data = delegate.obtainData();
                data.writeInt(0);
                delegate.transactOneway(data, 7);
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }
            // Sends false here, while onReset later sends whether mapSource is set.
            new MultiHandler(0, this.googleMap.getUiSettings().delegate).sendFlag(false);
            UiSettings settings6 = this.googleMap.getUiSettings();
            try {
                if (false) {
                    throw (RemoteException) null;
                }
                BinderProxy delegate = (UiSettingsDelegate) settings6.delegate;
                Parcel data = delegate.obtainData();
                data.writeInt(1);
                delegate.transactOneway(data, 6);
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }
            UiSettings settings7 = this.googleMap.getUiSettings();
            try {
                if (false) {
                    throw (RemoteException) null;
                }
                BinderProxy delegate = (UiSettingsDelegate) settings7.delegate;
                Parcel data = delegate.obtainData();
                data.writeInt(0);
                delegate.transactOneway(data, 2);
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }
            // Listeners are installed here only when loaded is false; setFollowMode installs them
            // again whenever the mode changes.
            if (!loaded) {
                this.googleMap.setOnCameraMoveListener(mapSource);
                this.googleMap.setOnMarkerClickListener(mapLayer);
            }

            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            // 36, 137 and zoom 18 are used when the preferences hold no saved camera; getZoom
            // returns the same 18 when there is no map.
            float lati = pref.getFloat("lastLati", 36.0F);
            float longi = pref.getFloat("lastLong", 137.0F);
            float zoom = pref.getFloat("zoom", 18.0F);
            DispatchHolder cameraMap = this.googleMap;
            LatLng loc = new LatLng(lati, longi);
            ObjectWrapperHandle camera;
            try {
                BinderProxy factory = CameraUpdateHelper.delegate;
                Preconditions.checkNotNull(factory, "CameraUpdateFactory is not initialized");
                Parcel data = factory.obtainData();
                ParcelUtil.writeParcelable(data, loc);
                data.writeFloat(zoom);
                // The factory replies with a wrapped camera update as a strong binder. A null
                // reply becomes a NullPointerException, which the RemoteException handler does not
                // catch.
                Parcel reply = factory.transact(data, 9);
                camera = ObjectWrapperStub.asInterface(reply.readStrongBinder());
                reply.recycle();
                if (camera == null) {
                    throw new NullPointerException("null reference");
                }
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }
            try {
                if (false) {
                    throw (RemoteException) null;
                }
                BinderProxy delegate = (GoogleMapDelegate) cameraMap.first;
                Parcel data = delegate.obtainData();
                ParcelUtil.writeInterface(data, camera);
                // Sent one-way, so this method does not wait for the camera to move.
                delegate.transactOneway(data, 4);
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }
            // Passes the id picked by findMapLayerType, which rereads the layer file on every
            // call.
            this.googleMap.setBearingRemote(findMapLayerType());
            MapPolylineOptions options = new MapPolylineOptions();
            // The width scales with the display; a scaledDensity of 2.0 gives 10 pixels.
            options.width = context.getResources().getDisplayMetrics().scaledDensity * 5.0F;
            options.color = -16711936;
            MapBitmapDescriptor capIcon;
            try {
                DescriptorDelegate descriptorFactory = Preconditions.descriptorDelegate;
                Preconditions.checkNotNull(descriptorFactory, "IBitmapDescriptorFactory is not initialized");
                BinderProxy factory = (BitmapDescriptorFactoryProxy) descriptorFactory;
                Parcel data = factory.obtainData();
                data.writeFloat(240.0F);
                Parcel reply = factory.transact(data, 5);
                ObjectWrapperHandle wrapper = ObjectWrapperStub.asInterface(reply.readStrongBinder());
                reply.recycle();
                capIcon = new MapBitmapDescriptor(wrapper);
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }
            options.startCap = new MapCustomCap(capIcon, 60.0F);
            DispatchHolder lineMap = this.googleMap;
            MapPolyline line;
            try {
                BinderProxy delegate = (GoogleMapDelegate) lineMap.first;
                Parcel data = delegate.obtainData();
                ParcelUtil.writeParcelable(data, options);
                Parcel reply = delegate.transact(data, 9);
                IBinder binder = reply.readStrongBinder();
                PolylineDelegate lineDelegate;
                if (binder == null) {
                    lineDelegate = null;
                } else {
                    // A delegate that lives in this process is used directly; otherwise the binder
                    // is wrapped in a proxy for that interface descriptor. A null binder yields a
                    // MapPolyline with a null delegate.
                    IInterface local = binder.queryLocalInterface("com.google.android.gms.maps.model.internal.IPolylineDelegate");
                    lineDelegate = local instanceof PolylineDelegate ? (PolylineDelegate) local
                            : new PolylineDelegateProxy(binder, "com.google.android.gms.maps.model.internal.IPolylineDelegate", 4);
                }
                reply.recycle();
                line = new MapPolyline(lineDelegate);
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }
            polyline = line;
            LatLng pos = lastLocation;
            // mapSource is cast to MainActivity, so it must be one whenever lastLocation is set.
            if (pos != null) {
                ((MainActivity) mapSource).updateLatLonDisplay(pos);
            }
        }
    }

    /**
     * The map is ready (getMapAsync in onCreate): it is kept and set up from the saved settings.
     */
    @Override
    public final void onMapReady(DispatchHolder map) {
        googleMap = map;
        applyMapSettings();
    }

    /**
     * Returns the newest track point, or (0, 0) instead of null when saving is off or no point has
     * been recorded.
     */
    @Override
    public final LatLng currentPosition() {
        if (positionSaveMode != 0 && trackPoints.size() > 0) {
            return (LatLng) trackPoints.get(trackPoints.size() - 1);
        }
        return new LatLng(0.0, 0.0);
    }

    @Override
    public final boolean hasTarget() {
        return marker != null;
    }

    /**
     * Reads the position back from the marker delegate with a blocking transaction, and returns
     * null while no marker has been created.
     */
    @Override
    public final LatLng getPosition() {
        MapMarker current = marker;
        if (current == null) {
            return null;
        }
        try {
            BinderProxy delegate = (MarkerDelegateProxy) current.delegate;
            Parcel reply = delegate.transact(delegate.obtainData(), 4);
            LatLng position = (LatLng) ParcelUtil.readParcelable(reply, LatLng.CREATOR);
            reply.recycle();
            return position;
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    /**
     * The first call creates the marker, anchored at its bottom centre; later calls only move it.
     * Creation needs googleMap to be set and a non-null position, and the position is checked only
     * on that path.
     */
    @Override
    public final void setPosition(LatLng position) {
        MapMarker current = marker;
        if (current == null) {
            MapMarkerOptions option = new MapMarkerOptions();
            option.anchorU = 0.5F;
            option.anchorV = 1.0F;
            option.visible = true;
            option.flat = false;
            option.rotation = 0.0F;
            option.infoWindowAnchorU = 0.5F;
            option.infoWindowAnchorV = 0.0F;
            option.alpha = 1.0F;
            option.collisionBehavior = 0;
            if (position == null) {
                throw new IllegalArgumentException("latlng cannot be null - a position is required.");
            }

            option.position = position;
            // Overrides the 1.0 alpha set above, so the marker is drawn partly transparent.
            option.alpha = 0.7F;
            DispatchHolder gmap = googleMap;
            MapMarker created;
            try {
                BinderProxy delegate = (GoogleMapDelegate) gmap.first;
                Parcel data = delegate.obtainData();
                ParcelUtil.writeParcelable(data, option);
                Parcel reply = delegate.transact(data, 11);
                IBinder binder = reply.readStrongBinder();
                MarkerDelegate markerDelegate;
                if (binder == null) {
                    markerDelegate = null;
                } else {
                    IInterface local = binder.queryLocalInterface("com.google.android.gms.maps.model.internal.IMarkerDelegate");
                    if (local instanceof MarkerDelegate) {
                        markerDelegate = (MarkerDelegate) local;
                    } else {
                        markerDelegate = new MarkerDelegateProxy(binder, "com.google.android.gms.maps.model.internal.IMarkerDelegate", 4);
                    }
                }
                reply.recycle();
                if (markerDelegate == null) {
                    created = null;
                } else if (option.markerType == 1) {
                    created = new AdvancedMapMarker(markerDelegate);
                } else {
                    created = new MapMarker(markerDelegate);
                }
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }
            marker = created;
        } else {
            current.setPosition(position);
        }

        // While tracking, onLocationUpdate updates lastLocation instead.
        if (!tracking) {
            lastLocation = position;
        }
    }

    /**
     * Does the same as refresh: when a map exists, it rereads the layer list and passes the result
     * to setBearingRemote.
     */
    @Override
    public final void recenter() {
        DispatchHolder gmap = googleMap;
        if (gmap != null) {
            int type = findMapLayerType();
            gmap.setBearingRemote(type);
        }
    }

    /**
     * Forwards the destroy lifecycle call to the map view; the marker and polyline fields keep
     * their values.
     */
    @Override
    public final void clearMarkers() {
        mapView.onDestroy();
    }

    @Override
    public final void onReset() {
        DispatchHolder gmap = googleMap;
        if (gmap != null) {
            // Sends true exactly when mapSource is set.
            new MultiHandler(0, gmap.getUiSettings().delegate).sendFlag(mapSource != null);
        }
    }

    @Override
    public final void onCreate(Context context, Bundle savedInstanceState) {
        this.context = context;
        if (savedState == null) {
            savedState = savedInstanceState;
        }

        MapFrame frame = mapView;
        MapHelper helper = frame.helper;
        // Disk and network checks are lifted while the map view is created. The old policy is
        // restored in finally, even if creation throws.
        StrictMode.ThreadPolicy saved = StrictMode.getThreadPolicy();
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder(saved).permitAll().build());

        try {
            helper.runOperation(savedInstanceState, new CreateOperation(helper, savedInstanceState));
            if (helper.delegate == null) {
                MapHelper.showUnavailableMessage(frame);
            }
        } finally {
            StrictMode.setThreadPolicy(saved);
        }

        // The main-thread check comes after creation, so it guards only the getMapAsync
        // registration below.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new IllegalStateException("getMapAsync() must be called on the main thread");
        }
        MapHelper readyHelper = frame.helper;
        MapDelegate mapDelegate = readyHelper.delegate;
        // If there is no delegate yet, this panel is queued on the helper's pending callbacks
        // instead of being registered now.
        if (mapDelegate != null) {
            mapDelegate.getMapAsync(this);
        } else {
            readyHelper.pendingCallbacks.add(this);
        }
    }

    @Override
    public final void onResume() {
        MapFrame frame = mapView;
        MapHelper helper = frame.helper;
        // Runs the lifecycle operation numbered 1; onStart uses 0, and the rebuild in
        // onLocationUpdate runs both in that order.
        helper.runOperation(null, new LifecycleOperation(helper, 1));
    }

    @Override
    public final void onPause() {
        mapView.onPause();
    }

    @Override
    public final void onStop() {
        mapView.onStop();
    }

    @Override
    public final void onDestroy() {
        // The static list is cleared first, so the polyline is set to an empty point list, and any
        // other instance sharing trackPoints loses its points too.
        trackPoints.clear();

        try {
            MapPolyline line = polyline;
            if (line != null) {
                line.setPoints(trackPoints);
            }

            // In loaded mode the marker and lastLocation are kept; otherwise the marker is removed
            // remotely and both fields are cleared. Any exception ends the method silently, so a
            // failed polyline update also skips the marker removal.
            if (!loaded) {
                MapMarker current = marker;
                if (current != null) {
                    // Removes the marker from the map
                    try {
                        if (false) {
                            throw (RemoteException) null;
                        }
                        BinderProxy delegate = (MarkerDelegateProxy) current.delegate;
                        delegate.transactOneway(delegate.obtainData(), 1);
                    } catch (RemoteException e) {
                        throw new RuntimeRemoteException(e);
                    }
                }

                marker = null;
                lastLocation = null;
            }
        } catch (Exception ignored) {}
    }

    @Override
    public final void onSaveState(Bundle outState) {
        // With a live delegate, the map entries of outState are copied into a fresh bundle and
        // sent to the delegate. A nonzero first int in the reply means an updated bundle follows,
        // and that bundle is copied back. Without a delegate, any state pending on the helper is
        // copied into outState instead.
        MapFrame frame = mapView;
        MapHelper helper = frame.helper;
        MapDelegate mapDelegate = helper.delegate;
        if (mapDelegate != null) {
            try {
                Bundle copy = new Bundle();
                BundleUtil.copyMapState(outState, copy);
                BinderProxy proxy = mapDelegate.remote;
                Parcel data = proxy.obtainData();
                ParcelUtil.writeParcelable(data, copy);
                Parcel reply = proxy.transact(data, 7);
                if (reply.readInt() != 0) {
                    copy.readFromParcel(reply);
                }
                reply.recycle();
                BundleUtil.copyMapState(copy, outState);
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }
        } else {
            Bundle saved = helper.pendingState;
            if (saved != null) {
                outState.putAll(saved);
            }
        }
    }

    @Override
    public final void onStart() {
        MapFrame frame = mapView;
        MapHelper helper = frame.helper;
        helper.runOperation(null, new LifecycleOperation(helper, 0));
        // Resetting the counter means a started panel starts its rebuild count from zero.
        zoomLevel = 0;
    }

    @Override
    public final void onLowMemory() {
        // Does nothing until the map view has a delegate; the notice is sent one-way.
        MapDelegate mapDelegate = mapView.helper.delegate;
        if (mapDelegate != null) {
            try {
                if (false) {
                    throw (RemoteException) null;
                }
                BinderProxy proxy = mapDelegate.remote;
                proxy.transactOneway(proxy.obtainData(), 6);
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }
        }
    }

    @Override
    public final void onLocationUpdate(Location location, double spanMeters, boolean follow, boolean bearingMode, boolean fix) {
        MapFrame frame;
        try {
            // Fixes are dropped entirely while saving is off or the map is missing, which includes
            // the time during a rebuild.
            if (positionSaveMode == 0 || googleMap == null) {
                return;
            }

            LatLng gloc = new LatLng(location.getLatitude(), location.getLongitude());
            location.getLatitude();
            location.getLongitude();
            trackPoints.add(gloc);
            // Keeps at most 1800 points by dropping the oldest; the 1801st fix removes index 0 and
            // leaves 1800.
            if (trackPoints.size() > 1800) {
                trackPoints.remove(0);
            }

            // The counter grows on every accepted fix, even when follow is false. If it passes
            // 1800 meanwhile, the next followed fix triggers the rebuild at once.
            ++zoomLevel;
            if (tracking) {
                MapMarker gmarker = marker;
                if (gmarker != null) {
                    gmarker.setPosition(gloc);
                    lastLocation = gloc;
                }
            }

            // Without follow, neither the camera nor the polyline is updated for this fix.
            if (!follow) {
                return;
            }

            if (zoomLevel < 1800) {
                long cur = System.currentTimeMillis();
                // Position-only camera moves are throttled to one per 1000 ms; the bearing and
                // north-up branches below run on every followed fix.
                if (cur - lastUpdate >= 1000L) {
                    lastUpdate = cur;
                    if (!bearingMode) {
                        DispatchHolder gmap = googleMap;
                        ObjectWrapperHandle camera;
                        try {
                            BinderProxy factory = CameraUpdateHelper.delegate;
                            Preconditions.checkNotNull(factory, "CameraUpdateFactory is not initialized");
                            Parcel data = factory.obtainData();
                            ParcelUtil.writeParcelable(data, gloc);
                            Parcel reply = factory.transact(data, 8);
                            camera = ObjectWrapperStub.asInterface(reply.readStrongBinder());
                            reply.recycle();
                            if (camera == null) {
                                throw new NullPointerException("null reference");
                            }
                        } catch (RemoteException e) {
                            throw new RuntimeRemoteException(e);
                        }
                        try {
                            if (false) {
                                throw (RemoteException) null;
                            }
                            BinderProxy delegate = (GoogleMapDelegate) gmap.first;
                            Parcel data = delegate.obtainData();
                            ParcelUtil.writeInterface(data, camera);
                            delegate.transactOneway(data, 4);
                        } catch (RemoteException e) {
                            throw new RuntimeRemoteException(e);
                        }
                    }
                }

                if (bearingMode) {
                    CameraPosition previous = googleMap.getCameraPosition();
                    if (previous == null) {
                        throw new NullPointerException("previous must not be null.");
                    }

                    float zoom = previous.zoom;
                    float tilt = previous.tilt;
                    float bearing = location.getBearing();
                    // Keeps the current zoom and tilt and takes the bearing from the fix, so the
                    // map turns with the direction of travel.
                    CameraPosition position = new CameraPosition(gloc, zoom, tilt, bearing);
                    googleMap.dispatchPayload(CameraUpdateHelper.newCameraPosition(position));
                } else if (googleMap.getCameraPosition().bearing != 0.0F) {
                    // Turn the map back to north-up
                    CameraPosition previous = googleMap.getCameraPosition();
                    if (previous == null) {
                        throw new NullPointerException("previous must not be null.");
                    }

                    float zoom = previous.zoom;
                    float tilt = previous.tilt;
                    CameraPosition position = new CameraPosition(gloc, zoom, tilt, 0.0F);
                    googleMap.dispatchPayload(CameraUpdateHelper.newCameraPosition(position));
                }

                // The polyline is redrawn from the whole list each time.
                polyline.setPoints(trackPoints);
                return;
            }

            frame = mapView;
        } catch (Exception e) {
            return;
        }

        // After many points the map view is rebuilt from scratch
        try {
            // The map and marker references are cleared before teardown. Fixes arriving meanwhile
            // are then dropped, and a later setPosition creates a new marker on the new map. The
            // old polyline stays until applyMapSettings replaces it.
            saveState();
            googleMap = null;
            marker = null;
            frame.onPause();
            MapHelper helper = frame.helper;
            frame.onStop();
            frame.onDestroy();
            Bundle st = savedState;
            onCreate(context, st);
            // Running start then resume brings the new map to the resumed state.
            helper.runOperation(null, new LifecycleOperation(helper, 0));
            helper.runOperation(null, new LifecycleOperation(helper, 1));
        } catch (Exception ignored) {}

        // The counter is reset even when the rebuild throws, so a failed rebuild is tried again
        // only after another 1800 counted updates.
        zoomLevel = 0;
    }

    @Override
    public final void refresh() {
        DispatchHolder gmap = googleMap;
        if (gmap != null) {
            int type = findMapLayerType();
            gmap.setBearingRemote(type);
        }
    }

    /**
     * Stores the mode in loaded and reinstalls the camera move listener in both modes. The marker
     * click listener is set to mapLayer only when trackMode is false and is removed otherwise;
     * errors are ignored.
     */
    @Override
    public final void setFollowMode(boolean trackMode) {
        loaded = trackMode;
        DispatchHolder gmap = googleMap;
        if (gmap != null) {
            try {
                DispatchHolder target;
                MapLayer layer;
                if (!trackMode) {
                    gmap.setOnCameraMoveListener(mapSource);
                    target = googleMap;
                    layer = mapLayer;
                } else {
                    gmap.setOnCameraMoveListener(mapSource);
                    target = googleMap;
                    layer = null;
                }
                target.setOnMarkerClickListener(layer);
            } catch (Exception ignored) {}
        }
    }

    @Override
    public final float getZoom() {
        DispatchHolder gmap = googleMap;
        if (gmap != null) {
            return gmap.getCameraPosition().zoom;
        }
        return 18.0F;
    }
}
