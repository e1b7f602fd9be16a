/*
 * Bundles unrelated roles in one class: the int kind set by each constructor decides what payload
 * and extra hold, and most methods cast those fields on that assumption, so calling a method on a
 * handler built for another kind fails with a ClassCastException. For object creation,
 * createInstanceFactory resolves a type to a constructor in a fixed order and may return new
 * handlers of kind 3 or 4, whose construct builds the object. onComplete chains two handlers: the
 * default one starts a mock location request and a kind 8 handler finishes it. Other members drive
 * an osmdroid marker tap, the antenna height fields and the raw data logging dialog, and start a
 * single low-priority background thread.
 */
package app.net.http;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.InstanceCreator;
import com.google.gson.JsonIOException;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.internal.ObjectConstructor;
import com.google.gson.reflect.TypeToken;

import callbacks.EventCallback;

import app.provider.DataServerConfig;

import constructors.DefaultConstructor;

import app.util2.ExceptionNotifier;

import app.mapview.MultiHandler;

import app.misc.DispatchHolder;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ConcurrentNavigableMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Logger;

import io.grpc.Context;

import jp.garmerix.drgps.DrGPSLocationService;
import jp.garmerix.drgps.MainActivity;
import jp.garmerix.drgps.myzox.R;

import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;

import app.inspect.handlers.SpinnerSelectListener;

import org.osmdroid.views.MapController;

import app.tiles.NumberParser;

import app.gnss.RawLogHeader;

import app.reflect.ReflectionAccessor;

import app.camera.task.TaskRunnable;

import app.bt.TrackingService;

import app.waypoint.MarkerIconDrawable;
import app.waypoint.ReceiverPanel;
import ui.ReceiverSelectListener;
import app.waypoint.TrackMapController;
import app.waypoint.WayPointDialogListener;

/**
 * Multi-purpose handler; what its methods do depends on {@link #kind}.
 */
public final class MultiRoleHandler implements ObjectConstructor, OnCompleteListener, ItemizedIconOverlay.ActiveItem {
    /**
     * Role selector that construct, onComplete and toString switch on; some constructors overwrite
     * it after delegating to another constructor.
     */
    public int kind;
    /**
     * Role-dependent value, for example the constructor or EnumSet type to build, the instance
     * creator map, the pending Task or the Location to inject, the dialog, or a one-shot flag.
     */
    public Object extra;
    /**
     * Role-dependent owner or context, for example the parent handler, the location config, the
     * overlay, the Spinner, the ScrollView or a ReflectionAccessor.
     */
    public Object payload;
    /**
     * Parses both numbers with NumberParser, adds them and writes the sum with three decimals; for
     * example "1.5" plus a text box holding "0.25" shows "1.750".
     */
    public static void sumAndShow(String value, EditText textBox, TextView resultView) {
        double height = NumberParser.parseDouble(value);
        height += NumberParser.parseDouble(textBox.getText().toString());
        resultView.setText(String.format("%.3f", height));
    }

    @Override
    public final Object construct() {
        // Only kind 3 is special-cased; every other kind is treated as the EnumSet role that
        // createInstanceFactory creates with kind 4.
        switch (kind) {
            case 3:
                // extra holds the no-argument constructor
                try {
                    // newInstance needs the constructor to be accessible, which
                    // createInstanceFactory arranges before wrapping it in this handler.
                    return ((Constructor) extra).newInstance();
                } catch (InstantiationException e) {
                    throw new RuntimeException("Failed to invoke " + (Constructor) extra + " with no args", e);
                } catch (InvocationTargetException e) {
                    // Unwraps the exception thrown by the constructor body itself, so the caller
                    // sees the real cause rather than the reflection wrapper.
                    throw new RuntimeException("Failed to invoke " + (Constructor) extra + " with no args",
                            e.getTargetException());
                } catch (IllegalAccessException e) {
                    // Access was granted when this handler was built, so an access failure here is
                    // treated as impossible.
                    throw new AssertionError(e);
                }
            default: {
                // extra holds the EnumSet type
                Type setType = (Type) extra;
                // A raw EnumSet carries no element type, so no empty set can be built for it.
                if (!(setType instanceof ParameterizedType)) {
                    throw new JsonIOException("Invalid EnumSet type: " + ((Type) extra).toString());
                }
                // For EnumSet<Color> the single type argument is Color.class and the result is
                // EnumSet.noneOf(Color.class), an empty set; a type variable or wildcard argument
                // is not a Class and is rejected.
                Type elementType = ((ParameterizedType) setType).getActualTypeArguments()[0];
                if (!(elementType instanceof Class)) {
                    throw new JsonIOException("Invalid EnumSet type: " + ((Type) extra).toString());
                }
                return EnumSet.noneOf((Class) elementType);
            }
        }
    }

