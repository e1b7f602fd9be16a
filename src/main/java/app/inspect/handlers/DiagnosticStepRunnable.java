/*
 * Runs one of five diagnostic steps on a RecieverDiagnosticActivity, chosen by the step number
 * fixed at construction. The steps read and write the activity's shared fields: its service
 * reference, handler, tickCount, scanState, inspectionState and service-binding flags. The polling
 * step reposts itself on the activity's handler every 1000 ms until the checks pass or time out,
 * then resets the activity's state. The stop step unbinds, sends a stop intent and schedules the
 * activity's stopRunnable 2000 ms later.
 */
package app.inspect.handlers;

import android.graphics.Color;
import android.os.Build;

import app.util2.ExceptionNotifier;

import jp.garmerix.drgps.DrGPSLocationService;
import jp.garmerix.drgps.inspect.RecieverDiagnosticActivity;

public final class DiagnosticStepRunnable implements Runnable {
    public DiagnosticStepRunnable(RecieverDiagnosticActivity activity, int step) {
        this.step = step;
        this.activity = activity;
    }

    public final RecieverDiagnosticActivity activity;
    public final int step;

    @Override
    public final void run() {
        // Steps 0 to 3 each have their own method; any other value, including a negative one,
        // falls through to clear.
        switch (step) {
            case 0:
                dispatch();
                break;
            case 1:
                attempt();
                break;
            case 2:
                update();
                break;
            case 3:
                requestStop();
                break;
            default:
                clear();
                break;
        }
       
    }
    void dispatch() {
        RecieverDiagnosticActivity av = activity;
        if(av.service != null){
            // Sets the event flag only while the activity holds a service reference, even though
            // the call itself is static.
            DrGPSLocationService.setEventFlag(32768, 0);
        }
    }
    void attempt() {
        RecieverDiagnosticActivity av = this.activity;
        DrGPSLocationService dls2 = av.service;
        if (dls2 != null) {
            DrGPSLocationService.setEventFlag(32768, 0);
            // The ExceptionNotifier receives this runnable, the value 22 and the service, and runs
            // 1300 ms after the flag is set.
            av.handler.postDelayed(new ExceptionNotifier(this, 22, dls2), 1300L);
        }
    }
    void update() {
        RecieverDiagnosticActivity av = this.activity;

        // Each poll adds one tick, and polls are reposted 1000 ms apart, so the thresholds below
        // count polls.
        av.tickCount = av.tickCount + 1;

        ScanState ss = av.scanState;
        if (ss.active) {

            av.setStatusText(Color.RED, "Reciever is moniteringMode");
            RecieverDiagnosticActivity.resetState(av, false);
        }
        // Several of these checks can fire in the same pass; each one overwrites the status text
        // and calls resetState, and the method keeps going afterwards.
        if (av.tickCount > 8 && ss.paired == true) {
            av.setStatusText(Color.RED, "Not found target device");
            RecieverDiagnosticActivity.resetState(av, true);
        }
        int v0 = ss.attempts;
        // A value of -1 turns this check off. For example, attempts 3 and tickCount 19 give 16,
        // which is more than 15, so the init error is shown.
        if (v0 != -1 && av.tickCount - v0 > 15) {
            av.setStatusText(Color.RED, "Bluetooth Init error.\n ESP32の交換が必要かも知れません\n ");
            RecieverDiagnosticActivity.resetState(av, false);
        }
        v0 = ss.timeout;
        // This check applies only while attempts is still -1 and no inspection is pending. For
        // example, timeout 10 at tick 16 gives 6, which is more than 5.
        if (v0 != -1 && ss.attempts == -1 && av.tickCount - v0 > 5) {
            if (!av.inspectionState.pending) {
                av.setStatusText(Color.RED, "Bluetooth too slow.\n ESP32の交換が必要かも知れません\n ");
                RecieverDiagnosticActivity.resetState(av, false);
            }
        }
        // Whenever the current text contains the progress marker, it is set again in yellow.
        if ((av.statusText).getText().toString().indexOf("Inspecting ...") >= 0) {
            av.setStatusText(Color.YELLOW, "Inspecting ...");
        }
        if (!av.inspectionState.isPassing(av.tickCount)) {
            int value7 = av.tickCount;
            boolean value = av.inspectionState.showStatusC;
            // The limit is 200 ticks when showStatusC is false and 320 when it is true. For
            // example, tick 250 with showStatusC true keeps polling.
            boolean f = ((false == value) && value7 > 200) || ((true == value) && value7 > 320);
            if (f) {
                av.setStatusText(Color.RED, "TEST timeout. Not completed");
            } else {
                // poll again in a second until the checks pass or time out
                av.handler.postDelayed(this, 1000);
                // Returning here skips the resetState below, so the inspection stays live for the
                // next poll.
                return;
            }
        }
        // This is reached once isPassing is true or after the timeout message.
        RecieverDiagnosticActivity.resetState(av, false);
    }
    void requestStop() {
        RecieverDiagnosticActivity av = this.activity;
        // The action must be set before the intent is started so that the service receives the
        // stop request.
        av.serviceIntent.setAction("jp.garmerix.DrGPS.STOP");
        if (av.serviceBound) {
            if (av.serviceConnection != null) av.unbindService(av.serviceConnection);
            av.serviceBound = false;
        }
        // On API 26 and later the intent goes through startForegroundService; earlier versions use
        // startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            av.startForegroundService(av.serviceIntent);

        }
        else{
            av.startService(av.serviceIntent);
        }
        // Pending refreshes are cancelled first, so only the delayed stopRunnable is left queued.
        av.handler.removeCallbacks(av.refreshRunnable);
        av.handler.postDelayed(av.stopRunnable, 2000);
    }
    void clear() {
        RecieverDiagnosticActivity av = activity;
        // Cancels the refresh, unbinds if bound, releases the device and returns the start button
        // and scanState to the idle state.
        av.handler.removeCallbacks(av.refreshRunnable);
        {
            if (av.serviceBound) {
                if (av.serviceConnection != null) {
                    av.unbindService(av.serviceConnection);
                }
                av.serviceBound = false;
            }

            av.releaseDevice();
            av.startButton.setText("Start");
            ScanState ss = av.scanState;
            ss.enabled = false;
            av.startButton.setEnabled(true);
            return;
        }
    }
   
   
}
