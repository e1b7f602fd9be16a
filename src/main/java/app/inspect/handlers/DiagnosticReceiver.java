/*
 * Broadcast receiver that moves a diagnostic activity through Bluetooth discovery and bonding by
 * reading and writing the activity's public fields directly. The mode given at construction
 * decides its job: 0 follows bond-state changes for the activity's pending bond device, and any
 * other value screens discovered devices. A device that passes is handed to the activity's
 * tryDevice. Both paths fall back to resetState on failure, with startRequested limiting the
 * receiver to one attempt at a time.
 */
package app.inspect.handlers;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.activity.ActionRunnable;

import jp.garmerix.drgps.inspect.RecieverDiagnosticActivity;

public final class DiagnosticReceiver extends BroadcastReceiver {
    public final RecieverDiagnosticActivity activity;
    public final int mode;

    public DiagnosticReceiver(RecieverDiagnosticActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        RecieverDiagnosticActivity activity = this.activity;
        boolean match;
        switch (this.mode) {
            case 0:
                if (intent == null) return;
                // Bond events are ignored unless the activity has a bond device and is still
                // waiting on it; clearing bondPending on success makes later broadcasts fall
                // through here.
                if (activity.bondDevice == null) return;
                if (!activity.bondPending) return;
                match = intent.getAction() == "android.bluetooth.device.action.BOND_STATE_CHANGED";
                if (!match) return;
                int state = intent.getIntExtra("android.bluetooth.device.extra.BOND_STATE", -1);
                // Value 12 ends the wait, and the follow-up task is posted to the activity's
                // handler 500 ms later rather than run inside the receiver.
                if (state == 12) {
                    activity.bondPending = false;
                    activity.setStatus("Piared");
                    activity.handler.postDelayed(new ActionRunnable(28, this), 500);
                    return;
                }
                // Value 11 changes nothing, so the receiver keeps waiting; any other value,
                // including -1 when the extra is absent, clears startRequested and resets the
                // activity.
                if (state != 11) {
                    activity.startRequested = false;
                    activity.setStatus("Piaring canceled");
                    RecieverDiagnosticActivity.resetState(activity, true);
                }
                break;
            default:
                match = "android.bluetooth.device.action.FOUND".equals(intent.getAction());
                if (match) {
                    BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                    String name = device.getName();
                    activity.setStatus(String.format("Discovering... %d", activity.discoveryCount));
                    match = false;
                    // Mode 6 needs the name to start with GW, while the other modes accept their
                    // text anywhere in the name, so RWS.DCM-01 passes modes 0, 1 and 2; a null
                    // name or an unlisted mode matches nothing.
                    if (name != null) {
                        InspectionState inspection = activity.inspectionState;
                        int mode = inspection.mode;
                        if (mode == 0) {
                            match = name.indexOf("RWS.") >= 0;
                        } else if (mode == 6) {
                            match = name.indexOf("GW") == 0;
                        } else if (mode == 1) {
                            match = name.indexOf("RWS.DC") >= 0;
                        } else if (mode == 2) {
                            match = name.indexOf("RWS.DCM") >= 0;
                        } else if (mode == 3) {
                            match = name.indexOf("RZS.D") >= 0;
                        } else if (mode == 4) {
                            match = name.indexOf("RZS.DC") >= 0;
                        } else if (mode == 5) {
                            match = name.indexOf("DG-PRO1S") >= 0;
                        }
                        if (match) {
                            int rssi = intent.getShortExtra("android.bluetooth.device.extra.RSSI", Short.MIN_VALUE);
                            // Only strong signals qualify: -45 passes and -60 does not, and a
                            // missing RSSI extra defaults to Short.MIN_VALUE and fails.
                            if (rssi >= -50) {
                                // Setting the flag before trying makes later discovery broadcasts
                                // skip this block until it is cleared again.
                                if (!activity.startRequested) {
                                    activity.startRequested = true;
                                    String.format(
                                        "%s %s %S %d",
                                        (String) activity.receiverSpinner.getSelectedItem(),
                                        device.getName(),
                                        device.getAddress(),
                                        rssi
                                    );
                                    try {
                                        // A false return and a thrown exception both reset the
                                        // activity, and the exception message is also shown in the
                                        // status text.
                                        if (!RecieverDiagnosticActivity.tryDevice(activity, device)) {
                                            RecieverDiagnosticActivity.resetState(activity, true);
                                        }
                                    } catch (Exception ex) {
                                        activity.setStatusText(-65536, ex.getMessage());
                                        RecieverDiagnosticActivity.resetState(activity, true);
                                    }
                                }
                            }
                        }
                    }
                }
                break;
        }
    }
}