    /**
     * Reacts to a choice in the antenna Spinner held in payload: names containing "Other" let the
     * user type the correction, while any other name locks the field and fills it with
     * ReceiverPanel.antennaHeight for that name.
     */
    public void onAntennaSelected(View view, int position) {
        TextView txtHeight = view.findViewById(R.id.edtAntennaHeight);
        EditText editHeight = view.findViewById(R.id.antennaBottom);
        EditText editCorrection = view.findViewById(R.id.antennaConst);
        Spinner spinner = (Spinner) payload;
        String selectedAntenna = (String) spinner.getItemAtPosition(position);
        if (selectedAntenna != null) {
            int index = selectedAntenna.indexOf("Other");
            if (index >= 0) {
                editCorrection.setEnabled(true);
            } else {
                editCorrection.setEnabled(false);
                double correction = ReceiverPanel.antennaHeight(selectedAntenna);
                editCorrection.setText(Double.toString(correction));
            }
        }
        // The height view is refreshed even when the selected item is null, using whatever
        // correction the field already holds.
        sumAndShow(editHeight.getText().toString(), editCorrection, txtHeight);
    }

    @Override
    public final void onComplete(Task task) {
        switch (kind) {

            // Here payload is the handler from the default branch, so the location client is
            // reached through its payload; getResult on the finished mock request rethrows a
            // failure instead of dropping it.
            case 8: {
                // runs once the request started in the default branch has completed
                FusedLocationProviderClient flp = (FusedLocationProviderClient) ((DataServerConfig) ((MultiRoleHandler) payload).payload).provider;
                flp.flushLocations();
                ((Task) extra).getResult();
                return;
            }
            default: {
                // Default role: payload is a DataServerConfig whose provider is the fused location
                // client, and extra is the Location to inject.
                FusedLocationProviderClient gc = (FusedLocationProviderClient) ((DataServerConfig) payload).provider;
                Location location = (Location) extra;
                FusedLocationProviderClient flp = gc;
                // getClass throws NullPointerException when the client is null, stopping before
                // the location check.
                flp.getClass();
                if (location == null) {
                    throw new IllegalArgumentException();
                }
                // setMockLocation returns at once; its outcome arrives later in the listener added
                // below.
                Task pending = flp.setMockLocation(location);
                // The follow-up handler gets this handler as payload and the pending Task as
                // extra, which is exactly what case 8 reads.
                pending.addOnCompleteListener(new MultiRoleHandler(this, 8, pending));
                return;
            }
        }
    }

    /**
     * osmdroid's single-tap step for one marker (ItemizedIconOverlay.ActiveItem): payload is the
     * overlay and extra its item gesture listener, whose listener half
     * (MultiHandler.onItemSingleTapUp) is copied here.
     */
    @Override
    public boolean run(int index) {
        ItemizedIconOverlay layer = (ItemizedIconOverlay) payload;
        MultiHandler callback = (MultiHandler) extra;
        boolean selected = false;
        // Returning false reports the tap as not handled.
        if (callback == null) {
            return false;
        }
        OverlayItem item = (OverlayItem) layer.getItem(index);
        MultiHandler handler = callback;
        TrackMapController controller = (TrackMapController) handler.target;
        // While the map controller is paused, taps are ignored and false is returned.
        if (!controller.paused) {
            MarkerIconDrawable marker = (MarkerIconDrawable) item.getDrawable();
            // The marker drawable is handed to an ExceptionNotifier posted on the controller's
            // handler, so the reaction runs later on that handler's thread rather than inside the
            // tap.
            controller.handler.post(new ExceptionNotifier(handler, 25, marker));
            selected = true;
        }
        return selected;
    }

