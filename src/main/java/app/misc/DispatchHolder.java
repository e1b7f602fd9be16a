/*
 * Holds four untyped slots whose meaning is set by kind, which each constructor fixes, and
 * implements several unrelated callback interfaces on top of them. Its uses include: adapting an
 * ActionMode.Callback to MenuBuilder callbacks, camera zoom by crop region, binding
 * surface-processor outputs, routing encoded audio into a Recorder, map-delegate calls over
 * Parcels, coordinate formatting with a geoid grid, and reflective object construction. Methods
 * cast the slots without checking kind, so each one must be called on an instance built for the
 * matching kind. Shared state links some of them: setZoomRatio stores the crop that
 * applyCropRegion adds to requests and the session that onCaptureCompleted or onCameraClosed
 * settles, and loadElevationData fills the grid that distanceTo and updateDistance read.
 */
package app.misc;

import android.accounts.Account;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Size;
import android.util.SparseArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.w_2;

import com.google.android.gms.internal.auth.j2_2;
import com.google.android.gms.internal.auth.k2_2;
import com.google.android.gms.internal.auth.l2_2;
import com.google.android.gms.maps.model.CameraPosition;

import app.image.options.NoOpBitmapPool;

import audio.AudioSettings;

import callbacks.EventSink;
import callbacks.ListRecycler;

import camera.CameraController;
import camera.DataServerConfig;
import camera.ErrorHandler;
import camera.LinkCallback;

import cameracore.CameraException;
import cameracore.ConsumerSpec;
import cameracore.PrefsReader;

import camerautil.Preconditions;
import camerautil.SurfaceTransforms;

import cancel.CancelListener;

import capture.ConsumerTask;
import capture.EdgeSource;
import capture.OutputMap;
import capture.OutputRefresh;
import capture.SurfaceEdge;
import app.camera.capture.SurfaceInputConfig;
import capture.SurfaceProcessor;

import characteristics.CharacteristicsReader;

import collection.CounterStore;
import collection.IndexedList;
import androidx.collection.SimpleArrayMap;

import concurrent.CaptureSession;
import concurrent.FallbackInstantiator;

import app.maps.parcel.GridCoord;

import core.InputSurface;
import core.Requirement;
import core.StreamSpec;
import core.StreamSpecBuilder;

import emoji.MetadataList;

import encoder.EncodedPacket;
import encoder.QueuedAudio;
import encoder.RecordingEvent;
import encoder.RecordingSink;

import executors.ExecutorHolder;

import futures.FutureValues;

import app.gnss.GpsFix;

import gpx.TileLayer;

import handler.MessageHandler;

import instantiation.ConstructorIdInstantiator;
import com.google.gson.internal.ObjectConstructor;
import instantiation.ObjectInputInstantiator;
import instantiation.UnsafeInstantiator;

import mapinternal.MapDelegate;
import mapinternal.UiSettingsDelegate;

import mapupdate.CameraUpdateRequest;

import app.mapview.MapListener;
import mapview.MapListenerStub;
import app.mapview.MapLongClickListener;
import app.mapview.OnMapLongClickStub;
import mapview.UiSettings;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemWrapperICS;
import androidx.appcompat.view.menu.MenuWrapperICS;

import androidx.core.internal.view.SupportMenuItem;

import app.net.http.MultiRoleHandler;

import output.OutputSpec;

import parcel.ParcelHelper;

import pools.RingBuffer;
import pools.RingEntry;

import request.RequestBuilder;

import requirement.RequirementHolder;

import rpc.CallbackHolder;

import com.google.api.client.http.HttpHeaders;

import tasks.AuthCallback;

import app.tiles.NumberParser;
import app.tiles.TileSource;

import video.MuxerSession;
import video.Recorder;

import app.waypoint2.CoordinateConfig;
import app.waypoint2.GaussKruger;
import app.waypoint2.GeoidGrid;
import app.waypoint2.UtmZone;

import wrapper.CameraUpdateToken;

