/*
 * Runs a receiver inspection screen. The operator picks a receiver model, a diagnostic type and a
 * device number, enters an employee number and serial, and ticks a checklist. Start checks that
 * input, clears the previous run, loads a test settings file chosen by the inspection mode and
 * starts Bluetooth discovery. tryDevice then matches a found device by name, asks the server
 * through a SocketClient to lock its MAC, saves it as the paired receiver, and bonds it or binds
 * the location service. Stop cancels discovery and posts stop steps, and releaseDevice later
 * unlocks the MAC and removes the bond. The state shared across these steps is scanState.enabled
 * (start or stop), hasError (freezes the status line) and inspectionState (filled by the spinner
 * listeners).
 */
package jp.garmerix.drgps.inspect;

import app.mapview.MultiHandler;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.util2.ExceptionNotifier;

import jp.garmerix.drgps.DrGPSLocationService;
import jp.garmerix.drgps.PrefActivity;
import jp.garmerix.drgps.myzox.R;

import app.tiles.NumberParser;

import app.ui2.ServiceConnectionHandler;

import app.inspect.handlers.InspectionState;
import app.inspect.handlers.InspectMessageObserver;
import app.inspect.handlers.SpinnerSelectListener;
import app.inspect.handlers.DiagnosticStepRunnable;
import app.inspect.handlers.PositionModeListener;
import app.inspect.handlers.DiagnosticReceiver;
import app.inspect.handlers.ScanState;
import app.inspect.handlers.SocketClient;

import app.util3.SettingsUtil;

public class RecieverDiagnosticActivity extends AppCompatActivity {
    public ScrollView scrollView;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the activity; all the step runnables and delayed tasks below go through it.
     */
    public final Handler handler = new Handler();

    public Spinner receiverSpinner;
    public Spinner diagTypeSpinner;
    public Spinner deviceNumSpinner;
    public TextView statusText;
    public EditText employeeEdit;
    public EditText serialEdit;
    public CheckBox ethCheck;
    public CheckBox ledCheck;
    public CheckBox lendsCheck;
    public CheckBox labelCheck;
    public CheckBox visualCheck;
    public CheckBox pottingCheck;
    public TextView sdText;
    public TextView dmpText;
    public TextView fwGnssText;
    public TextView fwHostText;
    public TextView fixModeText;
    public TextView cnoText;
    public TextView satellitesText;
    public TextView signalsText;
    public TextView clasText;
    public TextView mbText;
    public TextView ntripText;
    public TextView bluetoothText;
    public TextView operationCheckLabel;
    public TextView surfaceCheckLabel;
    public TextView packageCheckLabel;
    public TextView appearanceCheckLabel;
    public TextView pottingCheckLabel;
    public TextView antennaCheckLabel;
    public MsgGraph graph;

