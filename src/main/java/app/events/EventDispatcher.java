package app.events;

import app.bt.GnssSessionHandler;
import app.bt.TrackingService;
import jp.garmerix.drgps.DrGPSLocationService;

/**
 * Runs, on the session worker, the events other threads posted: 1 settings changed (outputs
 * rebuilt and the receiver configured again), 4/8 screen on/off, 128/8192 satellite output on/off
 * and 512 a receiver reset with the posted mode. Other bits are dropped.
 */
public final class EventDispatcher {
    private EventDispatcher() {
    }

    public static void dispatch(EventFlags events) {
        if (events == null || events.state != 2) {
            return;
        }
        int flags = events.take();
        if (flags == 0) {
            return;
        }
        TrackingService session = DrGPSLocationService.state;
        if (session == null || session.dataSource == null) {
            return;
        }
        GnssSessionHandler handler = session.handler;
        if ((flags & 1) != 0 && handler != null) {
            handler.startStreams();
            handler.startCorrectionServer();
            handler.startNmeaClient();
            handler.startRtcmOutput(false);
            handler.startNmeaWriter(false);
            handler.configureTestProviders();
            handler.configureSensors();
            session.dataSource.applySettings();
        }
        if ((flags & 4) != 0) {
            session.dataSource.setScreenState(true, false);
        }
        if ((flags & 8) != 0) {
            session.dataSource.setScreenState(false, false);
        }
        if ((flags & 128) != 0) {
            session.dataSource.setSatelliteOutput(true);
        }
        if ((flags & 8192) != 0) {
            session.dataSource.setSatelliteOutput(false);
        }
        if ((flags & 512) != 0) {
            session.dataSource.reset(events.valueOf(512));
        }
    }
}
