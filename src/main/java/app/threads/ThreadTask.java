package app.threads;

import app.datalog.ui.LogListFragment;

import jp.garmerix.drgps.DrGPSLocationService;

/**
 * Asks the receiver, through the location service, for the file list of its SD card; it runs
 * on its own thread, started by app.camera.task.TaskRunnable kind 2 once the list screen has
 * its service. The request is event 0x2000000 with command 0, the command the receiver
 * diagnostic also sends to read the SD card. The receiver answers with code 206 packets, which
 * the fragment's observer (MultiHandler mode 20) turns into rows of the section's file type
 * (listType: 1 nmea, otherwise ubx).
 */
public final class ThreadTask implements Runnable {
    public final int listType;
    public final int kind;
    public final LogListFragment fragment;

    public ThreadTask(int listType, int kind, LogListFragment fragment) {
        this.listType = listType;
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // This only issues the request and returns. The file rows arrive later as code 206 packets
        // through the fragment's observer, not through this task.
        DrGPSLocationService.setEventFlag(0x2000000, 0);
    }
}
