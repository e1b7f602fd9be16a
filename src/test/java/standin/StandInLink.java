package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import javax.net.ssl.HttpsURLConnection;

import app.ble.firmware.BtSocketConnection;
import app.bt.LogWriter;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.SignInConfiguration;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.auth.api.signin.internal.zbn;
import jp.garmerix.drgps.DrGPSLocationService;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/**
 * Robolectric glue for the stand-ins: a bonded device named as the settings say, a device found by discovery and
 * bonded on request, the stand-in receiver attached to the RFCOMM socket that the app's own Bluetooth code opens, the
 * download, base map tile and Drive hosts routed to StandInDownloads, StandInTiles and StandInDrive, the Google
 * sign-in answered by StandInSignIn, and the media provider's file rows, which Robolectric lacks.
 */
public final class StandInLink {

    /** Bonds a device and names it in the settings the session reads. */
    public static void pair(Context context, String name, String address) {
        // Setting the bonded devices replaces the whole set, so only this device is bonded.
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
        // commit rather than apply, so the session sees the name as soon as this returns.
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
        // This makes the app's createBond call succeed and move the device to BOND_BONDED.
        shadowOf(device).setCreatedBond(true);
        context.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_NAME, name).putExtra(BluetoothDevice.EXTRA_RSSI, (short) rssi));
        return device;
    }

    /** Once the app's createBond has bonded the device, lists it as bonded and sends BOND_STATE_CHANGED; else false. */
    public static boolean bonded(Context context, BluetoothDevice device) {
        // Stays false until the app has called createBond.
        if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
            return false;
        }
        // This replaces the bonded set, as pair() does.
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
        // The responder wraps the output toward the app, so the receiver's answers pass through
        // it.
        StandInReceiver receiver = new StandInReceiver(fromApp, responder.output(toApp), latitude, longitude, altitude);
        // Both links are set before start(), so the receiver thread never sees them unset.
        responder.receiver = receiver;
        receiver.responder = responder;
        receiver.start();
        return receiver;
    }

    /** The RFCOMM socket the session has opened; null when none opens in time. */
    public static BluetoothSocket socket(long timeoutMs) throws InterruptedException {
        // The state may be null, the source may be of another kind, and the socket may not yet be
        // set; all three are checked.
        boolean opened = await(timeoutMs, () -> DrGPSLocationService.state != null
                && DrGPSLocationService.state.gpsSource instanceof BtSocketConnection
                && ((BtSocketConnection) DrGPSLocationService.state.gpsSource).socket != null);
        return opened ? ((BtSocketConnection) DrGPSLocationService.state.gpsSource).socket : null;
    }

    /** Runs the main looper until the condition holds; false when it doesn't in time. */
    public static boolean await(long timeoutMs, BooleanSupplier condition) throws InterruptedException {
        // The condition is checked after each idle, so even a timeout of 0 idles and checks once.
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // The sleep gives threads outside the main looper time to run.
            Thread.sleep(20);
        }
    }

    /**
     * One shared-storage root as on a device (/storage/emulated/0): it holds the log folder (Android/data/) and DCIM,
     * so that FileProvider's external-path shares both. Robolectric gives each its own folder and resets them per
     * test, while the log folder stays the process's (LogWriter.directory), so the root is taken from it.
     */
    public static void storage(Context context) {
        // The root is two levels above the log directory.
        Path root = Paths.get(LogWriter.getLogDirectory(context)).getParent().getParent();
        // Both storage roots point at one folder, so the log folder and DCIM share it.
        ShadowEnvironment.setExternalStorageDirectory(root);
        ShadowEnvironment.setExternalStoragePublicDirectory(root);
    }

    /** The system property holding the port that route() sends the download hosts to (shared by every sandbox). */
    public static final String DOWNLOADS_PORT = "standin.downloads.port";
    /** The system property holding the port that routeTiles() sends the base map's tile hosts to. */
    public static final String TILES_PORT = "standin.tiles.port";
    /** The system property holding the port that routeDrive() sends Drive's host (www.googleapis.com) to. */
    public static final String DRIVE_PORT = "standin.drive.port";

    /** The hosts that route() sends to the stand-in: the geoid, parameter and firmware download hosts. */
    static final List<String> ROUTED = List.of("downloads.example", "www.gsi.go.jp", "firmware.example",
            "www.firmware-host.example");

    /**
     * Sends https URLs of the ROUTED hosts opened in this JVM to http://127.0.0.1:port/... (same path and query, no
     * proxy), as an HttpsURLConnection as on a device; other https URLs keep the JDK's handler. The URL
     * handler factory is installed once per JVM (java.net.URL allows one); later calls, from any Robolectric
     * sandbox, only change the port, which lives in a system property so that every sandbox's factory sees it.
     */
    public static void route(int port) throws IOException {
        install(DOWNLOADS_PORT, port);
    }

    /** Sends the base map's tiles (osmdroid's default source, https://tile.openstreetmap.org/) the same way. */
    public static void routeTiles(int port) throws IOException {
        install(TILES_PORT, port);
    }

    /** Sends https://www.googleapis.com/... (the Drive client's default root URL) to StandInDrive on the port. */
    public static void routeDrive(int port) throws IOException {
        install(DRIVE_PORT, port);
    }

    /** The property naming the port for a host; null for a host that keeps the JDK's handler. */
    private static String portProperty(String host) {
        // The download hosts are checked first, then Drive's host, then the tile host.
        if (ROUTED.contains(host)) {
            return DOWNLOADS_PORT;
        }
        if (host.equals("www.googleapis.com")) {
            return DRIVE_PORT;
        }
        return host.equals("tile.openstreetmap.org") ? TILES_PORT : null;
    }

    /**
     * Synchronized because the factory can be set only once; a second set throws an Error.
     */
    private static synchronized void install(String property, int port) throws IOException {
        // This is read before setting this call's property, which would otherwise count as
        // installed.
        boolean installed = System.getProperty(DOWNLOADS_PORT) != null || System.getProperty(TILES_PORT) != null
                || System.getProperty(DRIVE_PORT) != null;
        // This is set even when the factory is already installed; changing the port is all later
        // calls do.
        System.setProperty(property, Integer.toString(port));
        if (installed) {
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
                if (portProperty(host) == null) {
                    URL same = new URL(jdk, url.toExternalForm()); // same protocol as jdk: takes over its handler
                    return proxy == null ? same.openConnection() : same.openConnection(proxy);
                }
                // The port is read on every open, so a later route call applies to new
                // connections.
                String to = System.getProperty(portProperty(host));
                // A routed host whose port was never set fails here and does not fall through to
                // the real network.
                if (to == null) {
                    throw new IOException("no stand-in routed for " + host);
                }
                URLConnection plain = new URL("http", "127.0.0.1", Integer.parseInt(to), url.getFile())
                        .openConnection(Proxy.NO_PROXY);
                // the download hosts' connections are cast to HttpsURLConnection, as on a device
                return portProperty(host).equals(DOWNLOADS_PORT) ? new Https(url, (HttpURLConnection) plain) : plain;
            }
        };
        // Returning null for every other protocol leaves them on the JDK's own handlers.
        URL.setURLStreamHandlerFactory(protocol -> protocol.equals("https") ? routed : null);
    }

    /**
     * Answers the Google sign-in that the activity started for a result, in place of Play services' sign-in
     * (SignInHubActivity and the account picker, not run here): the stand-in signs in with the options the
     * intent's config carries, the account is kept where GoogleSignIn finds the last one (as SignInHubActivity
     * keeps it), and the activity gets RESULT_OK with the account. The token shadow then asks the same stand-in.
     */
    public static void signIn(Activity activity, StandInSignIn signIn) {
        // This takes the started activities in order, oldest first.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // other activities started for a result before it (the permission request) are passed over
        while (started != null && !new ComponentName(activity, SignInHubActivity.class).equals(started.intent.getComponent())) {
            started = shadowOf(activity).getNextStartedActivityForResult();
        }
        if (started == null) {
            throw new AssertionError("no sign-in started");
        }
        GoogleSignInOptions options = ((SignInConfiguration) started.intent.getBundleExtra("config")
                .getParcelable("config")).zba();
        GoogleSignInAccount account = signIn.signIn(options);
        zbn.zbc(activity).zbe(options, account);
        GoogleAuthShadow.service = signIn;
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", account));
    }

    /** Forgets the signed-in account, as GoogleSignInClient.signOut does first (GoogleSignIn keeps it in a static). */
    public static void signOut(Context context) {
        // Clearing the service makes later getToken calls fail, as after a real sign-out.
        zbn.zbc(context).zbd();
        GoogleAuthShadow.service = null;
    }

    /** The routed https connection: the plain connection to the stand-in, with no TLS session. */
    private static final class Https extends HttpsURLConnection {
        /**
         * Only the calls overridden below reach the plain connection.
         */
        private final HttpURLConnection http;

        Https(URL url, HttpURLConnection http) {
            super(url);
            this.http = http;
        }

        @Override public void setConnectTimeout(int timeout) { http.setConnectTimeout(timeout); }
        @Override public void setReadTimeout(int timeout) { http.setReadTimeout(timeout); }
        @Override public void setRequestMethod(String method) throws ProtocolException { http.setRequestMethod(method); }
        @Override public void connect() throws IOException { http.connect(); }
        @Override public void disconnect() { http.disconnect(); }
        @Override public boolean usingProxy() { return false; }
        @Override public int getResponseCode() throws IOException { return http.getResponseCode(); }
        @Override public String getHeaderField(String name) { return http.getHeaderField(name); }
        @Override public InputStream getInputStream() throws IOException { return http.getInputStream(); }
        /**
         * There is no TLS session: no cipher suite, no local certificates, and an empty array of
         * server certificates.
         */
        @Override public String getCipherSuite() { return null; }
        @Override public Certificate[] getLocalCertificates() { return null; }
        @Override public Certificate[] getServerCertificates() { return new Certificate[0]; }
    }

    /** Registers MediaFiles as the system's media provider. */
    public static void mediaStore() {
        // Registered under the media authority, so resolver calls on MediaStore URIs reach
        // MediaFiles.
        Robolectric.setupContentProvider(MediaFiles.class, MediaStore.AUTHORITY);
    }

    /**
     * Android's media provider as a recording saves through it: an insert makes the row's file under external storage
     * (relative_path, then _display_name with the extension of its mime_type), and openFile opens that file. A video's
     * file has the camera's frame at its start.
     */
    public static final class MediaFiles extends ContentProvider {
        /**
         * The row with id n is files.get(n - 1); ids start at 1 and are never reused.
         */
        private final List<File> files = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // the volume that holds DCIM (Robolectric's getExternalStorageDirectory is another folder)
            File volume = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getParentFile();
            // relative_path is taken below the volume, and its folders are made if missing.
            File folder = new File(volume, values.getAsString("relative_path"));
            folder.mkdirs();
            // The mime type must be one MimeTypeMap knows: "video/mp4" gives "mp4".
            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(values.getAsString("mime_type"));
            File file = new File(folder, values.getAsString("_display_name") + "." + extension);
            files.add(file);
            if (extension.equals("mp4")) {
                // the stand-in camera's frame (ImageCaptureUseCase's), as Android's retriever reads it from the video
                Bitmap frame = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
                frame.eraseColor(Color.GRAY);
                // One gray 640×480 frame at time 0, keyed by the file's path.
                ShadowMediaMetadataRetriever.addFrame(file.getPath(), 0, frame);
            }
            // The id is the row count after adding, so the first insert gets id 1.
            return ContentUris.withAppendedId(uri, files.size());
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The id is turned back into the list index by subtracting 1.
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
