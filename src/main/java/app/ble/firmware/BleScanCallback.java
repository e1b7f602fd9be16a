/*
 * Filters LE scan results for the scanner it was built with. A named device is kept when its name
 * starts with any string in the list the scanner supplies, and each address is listed only once.
 * For a new device, its name goes into the array adapter and a ScannedDevice into the device list;
 * the adapter is then refreshed and a task carrying the device is posted to the scanner's handler.
 */
package app.ble.firmware;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.widget.ArrayAdapter;

import app.util2.ExceptionNotifier;

import java.util.ArrayList;

public final class BleScanCallback implements BluetoothAdapter.LeScanCallback {
    public final com.google.android.material.datepicker.d_2 scanner;

    public BleScanCallback(com.google.android.material.datepicker.d_2 scanner) {
        this.scanner = scanner;
    }

    @Override
    public final void onLeScan(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
        if (bluetoothDevice.getName() != null) {
            bluetoothDevice.getName();
            for (int prefixIndex = 0; prefixIndex < ((ArrayList) this.scanner.a).size(); prefixIndex++) {
                // only devices whose name starts with one of the known prefixes are listed
                if (bluetoothDevice.getName().indexOf((String) ((ArrayList) this.scanner.a).get(prefixIndex)) == 0) {
                    // If a name matches two strings, the second pass finds the entry just added
                    // and only marks it found.
                    boolean alreadyListed = false;
                    // A repeat sighting only sets found again on the stored entry, so the adapter
                    // and handler see each address once.
                    for (int deviceIndex = 0; deviceIndex < ((ArrayList) this.scanner.c).size(); deviceIndex++) {
                        ScannedDevice scannedDevice = (ScannedDevice) ((ArrayList) this.scanner.c).get(deviceIndex);
                        if (scannedDevice.address.equals(bluetoothDevice.getAddress())) {
                            scannedDevice.found = true;
                            alreadyListed = true;
                        }
                    }
                    if (!alreadyListed) {
                        ((ArrayAdapter) this.scanner.b).add(bluetoothDevice.getName());
                        ScannedDevice scannerDevice = new ScannedDevice();
                        scannerDevice.address = bluetoothDevice.getAddress();
                        scannerDevice.found = true;
                        ((ArrayList) this.scanner.c).add(scannerDevice);
                        ((ArrayAdapter) this.scanner.b).notifyDataSetChanged();
                        ((Handler) this.scanner.e).post(new ExceptionNotifier(this, 26, bluetoothDevice));
                    }
                }
            }
        }
    }
}
