package app.inspect.handlers;

import android.graphics.Color;
import android.os.Build;

import tasks.ExceptionNotifier;

import app.verify.ForegroundServiceStarter;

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
        if(av.locationService != null){
            DrGPSLocationService.notifyEvent(32768, 0);
        }
    }
    void attempt() {
        RecieverDiagnosticActivity av = this.activity;
        DrGPSLocationService dls2 = av.locationService;
        if (dls2 != null) {
            DrGPSLocationService.notifyEvent(32768, 0);
            av.handler.postDelayed(new ExceptionNotifier(this, 22, dls2), 1300L);
        }
    }
    void update() {
        RecieverDiagnosticActivity av = this.activity;

        av.elapsedTicks = av.elapsedTicks + 1;

        ScanState ss = av.scanState;
        if (ss.active) {

            av.showStatus(Color.RED, "Reciever is moniteringMode");
            RecieverDiagnosticActivity.resetStartButton(av, false);
        }
        if (av.elapsedTicks > 8 && ss.paired == true) {
            av.showStatus(Color.RED, "Not found target device");
            RecieverDiagnosticActivity.resetStartButton(av, true);
        }
        int v0 = ss.attempts;
        if (v0 != -1 && av.elapsedTicks - v0 > 15) {
            av.showStatus(Color.RED, "Bluetooth Init error.\n ESP32の交換が必要かも知れません\n ");
            RecieverDiagnosticActivity.resetStartButton(av, false);
        }
        v0 = ss.timeout;
        if (v0 != -1 && ss.attempts == -1 && av.elapsedTicks - v0 > 5) {
            if (!av.inspectionState.pending) {
                av.showStatus(Color.RED, "Bluetooth too slow.\n ESP32の交換が必要かも知れません\n ");
                RecieverDiagnosticActivity.resetStartButton(av, false);
            }
        }
        if ((av.statusText).getText().toString().indexOf("Inspecting ...") >= 0) {
            av.showStatus(Color.YELLOW, "Inspecting ...");
        }
        if (!av.inspectionState.isPassing(av.elapsedTicks)) {
            int value7 = av.elapsedTicks;
            boolean value = av.inspectionState.showStatusC;
            boolean f = ((false == value) && value7 > 200) || ((true == value) && value7 > 320);
            if (f) {
                av.showStatus(Color.RED, "TEST timeout. Not completed");
            } else {
                // poll again in a second until the checks pass or time out
                av.handler.postDelayed(this, 1000);
                return;
            }
        }
        RecieverDiagnosticActivity.resetStartButton(av, false);
    }
    void requestStop() {
        RecieverDiagnosticActivity av = this.activity;
        av.serviceIntent.setAction("jp.garmerix.DrGPS.STOP");
        if (av.serviceBound) {
            if (av.serviceConnection != null) av.unbindService(av.serviceConnection);
            av.serviceBound = false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            ForegroundServiceStarter.start(av, av.serviceIntent);

        }
        else{
            av.startService(av.serviceIntent);
        }
        av.handler.removeCallbacks(av.pollRunnable);
        av.handler.postDelayed(av.finishRunnable, 2000);
    }
    void clear() {
        RecieverDiagnosticActivity av = activity;
        av.handler.removeCallbacks(av.pollRunnable);
        {
            if (av.serviceBound) {
                if (av.serviceConnection != null) {
                    av.unbindService(av.serviceConnection);
                }
                av.serviceBound = false;
            }

            av.finishInspection();
            av.startButton.setText("Start");
            ScanState ss = av.scanState;
            ss.enabled = false;
            av.startButton.setEnabled(true);
            return;
        }
    }
   
   
}