    public Button startButton;
    /**
     * Its enabled flag decides whether onStartButtonClick starts or stops, and onBackPressed stops
     * only while it is set.
     */
    public final ScanState scanState = new ScanState();
    /**
     * Posted when a run starts; resetState removes its pending posts before stopping.
     */
    public final DiagnosticStepRunnable refreshRunnable = new DiagnosticStepRunnable(this, 2);
    public final DiagnosticStepRunnable stopRunnable = new DiagnosticStepRunnable(this, 4);
    /**
     * The receiver whose MAC tryDevice locked; releaseDevice clears it only after the server
     * confirms the unlock.
     */
    public BluetoothDevice device = null;
    public MultiHandler multiHandler;
    /**
     * The device tryDevice asked to bond. It is set only when no bond existed, so releaseDevice
     * removes only bonds this screen created.
     */
    public BluetoothDevice bondDevice = null;
    public boolean bondPending = false;
    /**
     * Receives bond-state changes. It is registered in onCreate and unregistered in onDestroy.
     */
    public final DiagnosticReceiver bondReceiver = new DiagnosticReceiver(this, 0);
    public boolean startRequested = false;
    public final DiagnosticReceiver foundReceiver = new DiagnosticReceiver(this, 1);
    public boolean serviceBound = false;
    public DrGPSLocationService service = null;
    public final ServiceConnectionHandler serviceConnection = new ServiceConnectionHandler(this, 2);
    /**
     * Once a red status is shown this is set and every later status update is dropped until the
     * next start clears it.
     */
    public boolean hasError = false;
    public Intent serviceIntent;
    public InspectionState inspectionState;
    public final InspectMessageObserver initObserver = new InspectMessageObserver(this, 0);
    public final InspectMessageObserver scanObserver = new InspectMessageObserver(this, 1);
    public final InspectMessageObserver connectObserver = new InspectMessageObserver(this, 2);
    public final InspectMessageObserver lockObserver = new InspectMessageObserver(this, 3);
    public final InspectMessageObserver readObserver = new InspectMessageObserver(this, 4);
    public final InspectMessageObserver testObserver = new InspectMessageObserver(this, 5);
    public final InspectMessageObserver resultObserver = new InspectMessageObserver(this, 6);
    public final InspectMessageObserver gpsObserver = new InspectMessageObserver(this, 7);
    public final InspectMessageObserver batteryObserver = new InspectMessageObserver(this, 8);
    public final InspectMessageObserver signalObserver = new InspectMessageObserver(this, 9);
    public final InspectMessageObserver finishObserver = new InspectMessageObserver(this, 10);
    public int discoveryCount = 1;
    public boolean hasPendingRun = false;
    public boolean inspecting = false;
    public AlertDialog progressDialog = null;
    public int fileCount;
    public int errorCount = 0;
    public int targetCount;
    public long startTime = 0L;
    public int msgCounter = 0;
    /**
     * Reset to 0 on each start. The receiver's message total, sent with the result.
     */
    public int msgTotal;
    public int tickCount = 0;
    public final DiagnosticStepRunnable stopStepRunnable = new DiagnosticStepRunnable(this, 0);
    public final DiagnosticStepRunnable pendingRunnable = new DiagnosticStepRunnable(this, 1);

    public static final int DEFAULT_RESULT = 0;

    /**
     * Starts idle: not scanning and not discovering, with attempts and timeout at -1, the same
     * values a new run resets them to.
     */
    public RecieverDiagnosticActivity() {
        scanState.enabled = false;
        scanState.paired = false;
        scanState.attempts = -1;
        scanState.timeout = -1;
        scanState.active = false;
    }

