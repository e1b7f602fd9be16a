package com.google.android.material.datepicker;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import app.ble.firmware.BleScanCallback;
import app.ble.firmware.ScannedDevice;

/**
 * The BLE device picker's scan list (the app keeps it under this name in material's package):
 * the name prefixes of the devices to list (a), the adapter of listed names (b), the devices
 * found so far, index for index with the adapter (c), the main-thread handler each find is
 * posted on (e), the callback run when the scan ends (f, app.camera.task.TaskRunnable kind 8)
 * and the one run for each device found (pendingCallback, app.util2.ExceptionNotifier kind 26).
 */
public final class d_2 {
    public final ArrayList<String> a;
    public final ArrayAdapter<String> b;
    public final ArrayList<ScannedDevice> c = new ArrayList<>();
    public final Handler e = new Handler(Looper.getMainLooper());
    public final Runnable f;
    public final Runnable pendingCallback;
    private final BleScanCallback scanCallback = new BleScanCallback(this);

    public d_2(ArrayList<String> prefixes, ArrayAdapter<String> adapter, Runnable onScanEnd, Runnable onDeviceFound) {
        this.a = prefixes;
        this.b = adapter;
        this.f = onScanEnd;
        this.pendingCallback = onDeviceFound;
    }

    /**
     * Starts (true) or stops (false) the LE scan that fills the list; without a Bluetooth
     * adapter there is nothing to scan.
     */
    public void a(boolean scan) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return;
        }
        if (scan) {
            adapter.startLeScan(scanCallback);
        } else {
            adapter.stopLeScan(scanCallback);
        }
    }
}
