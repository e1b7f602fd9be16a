package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import app.ble.firmware.BtSocketConnection;
import jp.garmerix.drgps.DrGPSLocationService;
import org.robolectric.shadows.ShadowBluetoothDevice;

/**
 * Robolectric glue for the stand-in receiver: a bonded device named as the settings say, and the stand-in attached
 * to the RFCOMM socket that the app's own Bluetooth code opens.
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
}
