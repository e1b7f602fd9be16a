package app.device;

import android.content.Context;

import app.ble.firmware.BleTransport;
import app.bt.ReceiverSettings;
import app.bt.TrackingService;
import app.gnss.RawLogHeader;
import app.gnss.TimeMessage;

import java.util.ArrayList;

/**
 * Base of the receiver controllers, and itself the controller of a plain NMEA receiver.
 * The session (GnssSessionHandler) calls {@link #pollState} once per connection and reads the
 * receiver's output itself; the u-blox and Septentrio controllers override the configuration
 * steps. A plain NMEA receiver takes no commands, so each step here sends nothing and the
 * receiver is reported ready (0) as soon as it is connected.
 */
public class DeviceController {
    public ReceiverSettings settings;
    public BleTransport transport;
    /** Set by TrackingService from another thread to end a configuration run early. */
    public volatile boolean stopRequested;

    /**
     * @param kind the renamer's holder kind; every controller passes 9, the receiver controller.
     */
    public DeviceController(ReceiverSettings settings, int kind, BleTransport transport) {
        // kind is not kept; no step here depends on it.
        this.settings = settings;
        this.transport = transport;
    }

    /**
     * Configures the receiver after connecting. Results: 0 ready, 1 first setup done (the
     * receiver must be reconnected), 2 stopped or failed, 3 antenna short, 4 receiver not
     * configured on purpose (the session waits), 5 no answer (reconnect), 6 receiver busy.
     */
    public int pollState(Context context, TrackingService service) {
        // A plain NMEA receiver needs no setup, so it is ready at once.
        return 0;
    }

    /** The last time/status message of the receiver's board, or null without one. */
    public TimeMessage getStatus() {
        // Null means no status message.
        return null;
    }

    /**
     * True while the link to the receiver is up, so that a point can be recorded from its fixes
     * (the survey dialog offers its OK button only then).
     */
    public boolean canRecord() {
        // Also false when the controller was built without a transport.
        return this.transport != null && this.transport.isConnected();
    }

    /** True when the receiver answers configuration messages with UBX ACK/NAK to check. */
    public boolean shouldDecode() {
        return false;
    }

    /** Capability bits of the receiver: 1 raw data, 2 RTCM, 4 PPP, 8 sensor. */
    public byte getCapabilities() {
        // No capability bits set.
        return 0;
    }

    /** Polls the receiver's status; the session calls it once per second when polling is on. */
    public void sendPoll() {
    }

    /** Turns the satellite status output on or off (the session's name for setSatelliteOutput). */
    public void enableStats(boolean enable) {
        // Only setSatelliteOutput needs overriding; this name follows it.
        setSatelliteOutput(enable);
    }

    /** Turns the satellite status output on or off. */
    public void setSatelliteOutput(boolean enable) {
    }

    /** Stops the receiver's output before the link is closed for good. */
    public void stopOutput() {
    }

    /** Releases the receiver from this session. */
    public void close() {
    }

    /** Called when a survey-in status arrives while an action waits for it; a plain receiver has nothing to do. */
    public void requestConfig() {
    }

    /**
     * From here on each step sends nothing for a plain receiver; the u-blox and Septentrio
     * controllers override the ones they use.
     */
    public void pollNavMessage(byte id) {
    }

    public void requestTime() {
    }

    public void pollGnssConfig() {
    }

    public boolean requestEspInfo() {
        // False: nothing is asked of the receiver.
        return false;
    }

    public void pollBoardState() {
    }

    public void reset(int mode) {
    }

    public void sendListCommand(byte command, String argument) {
    }

    public void sendNamedList(String name, ArrayList entries) {
    }

    public void setButtonSuffix(String suffix) {
    }

    public void clearButtonSuffix() {
    }

    public void sendSignalRates() {
    }

    public void restartConfig() {
    }

    public void setScreenState(boolean screenOn, boolean force) {
    }

    public void applySettings() {
    }

    public void sendNavSettings() {
    }

    /** Firmware update of the receiver; a plain receiver has none to update. */
    public boolean updateFirmware(Context context, int firmwareId) {
        // False: no update is run.
        return false;
    }

    /** Resets the receiver with the mode of event 512; the u-blox M8 takes it as {@link #reset}. */
    public void sendSaveConfig(int mode) {
        // A subclass that overrides reset changes this too, unless it overrides sendSaveConfig as
        // well.
        reset(mode);
    }

    public void sendMessage(RawLogHeader message) {
    }

    public int setPollRate(int rate, boolean flag) {
        // 0 is returned whatever the rate.
        return 0;
    }

    public void sendPollRequest(int flags) {
    }

    public void sendSignalConfig() {
    }

    public void checkVersion(String version, boolean first, boolean second) {
    }

    public void initialize() {
    }

    public void sendStopNav() {
    }

    public void setPowerSave(boolean enable) {
    }

    public void sendFirmwareSuffix() {
    }

    public void sendMeasureConfig() {
    }

    /** A byte of the receiver's output, for controllers that read a raw stream. */
    public void onByte(byte value) {
    }
}