import java.io.FileNotFoundException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class DispatchHolder implements AttitudeData, CameraController, RecordingSink, CancelListener, RequirementHolder, ObjectConstructor {
    /**
     * Set once by a constructor. Only the int constructor and the two five-argument constructors
     * take it from the caller; the others fix it at 0, 1, 2, 7, 11, 13, 16, 17, 20 or 21. clearAll
     * branches on it.
     */
    public final int kind;
    // what the four slots hold depends on kind
    public Object first;
    public Object second;
    public Object third;
    public Object fourth;

    /**
     * Pre-fills the slots for kinds 5, 6, 10, 14 and 19, and leaves all four null for any other
     * kind. For kind 6, fourth maps each node to its dependency list and first recycles those
     * lists; topologicalVisit and clearAll use both. For kind 19, second is the reused result,
     * fourth the configuration, first the lazily made UTM zone and third the geoid grid.
     */
    public DispatchHolder(int kind) {
        this.kind = kind;
        if (kind == 5) {
            this.first = new RingBuffer(256, 0);
            this.second = new RingBuffer(256, 0);
            this.third = new RingBuffer(256, 0);
            this.fourth = new RingEntry[32];
        } else if (kind == 6) {
            this.first = new RingBuffer(10, 1);
            this.fourth = new SimpleArrayMap();
            this.third = new ArrayList();
            this.second = new HashSet();
        } else if (kind == 10) {
            this.first = new IndexedList();
            this.second = new SparseArray();
            this.third = new CounterStore();
            this.fourth = new IndexedList();
        } else if (kind == 14) {
            this.third = new ArrayList();
            this.first = null;
            this.second = null;
            this.fourth = new MessageHandler(6, this);
        } else if (kind == 19) {
            this.first = null;
            this.second = new GridCoord();
            this.third = null;
            this.fourth = new CoordinateConfig();
        }
    }

    /**
     * Kind 0. third caches one wrapper per toolbar action mode and fourth one Menu per
     * MenuBuilder, so the platform callback in first sees the same objects across create, prepare,
     * click and destroy.
     */
    public DispatchHolder(Context context, ActionMode.Callback modeCallback) {
        kind = 0;
        this.second = context;
        this.first = modeCallback;
        this.third = new ArrayList();
        this.fourth = new SimpleArrayMap();
    }

    /**
     * Kind 2. second is the input surface handed to consumers by linkConsumer and bindOutputs;
     * first is the processor that receives the input and is released by releaseResources.
     */
    public DispatchHolder(InputSurface surface, SurfaceProcessor processor) {
        kind = 2;
        second = surface;
        first = processor;
    }

    /**
     * Kind 1. first reads camera characteristics. setZoomRatio later fills second with the current
     * crop rect, third with the session waiting for that crop to appear in a capture result, and
     * fourth with the crop that result must match.
     */
    public DispatchHolder(CharacteristicsReader map) {
        kind = 1;
        this.second = null;
        this.fourth = null;
        this.first = map;
    }

    /**
     * Kind 7. Character.toChars writes one char for a BMP codepoint and two for a supplementary
     * one, so each entry reserves two chars in second at offset 2*i; for example, entry 3 writes
     * at offsets 6 and 7. Each entry is then added to the structure in third over positions 0 to
     * b()-1, after the precondition rejects a non-positive b().
     */
    public DispatchHolder(Typeface typeface, MetadataList metadataList) {
        kind = 7;
        this.fourth = typeface;
        this.first = metadataList;
        this.third = new androidx.emoji2.text.v_2(1024);
        this.second = new char[metadataList.size() * 2];
        int count = metadataList.size();
        for (int i2 = 0; i2 < count; i2++) {
            final androidx.emoji2.text.p_2 metadata = new androidx.emoji2.text.p_2(this, i2);
            Character.toChars(metadata.c(), (char[]) this.second, i2 * 2);
            androidx.core.util.Preconditions.checkArgument(metadata.b() > 0, "invalid metadata codepoint length");
            ((androidx.emoji2.text.v_2) this.third).a(metadata, 0, metadata.b() - 1);
        }
    }

    public DispatchHolder(Object value) {
        kind = 11;
        this.first = value;
    }

    /**
     * Stores its arguments in slot order, whereas the other five-argument constructor rotates
     * them.
     */
    public DispatchHolder(Object obj, Object obj2, Serializable serializable, Object obj3, int kind) {
        this.kind = kind;
        this.first = obj;
        this.second = obj2;
        this.third = serializable;
        this.fourth = obj3;
    }

    /**
     * Puts obj into fourth and obj2 to obj4 into first to third, which differs from the
     * Serializable variant above.
     */
    public DispatchHolder(Object obj, Object obj2, Object obj3, Object obj4, int kind) {
        this.kind = kind;
        this.fourth = obj;
        this.first = obj2;
        this.second = obj3;
        this.third = obj4;
    }

    /**
     * Kind 13. A null delegate is rejected with NullPointerException after the two maps are
     * created. fourth stays null until getUiSettings caches its result there.
     */
    public DispatchHolder(MapDelegate iGoogleMapDelegate) {
        kind = 13;
        this.second = new HashMap();
        this.third = new HashMap();
        if (iGoogleMapDelegate == null) {
            throw new NullPointerException("null reference");
        }
        this.first = iGoogleMapDelegate;
    }

    public DispatchHolder(CallbackHolder callbackHolder, String[] names, HashMap hashMap) {
        kind = 21;
        this.first = callbackHolder;
        this.second = hashMap;
        this.third = null;
        this.fourth = names;
    }

    /**
     * Kind 16. first wraps the header source in an ArrayValueMap, and third holds HttpHeaders'
     * class info; ClassInfo.of with true ignores case in field names. fourth is a one-element type
     * list and second the caller's StringBuilder.
     */
    public DispatchHolder(HttpHeaders dataSource, StringBuilder sb) {
        kind = 16;
        this.fourth = Arrays.asList(new Type[]{HttpHeaders.class});
        this.third = com.google.api.client.util.ClassInfo.of(HttpHeaders.class, true);
        this.second = sb;
        this.first = new com.google.api.client.util.ArrayValueMap(dataSource);
    }

    /**
     * Kind 17. Picks an allocator that creates instances without running the target's
     * constructors. It tries, in order, sun.misc.Unsafe.allocateInstance, then
     * ObjectStreamClass.newInstance with a constructor id, then ObjectInputStream.newInstance.
     * Each step runs only when the previous one threw, and FallbackInstantiator is used when all
     * three fail. construct later applies the allocator to the class in second.
     */
    public DispatchHolder(MultiRoleHandler handler, Class cls, Type type) {
        kind = 17;
        this.fourth = handler;
        this.second = cls;
        this.third = type;
        TileSource allocator;
        try {
            Class<?> cls2 = Class.forName("sun.misc.Unsafe");
            Field declaredField = cls2.getDeclaredField("theUnsafe");
            declaredField.setAccessible(true);
            Object obj = declaredField.get(null);
            Method method = cls2.getMethod("allocateInstance", Class.class);
            allocator = new UnsafeInstantiator(method, obj);
        } catch (Exception e) {
            try {
                //noinspection JavaReflectionMemberAccess
                Method declaredMethod = ObjectStreamClass.class.getDeclaredMethod("getConstructorId", Class.class);
                declaredMethod.setAccessible(true);
                // The id obtained for Object.class is later passed together with the target class
                // to the newInstance method fetched below.
                int intValue = (Integer) declaredMethod.invoke(null, Object.class);
                Method declaredMethod2 = ObjectStreamClass.class.getDeclaredMethod("newInstance", Class.class, Integer.TYPE);
                declaredMethod2.setAccessible(true);
                allocator = new ConstructorIdInstantiator(intValue, declaredMethod2);
            } catch (Exception unused) {
                try {
                    Method declaredMethod3 = ObjectInputStream.class.getDeclaredMethod("newInstance", Class.class, Class.class);
                    declaredMethod3.setAccessible(true);
                    allocator = new ObjectInputInstantiator(declaredMethod3);
                } catch (Exception unused2) {
                    allocator = new FallbackInstantiator();
                }
            }
        }
        this.first = allocator;
    }

    public DispatchHolder(TileLayer gpxTile) {
        kind = 20;
        fourth = gpxTile;
        first = "";
        second = "";
        third = "";
    }

    /**
     * Labels containing Degree, Minutes or UTM anywhere give 0, so "UTM32654" is not parsed.
     * Otherwise the first run of digits is parsed, ending at the first non-digit or at the end of
     * the text. For example, "JPN12" gives start 3 and end 5 and parses "12", while text with no
     * digit gives 0.
     */
    public static short parseNumericPrefix(String text) {
        if (text.indexOf("Degree") != -1) return 0;
        if (text.indexOf("Minutes") != -1) return 0;
        if (text.indexOf("UTM") != -1) return 0;
        int start = -1, end = text.length();
        for (int i = 0; i < text.length(); i++) {
            if (start == -1 && text.charAt(i) >= '0' && text.charAt(i) <= '9') start = i;
            else if (start != -1 && (text.charAt(i) < '0' || text.charAt(i) > '9')) {
                end = i;
                break;
            }
        }
        return start != -1 ? NumberParser.parseShort(text.substring(start, end)) : 0;
    }

    // decimal degrees -> packed value ddd*10000 + mm*100 + ss.ss
    public static double degreesToPackedDms(double degrees) {
        // The 1e-10 nudge, signed like the input, keeps a minute value computed as 29.9999999 from
        // truncating to 29. Example: 35.6789 gives 35 degrees, 40.734 minutes truncated to 40, and
        // 0.734*60 = 44.04 seconds, so 350000 + 4000 + 44.04 = 354044.04. A negative input makes
        // every part negative, so -35.5 gives about -353000.
        int totalDeg = (int) degrees;
        double totalMin = ((degrees - totalDeg) * 60.0) + (degrees < 0.0 ? -1.0E-10d : 1.0E-10d);
        int totalMinInt = (int) totalMin;
        return ((totalDeg * 10000) + (totalMinInt * 100)) + ((totalMin - totalMinInt) * 60.0);
    }

    public static String formatDms(double degrees) {
        // rounded to whole 0.0001 seconds first, so that 59.99996 seconds carry into the minutes rather than print as 59.0000
        degrees = Math.round(degrees * 3.6E7) / 3.6E7;
        // The sign is taken from degrees rather than totalDeg, and the parts are printed as
        // absolute values. Example: 35.6789 prints as 35°40’44.0400”, and -0.5 prints as
        // -0°30’00.0000” even though totalDeg is 0.
        int totalDeg = (int) degrees;
        double totalMin = ((degrees - totalDeg) * 60.0) + (degrees < 0.0 ? -1.0E-10d : 1.0E-10d);
        int totalMinInt = (int) totalMin;
        double frac = (totalMin - totalMinInt) * 60.0;
        int totalSecInt = (int) frac;
        // Only the fractional seconds are formatted here; substring(1) drops the leading 0 so that
        // ".0400" follows the two-digit whole seconds.
        String decimal = String.format("%.4f", Math.abs(frac - totalSecInt));
        return String.format("%s%01d°%02d’%02d%s”", degrees < 0.0 ? "-" : "", Math.abs(totalDeg), Math.abs(totalMinInt), Math.abs(totalSecInt), decimal.substring(1));
    }

    /**
     * Formats 0 to 2 map to fixed labels, with utmEpsg appended for UTM. Any other format gives
     * JPN plus the zone; for example, format 3 with zone 9 gives "JPN9", which parseNumericPrefix
     * turns back into 9.
     */
    public static String formatCoordinateLabel(String utmEpsg, int format, int zone) {
        if (format == 0) return "Degree";
        if (format == 1) return "DMS";
        if (format == 2) return "UTM" + utmEpsg;
        return String.format("JPN%d", zone);
    }

    // packed value ddd*10000 + mm*100 + ss.ss -> decimal degrees
    public static double dmsToDegrees(double packed) {
        // Inverse of degreesToPackedDms. Example: 354044.04 gives deg 35, min (354044 -
        // 350000)/100 = 40 and sec 44.04, so (2400 + 126000 + 44.04)/3600 = 35.6789. Java integer
        // division truncates toward zero, so a negative packed value yields all-negative parts and
        // a negative result.
        int u = (int) packed;
        int deg = u / 10000;
        int min = (u - (deg * 10000)) / 100;
        double sec = (packed - (deg * 10000)) - (min * 100);
        return ((min * 60) + (deg * 3600) + sec) / 3600.0d;
    }

    // depth-first visit that appends each node after its dependencies
    public final void topologicalVisit(Object node, ArrayList out, HashSet visiting) {
        // out serves as the finished set and visiting as the open path. A node reached a second
        // time by another path is skipped here, so only a node met again while its own visit is
        // still open counts as a cycle. For example, with A→B and B→A, visiting holds A and B when
        // A comes up again, and the method throws. Nodes missing from the map in fourth are
        // treated as leaves.
        if (out.contains(node)) return;
        if (visiting.contains(node)) throw new RuntimeException("This graph contains cyclic dependencies");
        visiting.add(node);
        ArrayList deps = (ArrayList) ((SimpleArrayMap) this.fourth).getOrDefault(node, null);
        if (deps != null) for (int i = 0, n = deps.size(); i < n; i++) topologicalVisit(deps.get(i), out, visiting);
        visiting.remove(node);
        out.add(node);
    }

    public final Menu getOrCreateMenu(MenuBuilder menuBuilder) {
        // The Menu for each MenuBuilder is cached in fourth, so repeated callbacks for the same
        // builder hand the platform callback the same wrapper object.
        Menu menu = (Menu) ((SimpleArrayMap) this.fourth).getOrDefault(menuBuilder, null);
        if (menu == null) {
            menu = new MenuWrapperICS((Context) this.second, menuBuilder);
            ((SimpleArrayMap) this.fourth).put(menuBuilder, menu);
        }
        return menu;
    }

    public final DataBrowserFragment getOrCreateHelper(PlatformLocation toolbarActionMode) {
        // Searches third linearly for a wrapper whose actionMode is this exact instance, compared
        // by identity, and skips null entries. A new wrapper built with the context in second is
        // appended only when none matches. This method never removes entries, and even the destroy
        // callback goes through it.
        int size = ((ArrayList) this.third).size();
        for (int i = 0; i < size; i++) {
            DataBrowserFragment actionModeWrapper = (DataBrowserFragment) ((ArrayList) this.third).get(i);
            if (actionModeWrapper != null && actionModeWrapper.actionMode == toolbarActionMode) return actionModeWrapper;
        }
        DataBrowserFragment actionModeWrapper2 = new DataBrowserFragment((Context) this.second, toolbarActionMode);
        ((ArrayList) this.third).add(actionModeWrapper2);
        return actionModeWrapper2;
    }

    public final UiSettings getUiSettings() {
        // The delegate is fetched by one synchronous transact on first and then cached in fourth,
        // so later calls make no remote call. A local interface is used directly when it is a
        // UiSettingsDelegate; otherwise the binder is wrapped. A null binder still yields a
        // UiSettings, holding null.
        try {
            if (this.fourth == null) {
                MapDelegate iGoogleMapDelegate = (MapDelegate) this.first;
                Parcel reply = iGoogleMapDelegate.transact(iGoogleMapDelegate.obtainParcel(), 25);
                IBinder binder = reply.readStrongBinder();
                UiSettingsDelegate delegate;
                if (binder == null) {
                    delegate = null;
                } else {
                    IInterface local = binder.queryLocalInterface("com.google.android.gms.maps.internal.IUiSettingsDelegate");
                    delegate = local instanceof UiSettingsDelegate ? (UiSettingsDelegate) local
                            : new UiSettingsDelegate(binder, "com.google.android.gms.maps.internal.IUiSettingsDelegate", 4);
                }
                reply.recycle();
                this.fourth = new UiSettings(0, delegate);
            }
            return (UiSettings) this.fourth;
        } catch (RemoteException e) {
            // RemoteException is checked and this method declares no throws clause, so the remote
            // failure leaves wrapped in w_2; the other map-delegate calls follow the same pattern.
            throw new w_2(e);
        }
    }

    // returns true if the name was seen before; the first two names are kept directly, later ones in a set
    public final boolean addUniqueString(String name) {
        // Trace: "a", "b", "a" returns false, false, true. A third distinct name "c" builds the
        // set from second and third, adds c and returns false. Once the set exists, HashSet.add
        // returning false signals a repeat.
        if (this.second == null) { this.second = name; return false;}
        if (name.equals(this.second)) return true;
        if (this.third == null) { this.third = name; return false;}
        if (name.equals(this.third)) return true;
        if (this.fourth == null) { HashSet<String> hs = new HashSet<>(16); this.fourth = hs; hs.add((String) this.second); hs.add((String) this.third);}
        return !((HashSet) this.fourth).add(name);
    }

    // value from the loaded geoid grid at the given point, or 999.0 when no grid is loaded
    public final double distanceTo(double lat, double lon) {
        // 999.0 is the same sentinel that updateDistance compares against, so both methods agree
        // on what counts as no value.
        return this.third != null ? ((GeoidGrid) this.third).interpolate(lat, lon) : 999.0d;
    }

    // (re)opens the geoid grid file when enabled; the grid extent depends on the configured size code
    public final void loadElevationData() {
        // Clearing third first means that a disabled configuration, or a file that fails to open,
        // leaves no grid, and lookups then return 999.0.
        this.third = null;
        if (((CoordinateConfig) this.fourth).enabled) {
            GeoidGrid grid = new GeoidGrid();
            grid.buffer = new byte[4];
            grid.cachedRow = -1;
            grid.cachedCol = 0;
            // These defaults are overwritten below once the file opens, and they equal what any
            // sizeCode other than 240 computes.
            grid.minLat = 20.0f;
            grid.originLon = 150.0f;
            grid.cols = (int) 1201.0f;
            grid.rows = (int) 1801.0f;
            this.third = grid;
        }
        if (this.third != null) {
            try {
                ((GeoidGrid) this.third).file = new RandomAccessFile(((CoordinateConfig) this.fourth).filePath, "r");
                GeoidGrid grid2 = (GeoidGrid) this.third;
                int sizeCode = ((CoordinateConfig) this.fourth).sizeCode;
                if (sizeCode == 240) {
                    grid2.minLat = 15.0f;
                    grid2.originLon = 160.0f;
                } else {
                    grid2.minLat = 20.0f;
                    grid2.originLon = 150.0f;
                }
                // cols = (originLon - 120)*40 + 1 and rows = (50 - minLat)*60 + 1, the +1 counting
                // both end points. sizeCode 240 gives 1601 by 2101; any other code gives 1201 by
                // 1801.
                grid2.cols = (int) ((grid2.originLon - 120.0f) * 40.0f + 1.0f);
                grid2.rows = (int) ((50.0f - grid2.minLat) * 60.0f + 1.0f);
            } catch (FileNotFoundException e) {
                this.third = null;
            }
        }
    }

    // formats a coordinate pair in the configured coordinate format
    public final GridCoord formatCoordinates(double lat1, double lon1) {
        // Writes into and returns the single GridCoord in second, so each call overwrites the
        // previous result, and callers that keep a result must copy its strings first. An unknown
        // coordType leaves the previous strings unchanged.
        switch (((CoordinateConfig) this.fourth).coordType) {
            case 0:
                ((GridCoord) this.second).x = String.format(Locale.US, "%.9f", lat1);
                ((GridCoord) this.second).y = String.format(Locale.US, "%.9f", lon1);
                break;
            case 1:
                ((GridCoord) this.second).x = formatDms(lat1);
                ((GridCoord) this.second).y = formatDms(lon1);
                break;
            case 2:
                // The zone object is created on first UTM use and reused afterwards; fromLatLon
                // refreshes its easting and northing for each point.
                if (this.first == null) {
                    this.first = new UtmZone();
                }
                ((UtmZone) this.first).fromLatLon(lat1, lon1);
                ((GridCoord) this.second).x = String.format(Locale.US, "%.3f", ((UtmZone) this.first).easting);
                ((GridCoord) this.second).y = String.format(Locale.US, "%.3f", ((UtmZone) this.first).northing);
                break;
            case 3:
                // The config's coordSystem is passed to the projection, and x and y are read from
                // the first two array elements.
                double[] xy = GaussKruger.forwardProject(lat1, lon1, ((CoordinateConfig) this.fourth).coordSystem);
                ((GridCoord) this.second).x = String.format(Locale.US, "%.4f", xy[0]);
                ((GridCoord) this.second).y = String.format(Locale.US, "%.4f", xy[1]);
                break;
        }
        return (GridCoord) this.second;
    }

    public final void linkConsumer(SurfaceEdge inputEdge, Map.Entry entry) {
        SurfaceEdge outputEdge = (SurfaceEdge) entry.getValue();
        // The spec takes its resolution from the input edge and its crop, rotation and mirroring
        // from the output spec. The input surface in second is passed only when the input edge
        // reports usesInput.
        ConsumerSpec consumerSpec = new ConsumerSpec(inputEdge.streamSpec.resolution,
                ((OutputSpec) entry.getKey()).cropRect,
                inputEdge.usesInput ? (InputSurface) this.second : null,
                ((OutputSpec) entry.getKey()).rotationDegrees,
                ((OutputSpec) entry.getKey()).mirrored);
        int format = ((OutputSpec) entry.getKey()).format;
        Preconditions.checkMainThread();
        outputEdge.prepare();
        // The linked flag is set right after this check, so linking the same output edge twice
        // fails with IllegalStateException.
        androidx.core.util.Preconditions.checkState(!outputEdge.linked, "Consumer can only be linked once.");
        outputEdge.linked = true;
        EdgeSource edgeSource = outputEdge.source;
        // The edge source is created asynchronously. ConsumerTask transforms the result, and the
        // DataServerConfig callback receives the outcome; both are given the executor from
        // ExecutorHolder.directExecutor.
        FutureValues.addCallback(FutureValues.transform(edgeSource.create(),
                        new ConsumerTask(outputEdge, edgeSource, format, consumerSpec, null), ExecutorHolder.directExecutor()),
                new DataServerConfig(this, 4, outputEdge), ExecutorHolder.directExecutor());
    }

    public final boolean updateDistance(GpsFix fix) {
        // With no grid, or when the grid returns 999.0, the fix is left unchanged and false is
        // returned. Otherwise geoidSeparation is altitude minus the grid value; for example,
        // altitude 120.0 and grid value 36.5 give 83.5.
        if (this.third != null) {
            double distance = ((GeoidGrid) this.third).interpolate(fix.latitude, fix.longitude);
            if (distance != 999.0) {
                fix.geoidSeparation = fix.altitude - distance;
                return true;
            }
        }
        return false;
    }

    public final AudioSettings buildAudioSettings() {
        // The first pass collects every null slot, in the order audioSource, sampleRate,
        // channelCount, audioFormat held in first to fourth, and throws IllegalStateException
        // naming all of them. For example, null first and third give "Missing required properties:
        // audioSource channelCount".
        String str = this.first == null ? " audioSource" : "";
        if (this.second == null) str = str.concat(" sampleRate");
        if (this.third == null) str = str.concat(" channelCount");
        if (this.fourth == null) str = str.concat(" audioFormat");
        if (str.isEmpty()) {
            int audioSource = (Integer) this.first;
            int sampleRate = (Integer) this.second;
            int channelCount = (Integer) this.third;
            int audioFormat = (Integer) this.fourth;
            AudioSettings audioSettings = new AudioSettings(audioSource, sampleRate, channelCount, audioFormat);
            // The second pass checks values: -1 for source or format, and zero or below for rate
            // or channels, throw IllegalArgumentException listing each failing name. The settings
            // object built above is returned only when this list is empty.
            String str2 = audioSource == -1 ? " audioSource" : "";
            if (sampleRate <= 0) str2 = str2.concat(" sampleRate");
            if (channelCount <= 0) str2 = str2.concat(" channelCount");
            if (audioFormat == -1) str2 = str2.concat(" audioFormat");
            if (str2.isEmpty()) return audioSettings;
            throw new IllegalArgumentException("Required settings missing or non-positive:".concat(str2));
        }
        throw new IllegalStateException("Missing required properties:".concat(str));
    }

    @Override
    public final void onCaptureCompleted(TotalCaptureResult totalCaptureResult) {
        // Completes the pending zoom session only when a result's request carries exactly the crop
        // stored in fourth by setZoomRatio; results with another crop or none are ignored.
        // Clearing third and fourth afterwards means that later results return early.
        if (this.third == null) {
            return;
        }
        CaptureRequest request = totalCaptureResult.getRequest();
        Rect cropRegion = request == null ? null : request.get(CaptureRequest.SCALER_CROP_REGION);
        if (this.fourth == null || !this.fourth.equals(cropRegion)) {
            return;
        }
        ((CaptureSession) this.third).complete(null);
        this.third = null;
        this.fourth = null;
    }

    @Override
    public final void onEncodeStart() {
    }

    /**
     * One-way send of the value to the map delegate; no reply is read.
     */
    public final void setBearingRemote(int value) {
        try {
            MapDelegate iGoogleMapDelegate = (MapDelegate) this.first;
            Parcel data = iGoogleMapDelegate.obtainParcel();
            data.writeInt(value);
            iGoogleMapDelegate.send(data, 16);
        } catch (RemoteException e) {
            throw new w_2(e);
        }
    }

    @Override
    public final float getMinZoomRatio() {
        return 1.0f;
    }

    @Override
    public final void onEncodeStop() {
    }

    @Override
    public final float getMaxZoomRatio() {
        // Clamped to at least 1.0: a missing characteristic or a value below 1 gives 1.0, so the
        // maximum never falls below getMinZoomRatio.
        Float maxZoom = (Float) ((CharacteristicsReader) this.first).get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
        if (maxZoom == null) {
            return 1.0f;
        }
        return maxZoom < 1.0f ? 1.0f : maxZoom;
    }

    @Override
    public final void onCameraClosed() {
        // Dropping the crop rect stops applyCropRegion from adding it, and any session still
        // waiting for a zoom fails with CameraException.
        this.fourth = null;
        this.second = null;
        if (this.third != null) {
            ((CaptureSession) this.third).fail(new CameraException("Camera is not active."));
            this.third = null;
        }
    }

    @Override
    public final void applyCropRegion(RequestBuilder requestBuilder) {
        // Before any setZoomRatio, or after the camera closes, the request is left unchanged;
        // otherwise the crop is added with REQUIRED.
        Rect rect = (Rect) this.second;
        if (rect != null) {
            requestBuilder.set(CaptureRequest.SCALER_CROP_REGION, rect, Requirement.REQUIRED);
        }
    }

    public final void setOnCameraMoveListener(MapListener listener) {
        try {
            // A null listener writes a null parcelable under the same transaction code, which
            // clears the remote listener. A non-null listener is wrapped in a MapListenerStub so
            // that the remote side can call back through it.
            if (listener == null) {
                MapDelegate iGoogleMapDelegate = (MapDelegate) this.first;
                Parcel data = iGoogleMapDelegate.obtainParcel();
                ParcelHelper.writeParcelable(data, null);
                iGoogleMapDelegate.send(data, 28);
                return;
            }
            MapDelegate iGoogleMapDelegate2 = (MapDelegate) this.first;
            MapListenerStub stub = new MapListenerStub(listener);
            Parcel data2 = iGoogleMapDelegate2.obtainParcel();
            ParcelHelper.writeParcelable(data2, stub);
            iGoogleMapDelegate2.send(data2, 28);
        } catch (RemoteException e) {
            throw new w_2(e);
        }
    }

    @Override
    public final void onEncodedAudio(EncodedPacket packet) {
        // audioState 3 means audio data is unexpected: the packet is closed and AssertionError
        // thrown. Without a muxer, data is dropped while the recorder is stopping and queued
        // otherwise, and the muxer starts with the session in third as soon as a video track
        // exists. With a muxer, data is written directly, and a write failure closes the packet
        // before rethrowing, with any close failure added as suppressed.
        if (((Recorder) this.fourth).audioState == 3) {
            packet.close();
            throw new AssertionError("Audio is not enabled but audio encoded data is being produced.");
        }
        Recorder recorder = (Recorder) this.fourth;
        if (recorder.muxer == null) {
            if (recorder.stopping) {
                PrefsReader.debug("Recorder", "Drop audio data since recording is stopping.");
            } else {
                recorder.audioQueue.enqueue(new QueuedAudio(packet));
                if (((Recorder) this.fourth).videoTrack != null) {
                    PrefsReader.debug("Recorder", "Received audio data. Starting muxer...");
                    ((Recorder) this.fourth).startMuxer((MuxerSession) this.third);
                } else {
                    PrefsReader.debug("Recorder", "Cached audio data while we wait for video keyframe before starting muxer.");
                }
            }
        } else {
            try {
                recorder.writeAudioData(packet, (MuxerSession) this.third);
            } catch (Throwable th) {
                if (packet != null) {
                    try {
                        packet.close();
                    } catch (Throwable th2) {
                        th.addSuppressed(th2);
                    }
                }
                throw th;
            }
        }
        packet.close();
    }

    public final void setOnMarkerClickListener(MapLongClickListener listener) {
        try {
            // Same pattern as setOnCameraMoveListener but under its own code, with the listener
            // wrapped in OnMapLongClickStub.
            if (listener == null) {
                MapDelegate iGoogleMapDelegate = (MapDelegate) this.first;
                Parcel data = iGoogleMapDelegate.obtainParcel();
                ParcelHelper.writeParcelable(data, null);
                iGoogleMapDelegate.send(data, 29);
                return;
            }
            MapDelegate iGoogleMapDelegate2 = (MapDelegate) this.first;
            OnMapLongClickStub stub = new OnMapLongClickStub(listener);
            Parcel data2 = iGoogleMapDelegate2.obtainParcel();
            ParcelHelper.writeParcelable(data2, stub);
            iGoogleMapDelegate2.send(data2, 29);
        } catch (RemoteException e) {
            throw new w_2(e);
        }
    }

    @Override
    public final boolean onCreateActionMode2(PlatformLocation toolbarActionMode, MenuBuilder menuBuilder) {
        // Each of the four action-mode callbacks swaps the toolbar action mode and MenuBuilder for
        // their cached wrapper and Menu before forwarding to the platform callback in first.
        return ((ActionMode.Callback) this.first).onCreateActionMode(getOrCreateHelper(toolbarActionMode), getOrCreateMenu(menuBuilder));
    }

    @Override
    public final boolean onPrepareActionMode2(PlatformLocation toolbarActionMode, MenuBuilder menuBuilder) {
        return ((ActionMode.Callback) this.first).onPrepareActionMode(getOrCreateHelper(toolbarActionMode), getOrCreateMenu(menuBuilder));
    }

    @Override
    public final boolean onActionItemClicked2(PlatformLocation toolbarActionMode, MenuItem item) {
        // Unlike menus, items are wrapped anew on each click, and the cast requires the item to be
        // a SupportMenuItem.
        return ((ActionMode.Callback) this.first).onActionItemClicked(getOrCreateHelper(toolbarActionMode), new MenuItemWrapperICS((Context) this.second, (SupportMenuItem) item));
    }

    @Override
    public final void onDestroyActionMode2(PlatformLocation toolbarActionMode) {
        ((ActionMode.Callback) this.first).onDestroyActionMode(getOrCreateHelper(toolbarActionMode));
    }

    public final void clearAll() {
        // Kind 6 clears each dependency list, hands it to the recycler in first and then empties
        // the map. Every other kind is treated as holding a map delegate in first and sends it a
        // parameterless call.
        switch (kind) {
            case 6:
                for (int i = 0, n = ((SimpleArrayMap) this.fourth).size(); i < n; i++) {
                    ArrayList arrayList = (ArrayList) ((SimpleArrayMap) this.fourth).valueAt(i);
                    if (arrayList != null) {
                        arrayList.clear();
                        ((ListRecycler) this.first).recycle(arrayList);
                    }
                }
                ((SimpleArrayMap) this.fourth).clear();
                break;

            default:
                try {
                    MapDelegate iGoogleMapDelegate = (MapDelegate) this.first;
                    iGoogleMapDelegate.send(iGoogleMapDelegate.obtainParcel(), 14);
                } catch (RemoteException e) {
                    throw new w_2(e);
                }
                break;
        }
    }

    @Override
    public final void onEventRecorded(RecordingEvent event) {
        // Events reach the sink in second only while the recorder in fourth has no lastEvent.
        if ((((Recorder) this.fourth).lastEvent == null)) {
            ((EventSink) this.second).accept(event);
        }
    }

    @Override
    public final void setErrorHandler(ErrorHandler errorHandler) {
        ((Recorder) this.fourth).errorHandler = errorHandler;
    }

    public final CameraPosition getCameraPosition() {
        // Synchronous transact whose reply is read as a CameraPosition through its CREATOR and
        // recycled before returning.
        try {
            MapDelegate iGoogleMapDelegate = (MapDelegate) this.first;
            Parcel reply = iGoogleMapDelegate.transact(iGoogleMapDelegate.obtainParcel(), 1);
            CameraPosition cameraPosition = (CameraPosition) ParcelHelper.readParcelable(reply, CameraPosition.CREATOR);
            reply.recycle();
            return cameraPosition;
        } catch (RemoteException e) {
            throw new w_2(e);
        }
    }

    public final void dispatchPayload(CameraUpdateRequest updateRequest) {
        try {
            MapDelegate iGoogleMapDelegate = (MapDelegate) this.first;
            // The request's token must be a CameraUpdateToken or this cast throws; the token is
            // the only value sent.
            CameraUpdateToken token = (CameraUpdateToken) updateRequest.token;
            Parcel data = iGoogleMapDelegate.obtainParcel();
            ParcelHelper.writeParcelable(data, token);
            iGoogleMapDelegate.send(data, 4);
        } catch (RemoteException e) {
            throw new w_2(e);
        }
    }

    public final void releaseResources() {
        ((SurfaceProcessor) this.first).release();
        Preconditions.runOnMainThread(new androidx.activity.d_2(22, this));
    }

    @Override
    public final void setZoomRatio(float zoomRatio, CaptureSession captureSession) {
        // Builds a crop of the active array centred and scaled by 1/zoomRatio. For example, a
        // 4000x3000 array at zoom 2.0 gives a 2000x1500 region offset by 1000 and 750, so
        // Rect(1000, 750, 3000, 2250). rect.getClass() throws NullPointerException when the
        // characteristic is missing.
        Rect rect = (Rect) ((CharacteristicsReader) this.first).get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        rect.getClass();
        float width = rect.width() / zoomRatio;
        float height = rect.height() / zoomRatio;
        float width2 = (rect.width() - width) / 2.0f;
        float height2 = (rect.height() - height) / 2.0f;
        this.second = new Rect((int) width2, (int) height2, (int) (width2 + width), (int) (height2 + height));
        // A session still waiting for an earlier zoom is failed. The new session then waits in
        // third until onCaptureCompleted sees this rect, kept in fourth, on a capture result.
        CaptureSession pendingSession = (CaptureSession) this.third;
        if (pendingSession != null) {
            pendingSession.fail(new CameraException("There is a new zoomRatio being set"));
        }
        this.fourth = (Rect) this.second;
        this.third = captureSession;
    }

    public final OutputMap bindOutputs(SurfaceInputConfig surfaceInputConfig) {
        // Must run on the main thread. Every output edge is built and stored in third before the
        // input is submitted, and outputs are linked only after submission, each also given a
        // listener. The final OutputRefresh is queued on the input edge with the completed map.
        Preconditions.checkMainThread();
        this.fourth = surfaceInputConfig;
        this.third = new OutputMap();

        SurfaceEdge inputEdge = surfaceInputConfig.surfaceEdge;
        for (Object item : surfaceInputConfig.outConfigs) {
            OutputSpec outputSpec = (OutputSpec) item;
            OutputMap outputMap = (OutputMap) this.third;

            Rect cropRect = outputSpec.cropRect;
            // Copied, so that postConcat leaves the input edge's own matrix unchanged.
            Matrix matrix1 = new Matrix(inputEdge.matrix);
            RectF rectF = new RectF(cropRect);
            RectF mMatrix = SurfaceTransforms.identityRect;
            Size size = outputSpec.size;
            RectF targetRect = new RectF(0, 0, size.getWidth(), size.getHeight());
            int rotationDegrees = outputSpec.rotationDegrees;
            boolean mirrored = outputSpec.mirrored;
            Matrix matrix2 = SurfaceTransforms.buildTransform(rotationDegrees, rectF, targetRect, mirrored);
            matrix1.postConcat(matrix2);
            // The crop, rotated by the spec's rotation, must match the output size's aspect ratio,
            // or IllegalArgumentException is thrown.
            androidx.core.util.Preconditions.checkArgument(SurfaceTransforms.isAspectRatioMatching(
                    SurfaceTransforms.rotateSize(rotationDegrees, SurfaceTransforms.rectToSize(cropRect)), false, size));

            Rect outputCrop;
            // With its own crop rect, the output crop is the input crop mapped through the output
            // transform, and the spec's crop must contain the input crop. Otherwise the whole
            // output is used; for example, a 1280x720 output gives Rect(0, 0, 1280, 720).
            if (outputSpec.hasCropRect) {
                Rect inputCrop = inputEdge.cropRect;
                boolean contains = cropRect.contains(inputCrop);
                androidx.core.util.Preconditions.checkArgument(contains, String.format("Output crop rect %s must contain input crop rect %s", cropRect, inputCrop));
                outputCrop = new Rect();
                RectF mappedCrop = new RectF(inputCrop);
                matrix2.mapRect(mappedCrop);
                mappedCrop.round(outputCrop);
            } else {
                outputCrop = new Rect(0, 0, size.getWidth(), size.getHeight());
            }
            // The output stream spec copies the input's spec and changes only the resolution, to
            // the output size.
            StreamSpecBuilder specBuilder = inputEdge.streamSpec.toBuilder();
            specBuilder.resolution = size;
            StreamSpec streamSpec = specBuilder.build();
            // The stored rotation is the sensor rotation minus the spec rotation, and the mirror
            // flag is set when exactly one of the input edge and the spec is mirrored.
            outputMap.put(outputSpec, new SurfaceEdge(outputSpec.target, outputSpec.format, streamSpec, matrix1, false, outputCrop, inputEdge.sensorRotation - rotationDegrees, -1, inputEdge.mirrored != mirrored));
        }
        ((SurfaceProcessor) this.first).submit(inputEdge.createInputFor(((InputSurface) this.second), true));

        OutputMap outputMap = (OutputMap) this.third;
        for (Map.Entry entry : (Set<Map.Entry>) outputMap.entrySet()) {
            linkConsumer(inputEdge, entry);
            ((SurfaceEdge) entry.getValue()).setListener(new LinkCallback(this, inputEdge, entry, 8));
        }
        OutputMap outputMap2 = (OutputMap) this.third;
        inputEdge.pending.add(new OutputRefresh(0, outputMap2));
        return (OutputMap) this.third;
    }

    @Override
    public final void fetchAuthData(com.google.android.gms.common.internal.a_2 client, Object obj) {
        // The parcel carries, in this order, the callback binder wrapping the auth callback, the
        // account in second, the string in third and the bundle in fourth, and it is sent to the
        // host obtained from the client.
        AuthCallback authCallback = (AuthCallback) obj;
        k2_2 host = (k2_2) ((j2_2) client).l();
        l2_2 callback = new l2_2(authCallback);
        Parcel obtain = host.obtainParcel();
        int ignored = com.google.android.gms.internal.auth.f_2.a;
        obtain.writeStrongBinder(callback);
        com.google.android.gms.internal.auth.f_2.b(obtain, (Account) this.second);
        obtain.writeString((String) this.third);
        com.google.android.gms.internal.auth.f_2.b(obtain, (Bundle) this.fourth);
        host.send(obtain, 1);
    }

    @Override
    public final Object construct() {
        // Allocates the class in second with the allocator chosen in the kind 17 constructor; any
        // failure is rethrown as RuntimeException naming the type in third.
        try {
            return ((TileSource) this.first).instantiate((Class<?>) this.second);
        } catch (Exception e) {
            throw new RuntimeException("Unable to invoke no-args constructor for " + ((Type) this.third) + ". Registering an InstanceCreator with Gson for this type may fix this problem.", e);
        }
    }

    @Override
    public final void cancelCapture() {
        ((CaptureSession) this.first).complete(null);
    }

    public final void addAnimator(int[] states, ValueAnimator valueAnimator) {
        // The listener in fourth is added to every animator passed here, and each states/animator
        // pair is appended to the list in third.
        NoOpBitmapPool tuple = new NoOpBitmapPool(states, valueAnimator);
        valueAnimator.addListener((Animator.AnimatorListener) this.fourth);
        ((ArrayList) this.third).add(tuple);
    }

    /**
     * Clears the animation on the view in first, ends its transition in the parent in second, then
     * calls a() on third.
     */
    @Override
    public final void removeViewAnimated() {
        ((View) this.first).clearAnimation();
        ((ViewGroup) this.second).endViewTransition((View) this.first);
        ((androidx.fragment.app.h_2) this.third).a();
    }
}