    /**
     * Resolves how to build instances of a type, in this order: a creator registered for the exact
     * generic type, one registered for the raw class, the class's own no-argument constructor, a
     * default for collection and map interfaces, and finally a DispatchHolder. extra must be the
     * creator map and payload a ReflectionAccessor, as the Map constructor sets them.
     */
    public final ObjectConstructor createInstanceFactory(TypeToken paramTypeToken) {
        ObjectConstructor objectConstructor;
        final Type type = paramTypeToken.getType();
        Map instanceCreators = (Map) extra;
        final Class clazz = paramTypeToken.getRawType();
        // Looking up the full Type first lets a creator registered for List<String> win over one
        // registered for List.
        final InstanceCreator typeCreator = (InstanceCreator) instanceCreators.get(type);
        if (typeCreator != null) {
            return instanceFactory(typeCreator, type);
        }
        final InstanceCreator rawTypeCreator = (InstanceCreator) instanceCreators.get(clazz);
        if (rawTypeCreator != null) {
            return instanceFactory(rawTypeCreator, type);
        }

        // First try the type's own no-argument constructor
        try {
            // Interfaces and classes without a no-argument constructor throw NoSuchMethodException
            // here, which leads on to the defaults below.
            final Constructor constructor = clazz.getDeclaredConstructor();
            if (!constructor.isAccessible()) {
                ((ReflectionAccessor) payload).makeAccessible(constructor);
            }
            // The found constructor is wrapped in a kind 3 handler whose construct calls it.
            objectConstructor = new MultiRoleHandler(this, 3, constructor);
        } catch (final NoSuchMethodException e) {
            objectConstructor = null;
        }

        if (objectConstructor != null) {
            return objectConstructor;
        }

        // Next use a default implementation for collection and map types
        ObjectConstructor constructor = null;
        // Checks run from narrow to broad because one type can match several interfaces: SortedSet
        // and EnumSet must be tested before Set, and ConcurrentNavigableMap before ConcurrentMap
        // and SortedMap, or the more general default would be chosen.
        if (Collection.class.isAssignableFrom(clazz)) {
            if (SortedSet.class.isAssignableFrom(clazz)) {
                constructor = new DefaultConstructor(4);
            } else if (EnumSet.class.isAssignableFrom(clazz)) {
                // An EnumSet needs its element class, so the full type is kept in a kind 4 handler
                // and resolved when construct runs.
                constructor = new MultiRoleHandler(this, 4, type);
            } else if (Set.class.isAssignableFrom(clazz)) {
                constructor = new DefaultConstructor(5);
            } else if (Queue.class.isAssignableFrom(clazz)) {
                constructor = new DefaultConstructor(6);
            } else {
                constructor = new DefaultConstructor(7);
            }
        } else if (Map.class.isAssignableFrom(clazz)) {
            if (ConcurrentNavigableMap.class.isAssignableFrom(clazz)) {
                constructor = new DefaultConstructor(8);
            } else if (ConcurrentMap.class.isAssignableFrom(clazz)) {
                constructor = new DefaultConstructor(0);
            } else if (SortedMap.class.isAssignableFrom(clazz)) {
                constructor = new DefaultConstructor(1);
            } else if (type instanceof ParameterizedType && !String.class.isAssignableFrom($Gson$Types.getRawType($Gson$Types.canonicalize(((ParameterizedType) type).getActualTypeArguments()[0])))) {
                constructor = new DefaultConstructor(2);
            } else {
                constructor = new DefaultConstructor(3);
            }
        }
        if (constructor != null) {
            return constructor;
        }
        // Types that are neither collections nor maps and have no creator or usable constructor go
        // to a DispatchHolder given this handler, the class and the full type.
        return new DispatchHolder(this, clazz, type);
    }

    /**
     * Captures the creator and the full type, so each construct call passes the generic type, not
     * just the raw class, to createInstance.
     */
    private static ObjectConstructor instanceFactory(final InstanceCreator creator, final Type type) {
        return new ObjectConstructor() {
            @Override
            public Object construct() {
                return creator.createInstance(type);
            }
        };
    }

    @Override
    public final String toString() {
        // Kind 5 prints the creator map and kind 6 the key string stored by the no-argument
        // constructor; other kinds use Object's form.
        switch (kind) {
            case 5:
                return ((Map) extra).toString();
            case 6:
                return (String) payload;
            default:
                return super.toString();
        }
    }