    /**
     * Wires the views and spinners, registers the discovery and bond receivers, and restores the
     * last saved selections. The spinner listeners are attached before the saved selections are
     * applied, so a restored selection reaches the same listeners as a user's choice.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reciever_diagnostic);
        // multiHandler.target is used as a SocketClient for the lock, unlock and register requests
        // below.
        multiHandler = new MultiHandler(19, PreferenceManager.getDefaultSharedPreferences(getApplicationContext()));

        View dmpMode = findViewById(R.id.lyDMP);
        View sdMode = findViewById(R.id.lySD);
        View mbMode = findViewById(R.id.lyMB);
        View ntripMode = findViewById(R.id.lyNtrip);
        View clasMode = findViewById(R.id.lyCLAS);
        View defaultMode = findViewById(R.id.lyFin);

        View lendsMode = findViewById(R.id.lyReceiver);
        View labelMode = findViewById(R.id.lyRegister);

        graph = (MsgGraph) findViewById(R.id.mgrRate);

        receiverSpinner = (Spinner) findViewById(R.id.spnReceiverName);
        diagTypeSpinner = (Spinner) findViewById(R.id.spnDiagType);
        View serialMode = findViewById(R.id.lySerial);

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter(this, R.layout.spinner_dropdown_item);
        arrayAdapter.addAll(getResources().getStringArray(R.array.diagReceivers));
        receiverSpinner.setAdapter(arrayAdapter);
        // The receiver model listener gets the DMP, SD, MB, NTRIP and CLAS rows to show or hide.
        receiverSpinner.setOnItemSelectedListener(new SpinnerSelectListener(this, dmpMode, sdMode, mbMode, ntripMode, clasMode, 0));

        arrayAdapter = new ArrayAdapter(this, R.layout.spinner_dropdown_item);
        arrayAdapter.addAll(getResources().getStringArray(R.array.diagType));
        diagTypeSpinner.setAdapter(arrayAdapter);
        diagTypeSpinner.setOnItemSelectedListener(new PositionModeListener(this, lendsMode, labelMode, serialMode, defaultMode, clasMode, sdMode, 0));

        deviceNumSpinner = (Spinner) findViewById(R.id.spnDevNum);
        arrayAdapter = new ArrayAdapter(this, R.layout.spinner_dropdown_item);
        arrayAdapter.addAll(new String[]{ "1", "2", "3", "4", "5" });
        deviceNumSpinner.setAdapter(arrayAdapter);
        // Lists devices 1 to 5 but stays disabled, so only a saved selection changes it; the
        // chosen number sets the Wi-Fi address written at start.
        deviceNumSpinner.setEnabled(false);

        statusText = (TextView) findViewById(R.id.txtStatus);
        employeeEdit = (EditText) findViewById(R.id.edtEmployeeNum);
        serialEdit = (EditText) findViewById(R.id.edtSerial);
        ethCheck = (CheckBox) findViewById(R.id.chkEth);
        ledCheck = (CheckBox) findViewById(R.id.chkLed);
        lendsCheck = (CheckBox) findViewById(R.id.chkLends);
        labelCheck = (CheckBox) findViewById(R.id.chkLabel);
        visualCheck = (CheckBox) findViewById(R.id.chkVisual);
        pottingCheck = (CheckBox) findViewById(R.id.chkPotting);
        sdText = (TextView) findViewById(R.id.txtSd);
        dmpText = (TextView) findViewById(R.id.txtDMP);
        fwGnssText = (TextView) findViewById(R.id.txtFWGnss);
        fwHostText = (TextView) findViewById(R.id.txtFWHost);
        fixModeText = (TextView) findViewById(R.id.txtFixMode);
        cnoText = (TextView) findViewById(R.id.txtCNO);
        satellitesText = (TextView) findViewById(R.id.txtSatellites);
        signalsText = (TextView) findViewById(R.id.txtSignals);
        clasText = (TextView) findViewById(R.id.txtCLAS);
        mbText = (TextView) findViewById(R.id.txtMB);
        ntripText = (TextView) findViewById(R.id.txtNtrip);
        bluetoothText = (TextView) findViewById(R.id.txtBluetooth);
        // The checklist labels; the diagnostic type spinner sets their texts.
        operationCheckLabel = (TextView) findViewById(R.id.txtDefault);
        surfaceCheckLabel = (TextView) findViewById(R.id.txtLends);
        this.packageCheckLabel = (TextView) findViewById(R.id.txtLabel);
        appearanceCheckLabel = (TextView) findViewById(R.id.txtVisual);
        pottingCheckLabel = (TextView) findViewById(R.id.txtPotting);
        antennaCheckLabel = (TextView) findViewById(R.id.txtAntenna);
        lendsCheck = (CheckBox) findViewById(R.id.chkLends);
        labelCheck = (CheckBox) findViewById(R.id.chkLabel);
        pottingCheck = (CheckBox) findViewById(R.id.chkPotting);
        scrollView = (ScrollView) findViewById(R.id.scroll);
        startButton = (Button) findViewById(R.id.start_button);
        ((FloatingActionButton) findViewById(R.id.fab)).setVisibility(View.INVISIBLE);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Each registration here is paired with an unregister in onDestroy; unregistering a
        // receiver that was never registered throws.
        IntentFilter intentFilter = new IntentFilter("android.bluetooth.device.action.FOUND");
        registerReceiver(foundReceiver, intentFilter);
        intentFilter = new IntentFilter("android.bluetooth.device.action.BOND_STATE_CHANGED");
        registerReceiver(bondReceiver, intentFilter);
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The keys match those written in onStop; each defaults to the first item, or to empty
        // text for the employee number.
        receiverSpinner.setSelection(defaultSharedPreferences.getInt("Inspect_Receiver", 0));
        diagTypeSpinner.setSelection(defaultSharedPreferences.getInt("Inspect_diagType", 0));
        deviceNumSpinner.setSelection(defaultSharedPreferences.getInt("Inspect_DeviceNum", 0));
        employeeEdit.setText(defaultSharedPreferences.getString("Inspect_Employee", ""));
    }

    @Override
    public final void onStart() {
        super.onStart();
        serviceIntent = new Intent(this, DrGPSLocationService.class);
    }

    /**
     * Stops a running test from outside the button. refreshRunnable posts are removed first so no
     * refresh runs during the stop. If the button does not read "Start", the click handler is
     * called as if pressed, and when z is true stopRunnable also runs at once.
     */
    public static void resetState(RecieverDiagnosticActivity recieverDiagnosticActivity, boolean z) {
        TextView textView = (Button) recieverDiagnosticActivity.findViewById(R.id.start_button);
        recieverDiagnosticActivity.handler.removeCallbacks(recieverDiagnosticActivity.refreshRunnable);
        if (!textView.getText().equals("Start")) {
            recieverDiagnosticActivity.onStartButtonClick(textView);
            if (z) {
                recieverDiagnosticActivity.stopRunnable.run();
            }
        }
    }

