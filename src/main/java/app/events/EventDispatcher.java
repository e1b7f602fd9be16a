package app.events;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.bt.DataFileWriter;
import app.bt.GnssSessionHandler;
import app.bt.GpsLogger;
import app.bt.TrackingService;
import app.tiles.NumberParser;
import jp.garmerix.drgps.DrGPSLocationService;
import net.renvanix.FileRecorder;

/**
 * Runs, on the session worker, the events other threads posted: 1 settings changed (the NTRIP
 * panel's record, the outputs and the correction rebuilt as at connect, and the receiver configured
 * again), 2 the board's info and the receiver's version asked
 * again (a repeat start or rebind, kept over a new connection; the end of the board's wait of
 * status 203; the receiver diagnostic before its checks settle), 4/8 screen on/off,
 * 128/8192 satellite output on/off, 32768 the NTRIP client and server stopped or started again
 * (the NTRIP panel's play/pause; the receiver diagnostic's stop), 65536 a survey point averaged
 * and saved (answered by status 122), 512 a receiver reset with the posted mode (1, 2, 4, 8), or
 * with value 0 and WORKER_TASK_EXT_FIRM_UPD set (the service intent's firmware type) the
 * receiver's firmware update, run here to its end (progress on FirmwareDownloader.statusData),
 * 131072 the Bluetooth name suffix (value 3, BTN_SUFFIX) or Bluetooth off (other values),
 * 262144 the receiver's startup mode (value 1 GM), 4194304 the compass offsets reset (answered
 * by status 130), 8388608 the baseline output on (1) or off (0), 0x2000000 a command to the
 * receiver's SD card (UBX 06-B1, answered into the session's ExtraDataSource): 0 list the files,
 * 1 download and 2 delete the files named in WORKER_TASK_SD_CMD, 4 delete all UBX files (0x104
 * all NMEA files), 8 resend the blocks the last download misses, 16777216 the raw-data log
 * started (a non-zero value, the raw-log dialog's) or stopped (0).
 * Dropped: 16384 (posted with value 22 before the geoid download) and 1048576/2097152 (motion
 * output on/off): nothing in the code shows what the receiver is sent for them.
 */
public final class EventDispatcher {
    private EventDispatcher() {
    }