    /**
     * Builds the kind 6 role whose payload is a fixed key string, which toString returns.
     */
    public MultiRoleHandler() {
        this.kind = 6;
        Logger logger = Logger.getLogger(Context.class.getName());
        this.payload = "opencensus-trace-span-key";
        this.extra = null;
    }

    /**
     * Opens the raw data logging dialog: it fills a shared RawLogHeader from saved preferences,
     * shows its values, and wires the receiver and antenna spinners and the Start button to it.
     */
    public final void showRawDataDialog(MainActivity owner, DrGPSLocationService service) {
        service.getClass();
        TrackingService tracker = DrGPSLocationService.state;
        // The header is created once and stored on the tracking state, so later calls reuse it
        // together with any edits it received.
        if (tracker.rawLogHeader == null) {
            // empty way point record with default values
            RawLogHeader created = new RawLogHeader();
            created.status = 1;
            // These fixed buffer lengths bound the text each field can hold; the copies below
            // never write past them.
            created.session = new byte[32];
            created.pointNumber = new byte[32];
            created.pointName = new byte[64];
            created.receiverSerial = new byte[32];
            created.receiverName = new byte[32];
            created.antennaSerial = new byte[32];
            created.antennaType = new byte[32];
            created.antennaHeight = 0.0;
            created.antennaConstant = 0.0;
            created.latitude = 0.0;
            created.longitude = 0.0;
            created.elevation = 0.0;
            created.startTime = 0L;
            created.interval = 1;
            created.extra = new byte[2];
            created.protocolVersion = 2;
            created.messageId = 112;
            created.payloadLength = 300;
            tracker.rawLogHeader = created;
        }
        RawLogHeader packet = tracker.rawLogHeader;
        View layoutWPDlg = LayoutInflater.from(owner).inflate(R.layout.wp_static_dialog, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(owner, 0);
        builder.setCancelable(false);

        // payload is overwritten here with the scroll view and extra below with the dialog,
        // replacing any role data they held; the listeners created below receive this handler.
        payload = (ScrollView)layoutWPDlg.findViewById(R.id.scroll);
        EditText edtSessionName = (EditText)layoutWPDlg.findViewById(R.id.edtSessionName);
        EditText edtPointNumber = (EditText)layoutWPDlg.findViewById(R.id.edtPointNumber);
        EditText edtPointName = (EditText)layoutWPDlg.findViewById(R.id.edtPointName);
        EditText edtReceiverSN = (EditText)layoutWPDlg.findViewById(R.id.edtReceiverSN);
        EditText edtAntennaSN = (EditText)layoutWPDlg.findViewById(R.id.edtAntennaSN);
        EditText edtAntHeight = (EditText)layoutWPDlg.findViewById(R.id.edtAntennaHeight);
        EditText edtAntType = (EditText)layoutWPDlg.findViewById(R.id.edtAntennaName);
        EditText edtReceiverType = (EditText)layoutWPDlg.findViewById(R.id.edtReceiverName);
        Spinner spnReceiver = (Spinner)layoutWPDlg.findViewById(R.id.spnReceiverName);
        Spinner spnAntType = (Spinner)layoutWPDlg.findViewById(R.id.spnAntennaName);
        LinearLayout layoutSpn = (LinearLayout)layoutWPDlg.findViewById(R.id.lyAntennaNameSpn);
        LinearLayout layoutEdt = (LinearLayout)layoutWPDlg.findViewById(R.id.lyAntennaName);
        LinearLayout lyReceiver = (LinearLayout)layoutWPDlg.findViewById(R.id.lyReceiverName);
        ImageView imgView = (ImageView)layoutWPDlg.findViewById(R.id.imgAntenna);
        ArrayAdapter<String> ante_adapter = new ArrayAdapter(owner, R.layout.spinner_dropdown_item);
        Spinner spnInterval = (Spinner)layoutWPDlg.findViewById(R.id.spnInterval);

        Calendar today = Calendar.getInstance();
        if (today != null) {
            // The default session name is the day of the year plus "A"; on 1 February it is "32A".
            edtSessionName.setText(Integer.toString(today.get(Calendar.DAY_OF_YEAR)) + "A");
        }

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(owner);
        String session = settings.getString("RAW_HD_SESSION", "");
        // Each field is cleared before copying so shorter saved text leaves no old bytes behind; a
        // saved value longer than its buffer, for example over 32 bytes for the session, is cut
        // to the buffer size.
        RawLogHeader.clearBytes(packet.session);
        byte[] sessionBytes = session.getBytes();
        System.arraycopy(sessionBytes, 0, packet.session, 0, Math.min(sessionBytes.length, packet.session.length));
        String pointName = settings.getString("RAW_HD_POINTNAME", "");
        RawLogHeader.clearBytes(packet.pointName);
        byte[] pointNameBytes = pointName.getBytes();
        System.arraycopy(pointNameBytes, 0, packet.pointName, 0, Math.min(pointNameBytes.length, packet.pointName.length));
        String pointNumber = settings.getString("RAW_HD_POINTNUM", "");
        RawLogHeader.clearBytes(packet.pointNumber);
        byte[] pointNumberBytes = pointNumber.getBytes();
        System.arraycopy(pointNumberBytes, 0, packet.pointNumber, 0, Math.min(pointNumberBytes.length, packet.pointNumber.length));
        String receiverName = settings.getString("NAVI_WAYPOINT_RCVNAME", "");
        RawLogHeader.clearBytes(packet.receiverName);
        byte[] receiverNameBytes = receiverName.getBytes();
        System.arraycopy(receiverNameBytes, 0, packet.receiverName, 0, Math.min(receiverNameBytes.length, packet.receiverName.length));
        String receiverSerial = settings.getString("NAVI_WAYPOINT_RCVSN", "");
        RawLogHeader.clearBytes(packet.receiverSerial);
        byte[] receiverSerialBytes = receiverSerial.getBytes();
        System.arraycopy(receiverSerialBytes, 0, packet.receiverSerial, 0, Math.min(receiverSerialBytes.length, packet.receiverSerial.length));
        packet.setAntennaType(settings.getString("NAVI_WAYPOINT_ANT_TYPE", ""));
        String antennaSerial = settings.getString("NAVI_WAYPOINT_ANTSN", "");
        RawLogHeader.clearBytes(packet.antennaSerial);
        byte[] antennaSerialBytes = antennaSerial.getBytes();
        System.arraycopy(antennaSerialBytes, 0, packet.antennaSerial, 0, Math.min(antennaSerialBytes.length, packet.antennaSerial.length));
        packet.antennaHeight = settings.getFloat("NAVI_WAYPOINT_ANT_MESURE", 0.0F);
        packet.antennaConstant = settings.getFloat("NAVI_WAYPOINT_ANT_CONST", 0.0F);
        packet.startTime = settings.getLong("RAW_HD_START_TIME", 0L);
        packet.interval = (byte) settings.getInt("RAW_HD_INTERVAL", 0);

        // new String over a zero-filled buffer keeps the trailing NUL characters; trim removes
        // them because they are below the space character.
        edtPointNumber.setText(new String(packet.pointNumber).trim());
        edtPointName.setText(new String(packet.pointName).trim());
        edtReceiverType.setText(new String(packet.receiverName).trim());
        edtReceiverSN.setText(new String(packet.receiverSerial).trim());
        edtAntType.setText(packet.getAntennaType());
        edtAntennaSN.setText(new String(packet.antennaSerial).trim());
        // antenna height rounded to millimetres
        double height = ((int) (packet.antennaHeight * 1000.0 + 0.5)) / 1000.0;
        edtAntHeight.setText(Double.toString(height));

        ArrayAdapter<String> interval_adapter = new ArrayAdapter(owner,R.layout.spinner_dropdown_item);
        String[] interval_strings = new String[]{"Update Rate", "5", "10", "15", "30"};
        interval_adapter.addAll(interval_strings);
        spnInterval.setAdapter(interval_adapter);
        // Selects the first entry whose parsed number equals the stored interval; an interval of
        // 15 selects index 3, and with no match the spinner keeps its default.
        for(int i = 0; i < 5; i++) {
            if (NumberParser.parseInt(interval_strings[i]) == packet.interval) {
                spnInterval.setSelection(i);
                break;
            }
        }

        ArrayAdapter<String> rcv_adapter = new ArrayAdapter(owner,R.layout.spinner_dropdown_item);
        String[] receiver_strings = owner.getResources().getStringArray(R.array.receivers);
        rcv_adapter.addAll(receiver_strings);
        spnReceiver.setAdapter(rcv_adapter);
        // There is no break, so if a name appears twice the last match is selected; no match
        // leaves the default.
        for (int i = 0; i < receiver_strings.length; i++) {
            if (receiver_strings[i].equals(new String(packet.receiverName).trim())) {
                spnReceiver.setSelection(i);
            }
        }

        // Both listeners and the Start button below receive the same packet instance.
        spnReceiver.setOnItemSelectedListener(new ReceiverSelectListener(owner, ante_adapter, spnAntType, packet, layoutEdt, layoutSpn, lyReceiver, edtReceiverType, rcv_adapter, edtAntType, imgView));
        spnAntType.setOnItemSelectedListener(new SpinnerSelectListener(this, layoutEdt, packet, edtAntType, ante_adapter, imgView, 1));

        builder.setTitle("Raw data logging");
        builder.setView(layoutWPDlg).setCancelable(true);
        builder.setNegativeButton(android.R.string.cancel, null);

        builder.setPositiveButton("Start", new WayPointDialogListener(
                this, packet, edtSessionName,edtPointNumber, edtPointName, edtReceiverType, edtReceiverSN,
                edtAntType, edtAntennaSN, edtAntHeight, interval_adapter, spnInterval, owner));

        Dialog dialog = builder.create();
        // The dialog is stored in extra before it is shown, so it stays reachable through this
        // handler while visible.
        this.extra = dialog;
        // The animation style is set on the window after create and before show, so it applies
        // when the dialog appears.
        dialog.getWindow().getAttributes().windowAnimations = R.style.CustomDialogAnimation;
        ((AlertDialog)extra).show();
    }

    /**
     * Sets only the kind; kind 10 nulls both fields and kind 11 nulls extra, and any other kind
     * returns with both fields left null.
     */
    public MultiRoleHandler(int kind) {
        this.kind = kind;
        if (kind == 10) {
            this.extra = null;
            this.payload = null;
        } else {
            if (kind != 11) {
                return;
            }
            this.extra = null;
        }
    }

    /**
     * Ends in the same state as the no-argument constructor; obj is not stored.
     */
    public MultiRoleHandler(Object obj) {
        this();
        this.kind = 6;
    }

    /**
     * extra is the flag that startGarbageCollector uses to start its thread only once.
     */
    public MultiRoleHandler(TaskRunnable runnable) {
        this.kind = 12;
        this.extra = new AtomicBoolean(false);
        this.payload = runnable;
    }

    public final void startGarbageCollector() {
        // getAndSet is atomic, so of several repeated or concurrent calls only the first sees
        // false and starts the thread.
        if (((AtomicBoolean) extra).getAndSet(true)) {
            return;
        }
        // The thread body is a kind 11 TaskRunnable holding this handler, not the runnable stored
        // in payload.
        Thread thread = new Thread(new TaskRunnable(11, this));
        thread.setName("GarbageCollector");
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }

    /**
     * General form used by the chaining code above, where createInstanceFactory and onComplete
     * pass this handler as obj.
     */
    public MultiRoleHandler(Object obj, int kind, Object extra) {
        this.kind = kind;
        this.payload = obj;
        this.extra = extra;
    }

    /**
     * Sets up the creator-map role that createInstanceFactory and toString read: extra is the map
     * and payload the shared ReflectionAccessor.
     */
    public MultiRoleHandler(Map map) {
        this.kind = 5;
        this.payload = ReflectionAccessor.implementation;
        this.extra = map;
    }

    /**
     * Kind 13 keeps the map controller with an empty LinkedList in extra.
     */
    public MultiRoleHandler(MapController mapController) {
        this.kind = 13;
        this.payload = mapController;
        this.extra = new LinkedList();
    }

    /**
     * The int argument is ignored.
     */
    public MultiRoleHandler(MapController mapController, int i) {
        this(mapController);
        this.kind = 13;
    }

    /**
     * Kind 1 starts with a new empty HashSet; getClass rejects a null callback with
     * NullPointerException before it is stored.
     */
    public MultiRoleHandler(EventCallback callback) {
        this.kind = 1;
        this.payload = new HashSet();
        callback.getClass();
        this.extra = callback;
    }
}
