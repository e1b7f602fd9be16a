/*
 * Picks the Bluetooth device to connect to from the adapter's bonded devices. It matches either a
 * name prefix or the exact configured name and address, and isBonded reports whether the prefix
 * rule matched.
 */
package app.bt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import app.ble.firmware.BtSocketConnection;

import java.util.Set;

public final class BluetoothDeviceFinder extends BtSocketConnection
{
    public boolean rnbtFound;
    public boolean useRnbtPrefix;
    
    public BluetoothDeviceFinder(final String s) {
        super(s);
    }
    
    @Override
    public final BluetoothDevice findDevice() {
        this.rnbtFound = false;
        this.adapter = BluetoothAdapter.getDefaultAdapter();
        final Set<BluetoothDevice> bondedDevices = this.adapter.getBondedDevices();
        // Nothing is searched, giving null, when no device is bonded or the configured name is
        // empty; devices without a name are skipped.
        if (bondedDevices.size() > 0 && !this.name.equals("")) {
            for (final BluetoothDevice bluetoothDevice : bondedDevices) {
                final String name = bluetoothDevice.getName();
                if (name == null) {
                    continue;
                }
                // With the prefix option on, the first bonded device whose name starts with
                // "RNBT-" wins, even if an exact match comes later in the set.
                if (this.useRnbtPrefix && name.indexOf("RNBT-") == 0) {
                    this.rnbtFound = true;
                    return bluetoothDevice;
                }
                if (name.equals(this.name) && bluetoothDevice.getAddress().equals(this.address)) {
                    return bluetoothDevice;
                }
            }
        }
        return null;
    }
    
    @Override
    public final boolean isBonded() {
        return this.rnbtFound;
    }
}