    /**
     * Puts a result field back to a yellow "-" (-256 is Color.YELLOW) before a new run.
     */
    public static void resetText(TextView textView) {
        textView.setTextColor(-256);
        textView.setText("-");
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Both receivers were registered in onCreate, so unregistering them here keeps register
        // and unregister paired across the activity's life.
        unregisterReceiver(foundReceiver);
        unregisterReceiver(bondReceiver);
    }

    @Override
    public final void onBackPressed() {
        // The activity is closing anyway, but a scan still in progress must run its stop steps.
        super.onBackPressed();
        if (scanState.enabled) {
            stopRunnable.run();
        }
    }

    /**
     * Toggles the test. When idle, invalid input makes it return without any message. Otherwise it
     * clears all result state and starts discovery and the refresh loop. When running, it starts
     * the staged stop. inspectionState is read here without a null check, so it must be set before
     * the first click.
     */
    public void onStartButtonClick(View view) {
        Button start = (Button) view;
        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!scanState.enabled) {
            startRequested = false;
            // A blank or zero employee number is rejected.
            if (NumberParser.parse(employeeEdit.getText().toString()) == 0) {
                return;
            }
            // Diagnostic types 1 and 2 require the LED, lends, label and visual boxes all ticked.
            // Type 1 also needs a serial that parses to at least 100: "99" is refused and "100"
            // passes.
            if (inspectionState.visiblePosition == 1 || inspectionState.visiblePosition == 2) {
                if (inspectionState.visiblePosition == 1) {
                    String serial = serialEdit.getText().toString();
                    if (serial.equals("")) {
                        return;
                    }
                    if (NumberParser.parse(serial) < 100) {
                        return;
                    }
                }
                if (!ledCheck.isChecked()) {
                    return;
                }
                if (!lendsCheck.isChecked()) {
                    return;
                }
                if (!labelCheck.isChecked()) {
                    return;
                }
                if (!visualCheck.isChecked()) {
                    return;
                }
            }
            start.setEnabled(false);
            start.setText("Stop");
            // Drops every pending post from earlier runs so no old step fires into the new run.
            handler.removeCallbacksAndMessages(null);
            inspectionState.showSignal = false;
            inspectionState.showGps = false;
            inspectionState.showBattery = false;
            inspectionState.showTemperature = false;
            inspectionState.showCompass = false;
            inspectionState.showAntenna = false;
            inspectionState.showRelay = false;
            inspectionState.showSensor = false;
            inspectionState.showLink = false;
            inspectionState.showTimer = false;
            inspectionState.showCheck = false;
            inspectionState.showPower = false;
            inspectionState.showOk = false;
            inspectionState.showDone = false;
            inspectionState.showExtra = false;
            inspectionState.showExtraB = false;
            inspectionState.showExtraC = false;
            inspectionState.showExtraD = false;
            inspectionState.pending = false;
            inspectionState.label = "";
            inspectionState.detail = "";
            inspectionState.latitudeValue = 0.0;
            inspectionState.longitudeValue = 0.0;
            inspectionState.speedValue = 0.0;
            inspectionState.headingValue = 0.0;
            inspectionState.altitudeValue = 0.0;
            inspectionState.accuracyValue = 0.0;
            inspectionState.distanceValue = 0.0;
            // hasError is cleared before loadTestSettings so a failure to load can set it again
            // and keep its red message on screen.
            hasError = false;
            msgCounter = 0;
            errorCount = 0;
            startTime = 0L;
            fileCount = 0;
            msgTotal = 0;
            tickCount = 0;
            scanState.paired = false;
            scanState.attempts = -1;
            scanState.timeout = -1;
            scanState.active = false;
            device = null;
            bondDevice = null;
            bondPending = false;
            // Scanning is marked before the settings load, so a stop or back press from here takes
            // the stop path.
            scanState.enabled = true;
            loadTestSettings();
            // The stored Wi-Fi address ends in the device number plus 184: device 3 gives 187.
            int l = NumberParser.parse((String) deviceNumSpinner.getSelectedItem());
            SharedPreferences.Editor editor2 = PreferenceManager.getDefaultSharedPreferences(this).edit();
            editor2.putString("PREF_WIFI_IP_ADDR", String.format("192.168.0.%d", Integer.valueOf(l + 184)));
            editor2.commit();
            // showStatusC is not reset above; it keeps the value the spinner listeners gave it.
            graph.setCLAS(inspectionState.showStatusC);
            boolean potting = pottingCheck.isChecked();
            inspectionState.showExtra = true;
            inspectionState.showExtraB = true;
            inspectionState.showExtraD = true;
            // Of the extra flags cleared above, B and D are set again for every run, while C
            // follows the potting box.
            inspectionState.showExtraC = potting;
            defaultAdapter.startDiscovery();
            // paired is true while discovery runs and is cleared wherever discovery is cancelled.
            scanState.paired = true;
            // If loadTestSettings reported failure, hasError is set and this text is not shown.
            setStatus("Discovering...");
            resetText(sdText);
            resetText(fixModeText);
            resetText(ntripText);
            resetText(fwGnssText);
            resetText(fwHostText);
            resetText(dmpText);
            resetText(satellitesText);
            resetText(signalsText);
            resetText(cnoText);
            resetText(clasText);
            resetText(mbText);
            resetText(bluetoothText);
            MsgGraph msgGrraph = graph;
            msgGrraph.samples.clear();
            msgGrraph.invalidate();
            handler.post(refreshRunnable);
            start.setEnabled(true);
            // Scrolls to the graph only for diagnostic types 0, 1, 2 and 5, and only on API 29 or
            // later, where scrollToDescendant exists. Type 5 on API 30 scrolls, type 3 does not.
            if (inspectionState.visiblePosition > 2 && inspectionState.visiblePosition != 5 || Build.VERSION.SDK_INT < 29) {
                return;
            }
            scrollView.scrollToDescendant(graph);
            return;
        }
        // Stop path: the button is disabled with a waiting text, and stopStepRunnable runs first.
        // Discovery is cancelled, then step 3 runs 100 ms later so the stop steps come in a fixed
        // order.
        start.setEnabled(false);
        start.setText("Please Wait for Stopped ...");
        handler.post(stopStepRunnable);
        scanState.paired = false;
        defaultAdapter.cancelDiscovery();
        handler.postDelayed(new DiagnosticStepRunnable(this, 3), 100L);

    }

    /**
     * Sends register request 5 as "mode,serial,flag", where flag is 1 only for diagnostic type 4.
     * Mode 2, serial "1234", type 4 gives "2,1234,1". One tone plays at full volume for 2000 ms
     * when the request succeeds and the reply contains "result=1", and another tone otherwise. The
     * button stays disabled until the task posted 2000 ms later receives it.
     */
    public void onRegisterButtonClick(View view) {
        view.setEnabled(false);
        ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, 100);
        int i = inspectionState.mode;
        String serial = serialEdit.getText().toString();
        int modeFlag = inspectionState.visiblePosition == 4 ? 1 : 0;
        MultiHandler multiHandler = this.multiHandler;
        String request = String.format("%d,%s,%d", Integer.valueOf(i), serial, Integer.valueOf(modeFlag));
        toneGenerator.startTone(((SocketClient) multiHandler.target).request(5, request)
                && ((SocketClient) multiHandler.target).response.indexOf("result=1") >= 0 ? 25 : 36, 2000);
        handler.postDelayed(new ExceptionNotifier(this, 23, view), 2000L);
    }

    /**
     * Called for a found Bluetooth device. It returns true only for a device it has taken as the
     * test receiver, and false for a name mismatch or an unsupported type. It throws after showing
     * a red status when the server refuses the lock.
     */
    public static boolean tryDevice(RecieverDiagnosticActivity activity, BluetoothDevice bluetoothDevice) throws Exception {
        int i;
        boolean z = false;
        // A name matches when it contains the selected model followed by "0" or "_". Model "X"
        // matches "X012" and "X_a" but not "XY".
        String str = ((String) activity.receiverSpinner.getSelectedItem()) + "0";
        String str2 = ((String) activity.receiverSpinner.getSelectedItem()) + "_";
        if (bluetoothDevice.getName() != null && (bluetoothDevice.getName().indexOf(str) >= 0 || bluetoothDevice.getName().indexOf(str2) >= 0)) {
            // The diagnostic type picks the lock request: 0 uses 1, 1 uses 2, 2 uses 7 and 5 uses
            // 6. Any other type gets -1 and is never taken.
            switch (activity.inspectionState.visiblePosition) {
                case 0:
                    i = 1;
                    break;
                case 1:
                    i = 2;
                    break;
                case 2:
                    i = 7;
                    break;
                case 5:
                    i = 6;
                    break;
                default:
                    i = -1;
                    break;
            }
            // Request 6 skips the lock and goes straight to pairing.
            if (i != 6) {
                boolean locked;
                if (i >= 0) {
                    activity.setStatus("Lock Mac Address ...");
                    String address = bluetoothDevice.getAddress();
                    MultiHandler multiHandler = activity.multiHandler;
                    if (((SocketClient) multiHandler.target).request(i, address)) {
                        String response = ((SocketClient) multiHandler.target).response;
                        locked = response.indexOf("result=1") >= 0;
                        // Known negative results become readable messages. They are checked in
                        // order, and any other "result=-" reply becomes a generic mismatch.
                        if (response.indexOf("result=-7") >= 0) {
                            ((SocketClient) multiHandler.target).errorMessage = "Already locked";
                        } else if (response.indexOf("result=-2") >= 0 || response.indexOf("result=-3") >= 0) {
                            ((SocketClient) multiHandler.target).errorMessage = "Already package TEST finished";
                        } else if (response.indexOf("result=-4") >= 0) {
                            ((SocketClient) multiHandler.target).errorMessage = "Already receiver TEST finished";
                        } else if (response.indexOf("result=-5") >= 0) {
                            ((SocketClient) multiHandler.target).errorMessage = "Not yet before TEST finished";
                        } else if (response.indexOf("result=-6") >= 0) {
                            ((SocketClient) multiHandler.target).errorMessage = "The interval between two tests is short";
                        } else if (response.indexOf("result=-") >= 0) {
                            ((SocketClient) multiHandler.target).errorMessage = "Not match status";
                        }
                    } else {
                        locked = false;
                    }
                    if (!locked) {
                        String message = ((SocketClient) multiHandler.target).errorMessage;
                        // An empty error message is replaced with a default so the status and
                        // exception always carry text.
                        if (message.equals("")) {
                            message = "Status lock error";
                        }
                        activity.setStatusText(-65536, message + " " + bluetoothDevice.getAddress());
                        throw new Exception(message);
                    }
                    activity.device = bluetoothDevice;
                    activity.setStatus("Lock access success");
                } else {
                    locked = false;
                }
                if (!locked) {
                    return z;
                }
            }
            String name = bluetoothDevice.getName();
            String address2 = bluetoothDevice.getAddress();
            // Saves the device as the classic (non-BLE) paired receiver and reapplies the receiver
            // type before the service uses it.
            SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(activity.getApplication()).edit();
            edit.putString("BluetoothPairedName", name);
            edit.putString("BluetoothPairedAddress", address2);
            edit.putBoolean("BluetoothPairedIsBLE", false);
            edit.commit();
            PrefActivity.applyReceiverType(activity.getApplication());
            activity.device = bluetoothDevice;
            BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
            // Discovery is cancelled once a receiver is chosen, so no second device is taken in
            // the same run.
            defaultAdapter.cancelDiscovery();
            activity.scanState.paired = false;
            BluetoothDevice remoteDevice = defaultAdapter.getRemoteDevice(bluetoothDevice.getAddress());
            // An unbonded device gets a bond request first, and the bond receiver continues from
            // there. An already bonded device binds the service at once. serviceBound stops a
            // second bind.
            if (remoteDevice.getBondState() == BluetoothDevice.BOND_NONE && activity.bondDevice == null) {
                activity.setStatus("Req piaring");
                activity.bondDevice = bluetoothDevice;
                activity.bondPending = true;
                remoteDevice.createBond();
            } else if (!activity.serviceBound) {
                activity.serviceBound = true;
                activity.bindService(new Intent(activity, DrGPSLocationService.class), activity.serviceConnection, Context.BIND_AUTO_CREATE);
            }
            z = true;
        }
        return z;
    }

    // Unlocks the receiver's MAC address and removes a bond created during the test.
    public final void releaseDevice() {
        BluetoothDevice device = this.device;
        if (device != null) {
            int i = inspectionState.visiblePosition;
            // This holds for every diagnostic type except 5, whose devices were never locked by
            // tryDevice.
            if (i == 0 || i == 1 || i == 2 || i != 5) {
                String address = device.getAddress();
                MultiHandler multiHandler = this.multiHandler;
                if (((SocketClient) multiHandler.target).request(3, address)
                        && ((SocketClient) multiHandler.target).response.indexOf("result=1") >= 0) {
                    // device is cleared only on a confirmed unlock; on failure it stays set and an
                    // error dialog names it.
                    this.device = null;
                } else {
                    showError(String.format("MAC %s\u306e\u30ed\u30c3\u30af\u89e3\u9664\u304c\u3067\u304d\u307e\u305b\u3093\u3067\u3057\u305f\u3002",
                            this.device));
                }
            }
        }
        BluetoothDevice bondDevice = this.bondDevice;
        if (bondDevice != null) {
            // removeBond is called by reflection; any failure is ignored so the bond fields below
            // are still cleared.
            try {
                ((Boolean) BluetoothDevice.class.getMethod("removeBond").invoke(bondDevice)).booleanValue();
            } catch (Exception e) {
            }
        }
        this.bondDevice = null;
        bondPending = false;
    }

    /**
     * Unbinds the service if bound, then saves the spinner positions and the employee number under
     * the keys onCreate reads, all before super.onStop.
     */
    @Override
    public final void onStop() {
        if (serviceBound) {
            ServiceConnectionHandler serviceConnectionHandler = serviceConnection;
            if (serviceConnectionHandler != null) {
                unbindService(serviceConnectionHandler);
            }
            serviceBound = false;
        }
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        edit.putInt("Inspect_Receiver", receiverSpinner.getLastVisiblePosition());
        edit.putInt("Inspect_diagType", diagTypeSpinner.getLastVisiblePosition());
        edit.putInt("Inspect_DeviceNum", deviceNumSpinner.getLastVisiblePosition());
        edit.putString("Inspect_Employee", employeeEdit.getText().toString());
        edit.commit();
        super.onStop();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        // The up arrow goes through onBackPressed, so it also stops a running scan.
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Yellow status text; ignored while hasError holds a red message.
     */
    public final void setStatus(String str) {
        if (!hasError) {
            statusText.setTextColor(-256);
            statusText.setText(str);
        }
    }

    /**
     * Shows status in colour i. Passing -65536 (Color.RED) sets hasError, after which this and
     * setStatus ignore all calls until the next start. Null text is ignored. Any text containing
     * "Inspecting ..." is replaced by that prefix and tickCount: with tickCount 7 it becomes
     * "Inspecting ...7".
     */
    public final void setStatusText(int i, String str) {
        if (!hasError && str != null) {
            hasError = i == -65536;
            if (str.indexOf("Inspecting ...") >= 0) {
                str = "Inspecting ..." + tickCount;
            }
            statusText.setTextColor(i);
            statusText.setText(str);
        }
    }

    public static void setWarning(TextView textView, String str) {
        textView.setTextColor(-256);
        textView.setText(str);
    }

    /**
     * Green (-16711936 is Color.GREEN) with an "OK " prefix: "12" shows as "OK 12".
     */
    public static void setOk(TextView textView, String str) {
        textView.setTextColor(-16711936);
        textView.setText("OK " + str);
    }

    /**
     * Modal dialog that cannot be cancelled; its one button has no listener, so it only dismisses.
     */
    public final void showError(String str) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, 0);
        builder.setTitle("エラー");
        builder.setMessage(str);
        builder.setPositiveButton("OK", null);
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * Brings the rows that depend on the diagnostic type in line with the inspection state the
     * receiver spinner has just made, by applying the type spinner's selection again.
     */
    public final void updateViews() {
        android.widget.AdapterView.OnItemSelectedListener listener = diagTypeSpinner.getOnItemSelectedListener();
        if (listener != null) {
            listener.onItemSelected(diagTypeSpinner, diagTypeSpinner.getSelectedView(),
                    diagTypeSpinner.getSelectedItemPosition(), diagTypeSpinner.getSelectedItemId());
        }
        // The graph's CLAS setting is redrawn from the same flag that onStartButtonClick passes at
        // start.
        graph.setCLAS(inspectionState.showStatusC);
    }

    /**
     * Shows the finished test: scrolls back to the start button and the status line, where the
     * result is written next.
     */
    public final void updateTestUi() {
        scrollView.smoothScrollTo(0, 0);
    }

    /**
     * Loads the preference file for inspectionState.mode. Modes 0 and 6 use test_rws.xml, 1 to 5
     * each have their own file, and any other mode gets no file, which counts as a failed load. On
     * success the status turns green. On failure the start button is disabled and a red status
     * sets hasError.
     */
    public final void loadTestSettings() {
        View findViewById = findViewById(R.id.start_button);
        boolean z = false;
        String str = inspectionState.mode != 0 && inspectionState.mode != 6 ? inspectionState.mode == 1 ? "test_rws.dc.xml" : inspectionState.mode == 2 ? "test_rws.dcm.xml" : inspectionState.mode == 3 ? "test_rzs.d.xml" : inspectionState.mode == 4 ? "test_rzs.dc.xml" : inspectionState.mode == 5 ? "test_dg-pro1s.xml" : "" : "test_rws.xml";
        if (!str.equals("")) {
            z = SettingsUtil.loadPreferencesFile(this, str, true);
        }
        ((Button) findViewById).setEnabled(true);
        // The button is enabled before the result is known so that only a failed load leaves it
        // disabled.
        if (z) {
            setStatusText(-16711936, "TEST Setting Loaded");
            return;
        }
        findViewById.setEnabled(false);
        setStatusText(-65536, "TEST Setting Not Loaded");
    }
}
