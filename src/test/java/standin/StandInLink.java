package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import androidx.preference.PreferenceManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.ArrayList;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import app.ble.firmware.BtSocketConnection;
import app.bt.LogWriter;
import jp.garmerix.drgps.DrGPSLocationService;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Robolectric glue for the stand-ins: a bonded device named as the settings say, a device found by discovery and
 * bonded on request, the stand-in receiver attached to the RFCOMM socket that the app's own Bluetooth code opens, the
 * download hosts routed to StandInDownloads, and the media provider's file rows, which Robolectric lacks.
 */
public final class StandInLink {

    /** Bonds a device and names it in the settings the session reads. */
    public static void pair(Context context, String name, String address) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("BluetoothPairedName", name)
                .putString("BluetoothPairedAddress", address)
                .commit();
    }

    /**
     * The system's part of a discovery that finds a device: the FOUND broadcast with the device, its name and RSSI.
     * The device accepts a bond the app asks for; bonded() then tells the app as the system does.
     */
    public static BluetoothDevice found(Context context, String name, String address, int rssi) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setCreatedBond(true);
        context.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_NAME, name).putExtra(BluetoothDevice.EXTRA_RSSI, (short) rssi));
        return device;
    }

    /** Once the app's createBond has bonded the device, lists it as bonded and sends BOND_STATE_CHANGED; else false. */
    public static boolean bonded(Context context, BluetoothDevice device) {
        if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
            return false;
        }
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
        context.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED)
                .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_BONDING));
        return true;
    }

    /** Waits for the session's socket and starts the stand-in on it; null when none opens in time. */
    public static StandInReceiver attach(long timeoutMs, double latitude, double longitude, double altitude)
            throws Exception {
        BluetoothSocket socket = socket(timeoutMs);
        if (socket == null) {
            return null;
        }
        StandInReceiver receiver = new StandInReceiver(shadowOf(socket).getOutputStreamSink(),
                shadowOf(socket).getInputStreamFeeder(), latitude, longitude, altitude);
        receiver.start();
        return receiver;
    }

    /** Starts the stand-in between the app's streams, answering as the responder's receiver family. */
    public static StandInReceiver start(UbxResponder responder, InputStream fromApp, OutputStream toApp,
            double latitude, double longitude, double altitude) {
        StandInReceiver receiver = new StandInReceiver(fromApp, responder.output(toApp), latitude, longitude, altitude);
        responder.receiver = receiver;
        receiver.responder = responder;
        receiver.start();
        return receiver;
    }

    /** The RFCOMM socket the session has opened; null when none opens in time. */
    public static BluetoothSocket socket(long timeoutMs) throws InterruptedException {
        boolean opened = await(timeoutMs, () -> DrGPSLocationService.state != null
                && DrGPSLocationService.state.gpsSource instanceof BtSocketConnection
                && ((BtSocketConnection) DrGPSLocationService.state.gpsSource).socket != null);
        return opened ? ((BtSocketConnection) DrGPSLocationService.state.gpsSource).socket : null;
    }

    /** Runs the main looper until the condition holds; false when it doesn't in time. */
    public static boolean await(long timeoutMs, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
    }

    /**
     * One shared-storage root as on a device (/storage/emulated/0): it holds the log folder (Android/data/) and DCIM,
     * so that FileProvider's external-path shares both. Robolectric gives each its own folder and resets them per
     * test, while the log folder stays the process's (LogWriter.directory), so the root is taken from it.
     */
    public static void storage(Context context) {
        Path root = Paths.get(LogWriter.getLogDirectory(context)).getParent().getParent();
        ShadowEnvironment.setExternalStorageDirectory(root);
        ShadowEnvironment.setExternalStoragePublicDirectory(root);
    }

    /** The system property holding the port that route() sends the download hosts to (shared by every sandbox). */
    public static final String DOWNLOADS_PORT = "standin.downloads.port";

    /**
     * Sends https://downloads.example/... and https://www.gsi.go.jp/... opened in this JVM to
     * http://127.0.0.1:port/... (same path and query, no proxy); other https URLs keep the JDK's handler. The URL
     * handler factory is installed once per JVM (java.net.URL allows one); later calls, from any Robolectric
     * sandbox, only change the port, which lives in a system property so that every sandbox's factory sees it.
     */
    public static synchronized void route(int port) throws IOException {
        if (System.getProperty(DOWNLOADS_PORT) != null) {
            System.setProperty(DOWNLOADS_PORT, Integer.toString(port));
            return;
        }
        URL jdk = new URL("https://localhost/"); // made before the factory, so it keeps the JDK's https handler
        URLStreamHandler routed = new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                return openConnection(url, null);
            }

            @Override
            protected URLConnection openConnection(URL url, Proxy proxy) throws IOException {
                String host = url.getHost().toLowerCase(Locale.ROOT);
                if (!host.equals("downloads.example") && !host.equals("www.gsi.go.jp")) {
                    URL same = new URL(jdk, url.toExternalForm()); // same protocol as jdk: takes over its handler
                    return proxy == null ? same.openConnection() : same.openConnection(proxy);
                }
                String to = System.getProperty(DOWNLOADS_PORT);
                if (to == null) {
                    throw new IOException("no stand-in routed for " + host);
                }
                return new URL("http", "127.0.0.1", Integer.parseInt(to), url.getFile()).openConnection(Proxy.NO_PROXY);
            }
        };
        URL.setURLStreamHandlerFactory(protocol -> protocol.equals("https") ? routed : null);
        System.setProperty(DOWNLOADS_PORT, Integer.toString(port));
    }

    /** Registers MediaFiles as the system's media provider. */
    public static void mediaStore() {
        Robolectric.setupContentProvider(MediaFiles.class, MediaStore.AUTHORITY);
    }

    /**
     * Android's media provider as a recording saves through it: an insert makes the row's file under external storage
     * (relative_path, then _display_name with the extension of its mime_type), and openFile opens that file.
     */
    public static final class MediaFiles extends ContentProvider {
        private final List<File> files = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // the volume that holds DCIM (Robolectric's getExternalStorageDirectory is another folder)
            File volume = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getParentFile();
            File folder = new File(volume, values.getAsString("relative_path"));
            folder.mkdirs();
            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(values.getAsString("mime_type"));
            files.add(new File(folder, values.getAsString("_display_name") + "." + extension));
            return ContentUris.withAppendedId(uri, files.size());
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(files.get((int) ContentUris.parseId(uri) - 1), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
