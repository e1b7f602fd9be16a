/*
 * Static one-call wrappers over framework calls: a permission check and request, a notification
 * action builder, a BLE GATT connection, system service lookups returned as Object for callers to
 * cast, and Bluetooth socket and text layout settings.
 */
package app.bt;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.graphics.drawable.Icon;
import android.os.PowerManager;
import android.os.UserManager;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristic;

import app.ble.firmware.BleGattCallback;

public abstract class ServiceHelper {
    public static int checkMediaLocationPermission(Context context) {
        // Returns the platform's granted or denied code for the media-location permission.
        return context.checkSelfPermission("android.permission.ACCESS_MEDIA_LOCATION");
    }

    public static Notification.Action.Builder createActionBuilder(Icon icon, CharSequence title, PendingIntent intent) {
        return new Notification.Action.Builder(icon, title, intent);
    }

    public static BluetoothGatt connectGatt(BluetoothDevice bluetoothDevice, Context context, BleGattCallback bleGattCallback) {
        // autoConnect is false, so the GATT connection is attempted directly rather than waiting
        // for the device to appear.
        return bluetoothDevice.connectGatt(context, false, bleGattCallback, 2);
    }

    public static Object getNotificationManagerService(Context context) {
        // The result may be null; ForegroundNotifier checks for that before creating its channel.
        return context.getSystemService(NotificationManager.class);
    }

    public static Object getPowerManagerService(Activity activity) {
        return activity.getSystemService(PowerManager.class);
    }

    public static Object getUserManagerService(Context context) {
        return context.getSystemService(UserManager.class);
    }

    public static void requestPermissions(Activity activity, String[] perms) {
        // Request code 1 is what the activity's permission-result callback receives.
        activity.requestPermissions(perms, 1);
    }

    public static void queryMaxReceivePacketSize(BluetoothSocket bluetoothSocket) {
        bluetoothSocket.getMaxReceivePacketSize();
    }

    public static void setTextDirection(StaticLayout.Builder builder, TextDirectionHeuristic textDirectionHeuristic) {
        builder.setTextDirection(textDirectionHeuristic);
    }
}