    public static void dispatch(EventFlags events) {
        // Before a session reads (state 2), nothing is taken, so the posted bits stay pending for
        // a later call.
        if (events == null || events.state != 2) {
            return;
        }
        // All pending bits are cleared at once; events posted after this point wait for the next
        // dispatch.
        int flags = events.take();
        if (flags == 0) {
            return;
        }
        TrackingService session = DrGPSLocationService.state;
        // The bits are already taken, so events that arrive without a session or data source are
        // dropped, not retried.
        if (session == null || session.dataSource == null) {
            return;
        }
        GnssSessionHandler handler = session.handler;
        // The steps follow the order of a connect: status and streams first, then the receiver's
        // settings, then augmentation.
        if ((flags & 1) != 0 && handler != null) {
            TrackingService.copySettingsToStatus(session);
            handler.startStreams();
            handler.startCorrectionServer();
            handler.startNmeaClient();
            handler.startRtcmOutput(false);
            handler.startNmeaWriter(false);
            handler.configureTestProviders();
            handler.configureSensors();
            session.dataSource.applySettings();
            handler.setupAugmentation();
        }
        // Needs no handler, unlike events 1, 32768 and 16777216.
        if ((flags & 2) != 0) {
            session.dataSource.requestEspInfo();
            session.dataSource.pollBoardState();
        }
        if ((flags & 32768) != 0 && handler != null) {
            // the NTRIP panel's play/pause: a running client or server stops, a stopped one starts
            if (handler.ntripClient != null || handler.correctionClient != null) {
                handler.stopNetworkClients();
            } else {
                handler.startStreams();
                handler.startCorrectionServer();
            }
        }
        if ((flags & 65536) != 0) {
            // a survey point: the fixes are averaged into the session's GPX (status 122 when done)
            session.watchdog = new GpsLogger(session.context, session.settings);
            session.dataSource.enableStats(true);
        }
        // When 4 and 8 are both pending, screen off runs last and wins.
        if ((flags & 4) != 0) {
            session.dataSource.setScreenState(true, false);
        }
        if ((flags & 8) != 0) {
            session.dataSource.setScreenState(false, false);
        }
        // Likewise, when 128 and 8192 are both pending, satellite output ends off.
        if ((flags & 128) != 0) {
            session.dataSource.setSatelliteOutput(true);
        }
        if ((flags & 8192) != 0) {
            session.dataSource.setSatelliteOutput(false);
        }
        // A non-zero value is a reset mode; a value of 0, also what valueOf gives when no value
        // was posted, takes the firmware path.
        if ((flags & 512) != 0 && events.valueOf(512) != 0) {
            session.dataSource.sendSaveConfig(events.valueOf(512));
        } else if ((flags & 512) != 0) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(session.context);
            String firmware = prefs.getString("WORKER_TASK_EXT_FIRM_UPD", "");
            if (!firmware.equals("")) {
                // The request is removed before the update runs, so a later 512 with value 0 does
                // not repeat it.
                prefs.edit().remove("WORKER_TASK_EXT_FIRM_UPD").commit();
                session.dataSource.updateFirmware(session.context, NumberParser.toInt(firmware));
            }
        }
        if ((flags & 0x2000000) != 0) {
            int command = events.valueOf(0x2000000);
            String names = PreferenceManager.getDefaultSharedPreferences(session.context)
                    .getString("WORKER_TASK_SD_CMD", "");
            DataFileWriter writer = session.logWriter.writer;
            // The checks run in this order, so a value with bit 4 set means delete all: 0x104
            // deletes the NMEA files, 4 or 12 the UBX files.
            if (command == 0) {
                session.dataSource.sendListCommand((byte) 0, "");
            } else if (command == 1 || command == 2) {
                session.dataSource.sendListCommand((byte) command, names);
            } else if ((command & 4) != 0) {
                session.dataSource.sendListCommand((byte) 4, (command & 0x100) != 0 ? "nmea" : "ubx");
            } else if (command == 8 && writer != null && !writer.missingPackets.isEmpty()) {
                session.dataSource.sendNamedList(writer.fileName, writer.missingPackets);
            }
        }
        if ((flags & 131072) != 0) {
            // Only value 3 sets the suffix; any other value, 0 included, turns Bluetooth off.
            if (events.valueOf(131072) == 3) {
                session.dataSource.setButtonSuffix(PreferenceManager
                        .getDefaultSharedPreferences(session.context).getString("BTN_SUFFIX", ""));
            } else {
                session.dataSource.clearButtonSuffix();
            }
        }
        if ((flags & 262144) != 0) {
            // the startup mode goes in the board's status message; GM is its second flag (the
            // first carries the phone's time)
            session.dataSource.checkVersion(session.logHelper.espInfoDecoder.name, false,
                    events.valueOf(262144) == 1);
        }
        if ((flags & 4194304) != 0) {
            // the board acknowledges the request (06-AC); the session shows it as status 130
            session.pendingRequest = 4194304;
            session.dataSource.sendPollRequest(4194304);
        }
        if ((flags & 8388608) != 0) {
            session.dataSource.setPowerSave(events.valueOf(8388608) == 1);
        }
        if ((flags & 16777216) != 0 && handler != null) {
            // the raw-data log: a running one is closed; a non-zero value opens one named from the
            // session's header frame (rawLogHeader), which the session then hands its frames
            if (handler.rawRecorder != null) {
                // A running log is always closed first: value 0 only stops it, a non-zero value
                // starts a new file.
                handler.rawRecorder.stop();
                handler.rawRecorder = null;
            }
            if (events.valueOf(16777216) != 0) {
                FileRecorder recorder = new FileRecorder();
                recorder.context = session.context;
                recorder.frame = session.rawLogHeader;
                if (recorder.start()) {
                    handler.rawRecorder = recorder;
                } else {
                    // On failure rawRecorder stays null and the session reports error 104.
                    TrackingService.postError(session, 104, recorder.getError());
                }
            }
        }
    }
}
