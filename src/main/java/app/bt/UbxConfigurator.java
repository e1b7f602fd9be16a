/*
 * Runs a configuration handshake with a satellite receiver over a BLE transport and sends it
 * per-feature configuration messages. pollState is the entry point: it pauses the board, turns on
 * write batching, calls processHandshake, and then flushes and resumes on both the normal and the
 * exception path. processHandshake copies values from the port config into settings and this
 * object, checks firmware capabilities, and either records device info and returns early or sends
 * a long fixed sequence of configuration steps. Most senders build a message, add key/value items,
 * call encode(buffer, false) and then setSending(true). Queries instead use encode(buffer, true),
 * setSending(false) and a timed receive. Every method reads and writes the same ReceiverSettings,
 * cast from this.settings, so the order of calls decides which values each message carries.
 */
package app.bt;

import android.content.Context;

import app.ble.firmware.BleTransport;
import app.gnss.ArrayConfig;
import app.gnss.ByteFlagPair;
import app.gnss.ConfigMessage;
import app.gnss.ConfigPacket2;
import app.gnss.ExtendedPacket;
import app.gnss.RawLogHeader;
import app.gnss.ResetCommand;
import app.gnss.SerialPortConfig;
import app.gnss.TextPacket;
import app.gnss.TimeMessage;
import app.gnss.UbxConfigBlockMessage;
import app.gnss.UbxConfigMessage;

import app.session.ReceiverTransport;

/**
 * Specialises UbxGpsController for one receiver family. Inherited fields used here (settings,
 * transport, receiver, mode, stopRequested, satRateEnabled) are assumed to be a ReceiverSettings,
 * a BleTransport and a ReceiverTransport, because the code casts them directly.
 */
public class UbxConfigurator extends UbxGpsController {

    /**
     * Copied from serialPortConfig.reserved2 in processHandshake and returned by getCapabilities;
     * it stays 0 until then. Bits 2 and 4 force the bt and sd raw flags. Being a signed byte,
     * values of 128 and above read as negative, so the "> 0" and "> 1" tests in processHandshake
     * are false for them.
     */
    public byte statusFlags;

    public UbxConfigurator(ReceiverSettings settings, BleTransport transport) {
        super(settings, transport);
    }

    /**
     * Returns 5 when no port config is found or the firmware check fails, otherwise whatever
     * processHandshake returns. The board is paused only while boardConnected is true and is
     * resumed under the same condition. On an exception the batch is still flushed and the board
     * resumed before the exception is rethrown, so the transport is not left in batching mode.
     */
    @Override
    public final int pollState(Context context, TrackingService trackingService) {
        ReceiverTransport receiverTransport = this.receiver;
        try {
            BleTransport bleTransport = (BleTransport) this.transport;
            try {
                // Rewinds the reader before any exchange so that the replies read later start from
                // a reset stream.
                bleTransport.reader.reset();
            } catch (Exception e) {
                // a stream that cannot be reset is used as it is
            }
            SerialPortConfig serialPortConfig = findPortConfig();
            if (serialPortConfig == null) {
                // Returns before pausing or batching starts, so there is nothing to undo on this
                // path.
                return 5;
            }
            if (receiverTransport.boardConnected) {
                receiverTransport.setPaused(true);
            }
            BleTransport reader = (BleTransport) this.transport;
            // Batching is switched on with a fresh, empty 4096-byte buffer before the first
            // message is sent. Both exit paths then call flushBatch to push out what was
            // collected.
            reader.batching = true;
            reader.batchLength = 0;
            reader.batchBuffer = new byte[4096];
            int result = processHandshake(serialPortConfig, trackingService);
            ((BleTransport) this.transport).flushBatch();
            if (receiverTransport.boardConnected) {
                receiverTransport.setPaused(false);
            }
            return result;
        } catch (Exception e) {
            e.getMessage();
            ((BleTransport) this.transport).flushBatch();
            if (receiverTransport.boardConnected) {
                receiverTransport.setPaused(false);
            }
            // Cleanup mirrors the success path exactly: flush, then unpause only if the board is
            // connected.
            throw e;
        }
    }

    /**
     * Sets rtkDgMode, highRateMode and rtkHeartbeat in settings and returns true when the
     * capabilities can be determined. Returns false when the transport is null, no reply arrives,
     * no marker is found, or parsing throws. The bits of the last TimeMessage are tried first.
     * Only if they are absent does the method send a text query, so a receiver that reports the
     * bits is never queried.
     */
    public boolean checkFirmwareVersion() {
        if (this.transport != null) {
            TimeMessage lastTime = (TimeMessage) this.receiver.timeMessage;
            if (lastTime != null) {
                // Bit 8388608 (bit 23) marks the next three bits as valid. For example, sequenceId
                // 25165824 (bits 23 and 24) gives rtkDgMode true and the other two false.
                int sequenceId = lastTime.sequenceId;
                // capability bits reported by the receiver itself
                if ((sequenceId & 8388608) > 0) {
                    ((ReceiverSettings) this.settings).rtkDgMode = (sequenceId & 16777216) > 0;
                    ((ReceiverSettings) this.settings).highRateMode = (sequenceId & 33554432) > 0;
                    ((ReceiverSettings) this.settings).rtkHeartbeat = (sequenceId & 67108864) > 0;
                    return true;
                }
            }
            // The query is sent unbatched-style with setSending(false) so that receive can wait
            // for the reply. Each wait lasts up to 1000 ms, with one retry, so this can block for
            // about two seconds.
            TextPacket textPacket = new TextPacket();
            textPacket.encode(((BleTransport) this.transport).buffer, true);
            ((BleTransport) this.transport).setSending(false);
            boolean zReceive = ((BleTransport) this.transport).receive(textPacket, 1000);
            if (!zReceive) {
                zReceive = ((BleTransport) this.transport).receive(textPacket, 1000);
            }
            if (zReceive) {
                try {
                    // The test is "> 0", so a marker at the very start of lines (index 0) is not
                    // matched. This longer marker is checked first and sets all three flags.
                    if (textPacket.lines.indexOf("FWVER=HPGL1L5 ") > 0) {
                        ((ReceiverSettings) this.settings).rtkDgMode = true;
                        ((ReceiverSettings) this.settings).highRateMode = true;
                        ((ReceiverSettings) this.settings).rtkHeartbeat = true;
                        return true;
                    }
                    int iIndexOf = textPacket.lines.indexOf("FWVER=HPG ");
                    if (iIndexOf > 0) {
                        ReceiverSettings receiverSettings = (ReceiverSettings) this.settings;
                        String str = textPacket.lines;
                        int i = iIndexOf + 10;
                        // Parses the five characters after the 10-character marker. For example
                        // "FWVER=HPG 1.13 " yields "1.13 ", which Float.parseFloat trims to 1.13.
                        // That gives rtkDgMode true (above 1.125) and highRateMode false (not
                        // above 1.29). A short string or a non-number throws and the method falls
                        // through to false.
                        receiverSettings.rtkDgMode = Float.parseFloat(str.substring(i, iIndexOf + 15)) > 1.125;
                        ((ReceiverSettings) this.settings).highRateMode = Float.parseFloat(textPacket.lines.substring(i, iIndexOf + 15)) > 1.29;
                        ((ReceiverSettings) this.settings).rtkHeartbeat = false;
                        return true;
                    }
                } catch (Exception unused) {
                }
            }
        }
        return false;
    }

    @Override
    public final void close() {
        // Only releases the receiver lock; the transport is not touched here.
        this.receiver.setLock(false);
    }

    @Override
    public final void stopOutput() {
        // Stopping output for this receiver is the inherited suspend message.
        sendSuspend();
    }

    /**
     * Maps the codes 1, 2, 4 and 8 to reset or save actions. The test is ==, so combined values
     * such as 3, and any other value, send nothing. Code 1 sends a reset with mask 0 and type 2,
     * then waits 150 ms. Code 2 sends message 16384 only when the board is connected. Code 4 sends
     * a reset with mask -1 (all bits) and type 0, waits 1000 ms, then sends the same 16384 message
     * if the board is connected. Code 8 sends a UbxConfigMessage, but only when the board is
     * connected.
     */
    @Override
    public void sendSaveConfig(int i) {
        if (i == 1) {
            ResetCommand resetCommand = new ResetCommand();
            resetCommand.resetMask = 0;
            resetCommand.resetType = (byte) 2;
            resetCommand.encode(((BleTransport) this.transport).buffer, false);
            ((BleTransport) this.transport).setSending(true);
            BleTransport.pause(150);
            return;
        }
        if (i == 2) {
            if (this.receiver.boardConnected) {
                this.receiver.createMessage(16384).encode(((BleTransport) this.transport).buffer, false);
                ((BleTransport) this.transport).setSending(true);
                return;
            }
            return;
        }
        if (i == 4) {
            ResetCommand resetCommand2 = new ResetCommand();
            resetCommand2.resetMask = -1;
            resetCommand2.resetType = (byte) 0;
            resetCommand2.encode(((BleTransport) this.transport).buffer, false);
            ((BleTransport) this.transport).setSending(true);
            BleTransport.pause(1000);
            if (this.receiver.boardConnected) {
                this.receiver.createMessage(16384).encode(((BleTransport) this.transport).buffer, false);
                ((BleTransport) this.transport).setSending(true);
                return;
            }
            return;
        }
        if (i != 8 || !this.receiver.boardConnected) {
            return;
        }
        UbxConfigMessage ubxConfigMessage = new UbxConfigMessage();
        ubxConfigMessage.flags = (byte) 3;
        ubxConfigMessage.retries = (byte) 0;
        // (char) 65535 is the largest unsigned 16-bit value, used for both timeout and limit.
        ubxConfigMessage.timeout = (char) 65535;
        ubxConfigMessage.limit = (char) 65535;
        ubxConfigMessage.encode(((BleTransport) this.transport).buffer, false);
        ((BleTransport) this.transport).setSending(true);
    }

    @Override
    public final byte getCapabilities() {
        return this.statusFlags;
    }

    /**
     * Sends the header as-is without waiting for a reply; the caller owns its contents.
     */
    @Override
    public final void sendMessage(RawLogHeader header) {
        header.encode(((BleTransport) this.transport).buffer, false);
        ((BleTransport) this.transport).setSending(true);
    }

    @Override
    public final int setPollRate(int i, boolean z) {
        return this.receiver.applyRate(i, z);
    }

    /**
     * Sends nothing unless the board is connected. The message goes through the receiver's own
     * transport, not this.transport, although the encode/setSending pattern is the same.
     */
    @Override
    public final void sendPollRequest(int i) {
        ReceiverTransport receiverTransport = this.receiver;
        if (receiverTransport.boardConnected) {
            receiverTransport.createMessage(i).encode(((BleTransport) receiverTransport.transport).buffer, false);
            ((BleTransport) receiverTransport.transport).setSending(true);
        }
    }

    /**
     * Sends only when serviceFlags.altMode is set, which onBeforeStart derives from mode bit 64.
     * The four per-output masks go in fixed order bt, tcp, sd, serial, with the extended masks in
     * the same order in extraValues. Changing the order changes which output each mask applies to.
     */
    @Override
    public final void sendSignalConfig() {
        ReceiverTransport receiverTransport = this.receiver;
        ReceiverSettings receiverSettings = (ReceiverSettings) receiverTransport.settings;
        if (receiverSettings.serviceFlags.altMode) {
            ArrayConfig arrayConfig = new ArrayConfig();
            arrayConfig.mode = (byte) 2;
            arrayConfig.values = new int[4];
            arrayConfig.extraValues = new int[4];
            arrayConfig.protocolVersion = (byte) -78;
            arrayConfig.messageId = (byte) 33;
            arrayConfig.payloadLength = 33;
            arrayConfig.values[0] = receiverSettings.messageFilter.btMsgs;
            arrayConfig.values[1] = receiverSettings.messageFilter.tcpMsgs;
            arrayConfig.values[2] = receiverSettings.messageFilter.sdMsgs;
            arrayConfig.values[3] = receiverSettings.messageFilter.serialMsgs;
            arrayConfig.extraValues[0] = receiverSettings.messageFilter.btMsgsExt;
            arrayConfig.extraValues[1] = receiverSettings.messageFilter.tcpMsgsExt;
            arrayConfig.extraValues[2] = receiverSettings.messageFilter.sdMsgsExt;
            arrayConfig.extraValues[3] = receiverSettings.messageFilter.serialMsgsExt;
            arrayConfig.encode(((BleTransport) receiverTransport.transport).buffer, false);
            ((BleTransport) receiverTransport.transport).setSending(true);
        }
    }

    /**
     * Sends one block with five rate items. Each key is a fixed base plus settings.fixTypeFlag, so
     * with fixTypeFlag 1 the first key is 546374309. The first item takes getActiveInterval; the
     * other four pass a raw rate through scaleInterval. Two of these bases (…308 and …193) are
     * zeroed by processHandshake before this method later sets them.
     */
    @Override
    public void sendSignalRates() {
        ReceiverConfig receiverConfig = ((ReceiverSettings) this.settings).messageFilter;
        receiverConfig.scaleInterval(receiverConfig.rawRateBit4);
        UbxConfigBlockMessage ubxConfigBlockMessage = new UbxConfigBlockMessage((byte) 0);
        ReceiverSettings receiverSettings = (ReceiverSettings) this.settings;
        ubxConfigBlockMessage.addByteItem(receiverSettings.messageFilter.getActiveInterval(), receiverSettings.fixTypeFlag + 546374308);
        ((ReceiverSettings) this.settings).messageFilter.getActiveInterval();
        ReceiverSettings receiverSettings2 = (ReceiverSettings) this.settings;
        int i = receiverSettings2.fixTypeFlag + 546374193;
        ReceiverConfig receiverConfig2 = receiverSettings2.messageFilter;
        ubxConfigBlockMessage.addByteItem(receiverConfig2.scaleInterval(receiverConfig2.rawRateBit0), i);
        ReceiverConfig receiverConfig3 = ((ReceiverSettings) this.settings).messageFilter;
        receiverConfig3.scaleInterval(receiverConfig3.rawRateBit0);
        ReceiverSettings receiverSettings3 = (ReceiverSettings) this.settings;
        int i2 = receiverSettings3.fixTypeFlag + 546373703;
        ReceiverConfig receiverConfig4 = receiverSettings3.messageFilter;
        ubxConfigBlockMessage.addByteItem(receiverConfig4.scaleInterval(receiverConfig4.rawOutputRate), i2);
        ReceiverConfig receiverConfig5 = ((ReceiverSettings) this.settings).messageFilter;
        receiverConfig5.scaleInterval(receiverConfig5.rawOutputRate);
        ReceiverSettings receiverSettings4 = (ReceiverSettings) this.settings;
        int i3 = receiverSettings4.fixTypeFlag + 546374008;
        ReceiverConfig receiverConfig6 = receiverSettings4.messageFilter;
        ubxConfigBlockMessage.addByteItem(receiverConfig6.scaleInterval(receiverConfig6.rawRateBit4), i3);
        ReceiverConfig receiverConfig7 = ((ReceiverSettings) this.settings).messageFilter;
        receiverConfig7.scaleInterval(receiverConfig7.rawRateBit4);
        ReceiverSettings receiverSettings5 = (ReceiverSettings) this.settings;
        int i4 = receiverSettings5.fixTypeFlag + 546373683;
        ReceiverConfig receiverConfig8 = receiverSettings5.messageFilter;
        ubxConfigBlockMessage.addByteItem(receiverConfig8.scaleInterval(receiverConfig8.rawRateBit5), i4);
        ReceiverConfig receiverConfig9 = ((ReceiverSettings) this.settings).messageFilter;
        receiverConfig9.scaleInterval(receiverConfig9.rawRateBit5);
        ubxConfigBlockMessage.encode(((BleTransport) this.transport).buffer, false);
        ((BleTransport) this.transport).setSending(true);
    }

    /**
     * Uses String.compareTo, which orders character by character, so "2.10.0" sorts before
     * "2.5.0". On the first branch setMode is called with 1, then a 100 ms pause and an optional
     * sendPoll, then another 100 ms pause, and finally setMode is called again with 2. A string
     * that does not start with "BETA" also takes that branch.
     */
    @Override
    public void checkVersion(String str, boolean z, boolean z2) {
        byte b;
        if (str.compareTo("2.5.0") >= 0 || str.indexOf("BETA") != 0) {
            this.receiver.setMode(z, z2, (byte) 1);
            BleTransport.pause(100);
            if (z) {
                sendPoll();
            }
            BleTransport.pause(100);
            b = 2;
        } else {
            b = 0;
        }
        this.receiver.setMode(z, z2, b);
    }

    /**
     * A super result of 2 is passed straight through. Otherwise the method returns 0 whether or
     * not anything was sent. The extra block is sent only when checkFirmwareVersion set rtkDgMode.
     * The beidouGeoEnabled item is added only when highRateMode is also set. sbasEnabled drives
     * two keys with the same 0/1 value.
     */
    @Override
    public int sendMeasurementConfig() {
        int iSendMeasurementConfig = super.sendMeasurementConfig();
        if (iSendMeasurementConfig == 2) {
            return iSendMeasurementConfig;
        }
        if (!((ReceiverSettings) this.settings).rtkDgMode) {
            return 0;
        }
        UbxConfigBlockMessage ubxConfigBlockMessage = new UbxConfigBlockMessage((byte) 0);
        ubxConfigBlockMessage.addByteItem(((ReceiverSettings) this.settings).sbasEnabled ? (byte) 1 : (byte) 0, 271646752);
        ubxConfigBlockMessage.addByteItem(((ReceiverSettings) this.settings).sbasEnabled ? (byte) 1 : (byte) 0, 271646725);
        if (((ReceiverSettings) this.settings).highRateMode) {
            ubxConfigBlockMessage.addByteItem(((ReceiverSettings) this.settings).beidouGeoEnabled ? (byte) 1 : (byte) 0, 271843348);
        }
        ubxConfigBlockMessage.encode(((BleTransport) this.transport).buffer, false);
        ((BleTransport) this.transport).setSending(true);
        return 0;
    }

    /**
     * Calls the inherited handler first, then sends the per-message rate itself. When enabled the
     * rate is scaleInterval(-1); otherwise it is 0, which sends the same message with rate 0.
     */
    @Override
    public void setNavSatRate(boolean z) {
        super.setNavSatRate(z);
        byte bScaleInterval = z ? ((ReceiverSettings) this.settings).messageFilter.scaleInterval((byte) -1) : (byte) 0;
        sendUbxPacket((byte) 1, (byte) 67, bScaleInterval);
        String.format("changeNavSigRate=%d %d", Integer.valueOf(bScaleInterval), Integer.valueOf(1));
    }

    /**
     * Both parameters are ignored; the output-enable value is recomputed from the bt masks and the
     * return is always 0. When the transport is null nothing is built. Keys step by fixTypeFlag ×
     * 131072 (2^17), so with fixTypeFlag 1 the first key is 275906561 + 131072 = 276037633.
     */
    @Override
    public int sendPortConfig(int i, boolean z) {
        if (this.transport != null) {
            UbxConfigBlockMessage ubxConfigBlockMessage = new UbxConfigBlockMessage((byte) 0);
            // Only the low 13 bits (mask 8191) of either bt mask count here. processHandshake
            // tests 65535 for its own flag.
            boolean z2 = (((ReceiverSettings) this.settings).messageFilter.btMsgs & 8191) > 0 || (((ReceiverSettings) this.settings).messageFilter.btMsgsExt & 8191) > 0;
            ubxConfigBlockMessage.addByteItem((byte) 1, (((ReceiverSettings) this.settings).fixTypeFlag * 131072) + 275906561);
            ubxConfigBlockMessage.addByteItem(z2 ? (byte) 1 : (byte) 0, (((ReceiverSettings) this.settings).fixTypeFlag * 131072) + 275906562);
            ubxConfigBlockMessage.addByteItem((byte) 0, (((ReceiverSettings) this.settings).fixTypeFlag * 131072) + 275906564);
            ubxConfigBlockMessage.addByteItem((byte) 1, (((ReceiverSettings) this.settings).fixTypeFlag * 131072) + 275841025);
            ubxConfigBlockMessage.addByteItem((byte) 1, (((ReceiverSettings) this.settings).fixTypeFlag * 131072) + 275841026);
            ubxConfigBlockMessage.addByteItem((byte) 1, (((ReceiverSettings) this.settings).fixTypeFlag * 131072) + 275841028);
            if (!((ReceiverSettings) this.settings).serviceFlags.rawOnly) {
                // Both serial flags also require rwsGpsOnly, so without it the second port's two
                // enable items are sent as 0.
                boolean z3 = (((ReceiverSettings) this.settings).messageFilter.serialRawMask & 81920) != 0 && ((ReceiverSettings) this.settings).rwsGpsOnly;
                boolean z4 = ((ReceiverSettings) this.settings).messageFilter.serialOutputMask != 0 && ((ReceiverSettings) this.settings).rwsGpsOnly;
                // the second UART has fixed keys
                ubxConfigBlockMessage.addByteItem((byte) 0, 276168705);
                ubxConfigBlockMessage.addByteItem((byte) (z4 ? 1 : 0), 276168706);
                ubxConfigBlockMessage.addByteItem((byte) (z3 ? 1 : 0), 276168708);
                ubxConfigBlockMessage.addByteItem((byte) 1, 276103169);
                ubxConfigBlockMessage.addByteItem((byte) 1, 276103170);
                ubxConfigBlockMessage.addByteItem((byte) 1, 276103172);
            }
            if (((ReceiverSettings) this.settings).rwsGpsOnly || ((ReceiverSettings) this.settings).rwsGlonassOnly) {
                // addIntItem takes the key first and the value second, the reverse of addByteItem.
                // The serial parameters are added when either rws flag is set.
                ubxConfigBlockMessage.addIntItem(1079181313, ((ReceiverSettings) this.settings).nmeaChannelB.baudRate);
                ubxConfigBlockMessage.addByteItem(((ReceiverSettings) this.settings).nmeaChannelB.stopBits, 542310402);
                ubxConfigBlockMessage.addByteItem(((ReceiverSettings) this.settings).nmeaChannelB.dataBits, 542310403);
                ubxConfigBlockMessage.addByteItem(((ReceiverSettings) this.settings).nmeaChannelB.parity, 542310404);
            }
            ubxConfigBlockMessage.encode(((BleTransport) this.transport).buffer, false);
            ((BleTransport) this.transport).setSending(true);
        }
        return 0;
    }

    /**
     * Decodes this.mode, set by processHandshake, into settings. Bit 1 keeps navFlags. Bit 2 keeps
     * settingsLoaded while NTRIP is on. Bit 4 keeps the pending flags and sets rtkEnabled. Bits 8,
     * 16, 32, 64 and 128 set dgEnabled, dirty, rawOnly, altMode and flagE. The rawOnly step runs
     * after the bit-1 clearing, so for mode 32 navFlags is cleared and then set to 64.
     */
    @Override
    public final void onBeforeStart() {
        if ((this.mode & 2) == 0 && ((ReceiverSettings) this.settings).receiverState.isNtripOn() && ((ReceiverSettings) this.settings).serviceFlags.settingsLoaded) {
            ((ReceiverSettings) this.settings).serviceFlags.settingsLoaded = false;
        }
        if ((this.mode & 4) == 0 && ((ReceiverSettings) this.settings).serviceFlags.pendingUpdate) {
            ((ReceiverSettings) this.settings).serviceFlags.pendingUpdate = false;
            ((ReceiverSettings) this.settings).serviceFlags.pendingFlag = false;
        }
        if ((this.mode & 1) == 0 && ((ReceiverSettings) this.settings).receiverState.navFlags > 0) {
            ((ReceiverSettings) this.settings).receiverState.navFlags = 0;
        }
        ((ReceiverSettings) this.settings).serviceFlags.rtkEnabled = (this.mode & 4) > 0;
        ((ReceiverSettings) this.settings).serviceFlags.dgEnabled = (this.mode & 8) > 0;
        ((ReceiverSettings) this.settings).serviceFlags.dirty = (this.mode & 16) > 0;
        ((ReceiverSettings) this.settings).serviceFlags.rawOnly = (this.mode & 32) > 0;
        if (((ReceiverSettings) this.settings).serviceFlags.rawOnly) {
            ((ReceiverSettings) this.settings).receiverState.navFlags = 64;
        }
        ((ReceiverSettings) this.settings).serviceFlags.altMode = (this.mode & 64) > 0;
        ((ReceiverSettings) this.settings).serviceFlags.flagE = (this.mode & 128) > 0;
    }

    /**
     * Acts only when msgRateScreenOff is set and connectionType is 0 or NTRIP is on. Turning the
     * screen on restores the normal PVT rate through setNavPvtRate(true). Turning it off sends the
     * same message class with a fixed rate of 20.
     */
    @Override
    public void setScreenState(boolean z, boolean z2) {
        if (((ReceiverSettings) this.settings).msgRateScreenOff && (((ReceiverSettings) this.settings).receiverState.connectionType == 0 || ((ReceiverSettings) this.settings).receiverState.isNtripOn())) {
            if (z) {
                setNavPvtRate(true);
                return;
            }
            byte b = 20;
            sendUbxPacket((byte) 1, (byte) 7, b);
            String.format("changeNavPvtRate=%d %d", Integer.valueOf(b), Integer.valueOf(1));
        }
    }

    @Override
    public void sendResume() {
        // nothing to resume for this receiver
    }

    @Override
    public final void initialize() {
        ((ReceiverSettings) this.settings).messageFilter.rateBit0 = (byte) 0;
        ((ReceiverSettings) this.settings).messageFilter.rateBit2 = (byte) 0;
        ((ReceiverSettings) this.settings).messageFilter.rateBit3 = (byte) 0;
        ((ReceiverSettings) this.settings).messageFilter.rateBit4 = (byte) 0;
        ((ReceiverSettings) this.settings).messageFilter.rateBit5 = (byte) 0;
        ((ReceiverSettings) this.settings).messageFilter.rateBit1 = (byte) 0;
        ((ReceiverSettings) this.settings).messageFilter.rateBit6 = (byte) 0;
        ((ReceiverSettings) this.settings).messageFilter.rateBit16 = (byte) 0;
        ((ReceiverSettings) this.settings).messageFilter.rateBit17 = (byte) 0;
        if (((ReceiverSettings) this.settings).receiverState.firmwareVersion.equals("0.0.0.0") || ((ReceiverSettings) this.settings).receiverState.hasAntenna) {
            ((ReceiverSettings) this.settings).applyReceiverMode(6, ((ReceiverSettings) this.settings).receiverState.hasAntenna);
        } else {
            ((ReceiverSettings) this.settings).applyReceiverMode(2, false);
        }
        sendNavSettings();
        setNavPvtRate(true);
        sendTimingConfig();
        onAfterConfigure();
        sendSignalConfig();
    }

    /**
     * Shared tail of initialize and processHandshake: mode config, then fixed position, then a
     * poll request built from the current flag mask.
     */
    @Override
    public void onAfterConfigure() {
        sendModeConfig();
        sendFixedPosition();
        sendPollRequest(((ReceiverSettings) this.settings).buildFlagMask());
    }

    /**
     * Writes 0 to the key at fixTypeFlag + 546373768, the same key sendFixedPosition fills and
     * processHandshake zeroes.
     */
    @Override
    public void sendStopNav() {
        UbxConfigBlockMessage ubxConfigBlockMessage = new UbxConfigBlockMessage((byte) 0);
        ubxConfigBlockMessage.addByteItem((byte) 0, ((ReceiverSettings) this.settings).fixTypeFlag + 546373768);
        ubxConfigBlockMessage.encode(((BleTransport) this.transport).buffer, false);
        ((BleTransport) this.transport).setSending(true);
    }

    /**
     * One item at fixTypeFlag + 546373773. It is 0 when disabled, or modeRate passed through
     * scaleInterval when enabled.
     */
    @Override
    public void setPowerSave(boolean z) {
        UbxConfigBlockMessage ubxConfigBlockMessage = new UbxConfigBlockMessage((byte) 0);
        if (!z) {
            ubxConfigBlockMessage.addByteItem((byte) 0, ((ReceiverSettings) this.settings).fixTypeFlag + 546373773);
        } else {
            ReceiverSettings receiverSettings = (ReceiverSettings) this.settings;
            ubxConfigBlockMessage.addByteItem(receiverSettings.messageFilter.scaleInterval(receiverSettings.messageFilter.modeRate), ((ReceiverSettings) this.settings).fixTypeFlag + 546373773);
        }
        if (z) {
            ((ReceiverSettings) this.settings).messageFilter.scaleInterval(((ReceiverSettings) this.settings).messageFilter.modeRate);
        }
        ubxConfigBlockMessage.encode(((BleTransport) this.transport).buffer, false);
        ((BleTransport) this.transport).setSending(true);
    }

    /**
     * After the inherited settings, sends nine serial rate items only for rwsGpsOnly without
     * rawOnly. These keys are fixed and not offset by fixTypeFlag.
     */
    @Override
    public void sendNavSettings() {
        super.sendNavSettings();
        if (((ReceiverSettings) this.settings).rwsGpsOnly && !((ReceiverSettings) this.settings).serviceFlags.rawOnly) {
            ReceiverConfig receiverConfig = ((ReceiverSettings) this.settings).messageFilter;
            UbxConfigBlockMessage ubxConfigBlockMessage = new UbxConfigBlockMessage((byte) 0);
            ubxConfigBlockMessage.addByteItem(receiverConfig.scaleInterval(receiverConfig.serialRateBit4), 546373830);
            ubxConfigBlockMessage.addByteItem(receiverConfig.scaleInterval(receiverConfig.serialRateBit2), 546373805);
            ubxConfigBlockMessage.addByteItem(receiverConfig.scaleInterval(receiverConfig.serialRateBit3), 546373825);
            ubxConfigBlockMessage.addByteItem(receiverConfig.scaleInterval(receiverConfig.serialRateBit5), 546373835);
            ubxConfigBlockMessage.addByteItem(receiverConfig.scaleInterval(receiverConfig.serialRateBit0), 546373820);
            ubxConfigBlockMessage.addByteItem(receiverConfig.scaleInterval(receiverConfig.serialRateBit1), 546373810);
            ubxConfigBlockMessage.addByteItem(receiverConfig.scaleInterval(receiverConfig.serialRateBit6), 546373815);
            ubxConfigBlockMessage.addByteItem(receiverConfig.scaleInterval(receiverConfig.serialRateBit16), 546373845);
            ubxConfigBlockMessage.addByteItem(receiverConfig.scaleInterval(receiverConfig.serialRateBit17), 546373850);
            ubxConfigBlockMessage.encode(((BleTransport) this.transport).buffer, false);
            ((BleTransport) this.transport).setSending(true);
        }
    }

    /**
     * Queries a block and waits up to 500 ms. It returns 3 as soon as any item reports status 3,
     * and 0 otherwise, including when no reply arrives. processHandshake returns this value
     * directly, so a 3 stops the handshake. Each item is cast to ByteFlagPair, so the reply must
     * hold only that type.
     */
    public int checkAntennaStatus() {
        UbxConfigBlockMessage ubxConfigBlockMessage = new UbxConfigBlockMessage((byte) 1);
        ubxConfigBlockMessage.encode(((BleTransport) this.transport).buffer, true);
        ((BleTransport) this.transport).setSending(false);
        boolean received = ((BleTransport) this.transport).receive(ubxConfigBlockMessage, 500);
        Boolean.toString(received);
        if (!received) {
            ubxConfigBlockMessage = null;
        }
        if (ubxConfigBlockMessage != null) {
            ubxConfigBlockMessage.items.size();
            for (int i = 0; i < ubxConfigBlockMessage.items.size(); i++) {
                ByteFlagPair byteFlagPair = (ByteFlagPair) ubxConfigBlockMessage.items.get(i);
                Object[] args = new Object[2];
                byte status = byteFlagPair.low;
                String power = "DONTKNOW";
                // Text labels for status 0 to 4 and power 0/1 feed only the formatted string; any
                // other status or power value maps to an empty label. Only the raw low byte
                // decides the result.
                args[0] = status != 0 ? status != 1 ? status != 2 ? status != 3 ? status != 4 ? "" : "OPEN" : "SHORT" : "OK" : "DONTKNOW" : "INIT";
                byte powerState = byteFlagPair.high;
                if (powerState == 0) {
                    power = "OFF";
                } else if (powerState == 1) {
                    power = "ON";
                } else if (powerState != 1) {
                    power = "";
                }
                args[1] = power;
                String.format("status = %s power", args);
                // status 3 is a shorted antenna
                if (((ByteFlagPair) ubxConfigBlockMessage.items.get(i)).low == 3) {
                    return 3;
                }
            }
        }
        return 0;
    }

    /**
     * Takes the rate from readNaviRate; a value of 0 leaves every setting unchanged and sends
     * nothing. Otherwise both measureRate and messageFilter.rate get the value. roverRate becomes
     * -1 when connectionType bit 2 is set and 1 otherwise. The PVT and satellite rates are then
     * resent so that they use the new value.
     */
    public final void applyBaudRate() {
        short rate = readNaviRate();
        if (rate != 0) {
            ((ReceiverSettings) this.settings).measureRate = rate;
            ((ReceiverSettings) this.settings).messageFilter.rate = rate;
            if ((((ReceiverSettings) this.settings).receiverState.connectionType & 2) > 0) {
                ((ReceiverSettings) this.settings).messageFilter.roverRate = (byte) -1;
            } else {
                ((ReceiverSettings) this.settings).messageFilter.roverRate = (byte) 1;
            }
            setNavPvtRate(true);
            setNavSatRate(satRateEnabled);
        }
    }

    public void sendFixedPosition() {
        boolean hasPosition = ((ReceiverSettings) this.settings).receiverState.isRover();
        boolean z = ((ReceiverSettings) this.settings).receiverState.surveyInMode;
        boolean z2 = (!hasPosition || z) ? false : true;
        // The mode value is 1 for survey-in, 2 for a rover not in survey-in, and 0 otherwise;
        // survey-in wins when both hold.
        int i = z ? 1 : z2 ? 2 : 0;
        UbxConfigBlockMessage ubxConfigBlockMessage = new UbxConfigBlockMessage((byte) 0);
        ubxConfigBlockMessage.addByteItem((byte) i, 537067521);
        ubxConfigBlockMessage.addByteItem(z ? ((ReceiverSettings) this.settings).messageFilter.scaleInterval((byte) -1) : (byte) 0, ((ReceiverSettings) this.settings).fixTypeFlag + 546373768);
        if (z) {
            // Survey values are sent as given, except that the accuracy limit is multiplied by
            // 100.
            ubxConfigBlockMessage.addIntItem(1073938448, ((ReceiverSettings) this.settings).receiverState.surveyInMinDuration);
            ubxConfigBlockMessage.addIntItem(1073938449, ((ReceiverSettings) this.settings).receiverState.surveyInAccLimit * 100);
        } else if (hasPosition) {
            ubxConfigBlockMessage.addByteItem((byte) 1, 537067522);
            // Coordinates are scaled by 1e7 and truncated to int. Longitude at most 180 gives
            // 1.8e9, within int range. Height is scaled by 100.
            ubxConfigBlockMessage.addIntItem(1073938441, (int) (((ReceiverSettings) this.settings).receiverState.tmodeLat * 1.0E7d));
            ubxConfigBlockMessage.addIntItem(1073938442, (int) (((ReceiverSettings) this.settings).receiverState.tmodeLon * 1.0E7d));
            ubxConfigBlockMessage.addIntItem(1073938443, (int) (((ReceiverSettings) this.settings).receiverState.tmodeHeight * 100.0d));
            // high precision remainders of the fixed position
            ubxConfigBlockMessage.addByteItem((byte) ((((long) ((((ReceiverSettings) this.settings).receiverState.tmodeLat * 1.0E9d) + 0.5d)) % 100) & 255), 537067532);
            ubxConfigBlockMessage.addByteItem((byte) ((((long) ((((ReceiverSettings) this.settings).receiverState.tmodeLon * 1.0E9d) + 0.5d)) % 100) & 255), 537067533);
            ubxConfigBlockMessage.addByteItem((byte) ((((long) ((((ReceiverSettings) this.settings).receiverState.tmodeHeight * 10000.0d) + 0.5d)) % 100) & 255), 537067534);
        }
        ubxConfigBlockMessage.encode(((BleTransport) this.transport).buffer, false);
        ((BleTransport) this.transport).setSending(true);
    }

    /**
     * The block started here is encoded and sent inside sendChannelConfig, not by this method.
     * When the serial raw mask and rwsGpsOnly allow, a second sendChannelConfig appends to the
     * same block, so its encode carries the first call's items again. A ConfigMessage follows only
     * when mode bit 1 is set.
     */
    public void sendModeConfig() {
        boolean z = true;
        UbxConfigBlockMessage ubxConfigBlockMessage = new UbxConfigBlockMessage((byte) 0);
        // Writes 1 for a rover or survey receiver to the same key that sendPortConfig sets to 0
        // (offset fixTypeFlag × 131072).
        ubxConfigBlockMessage.addByteItem((((ReceiverSettings) this.settings).receiverState.isRover() || ((ReceiverSettings) this.settings).receiverState.isSurvey()) ? (byte) 1 : (byte) 0, ((ReceiverSettings) this.settings).fixTypeFlag * 131072 + 275906564);
        sendChannelConfig(((ReceiverSettings) this.settings).fixTypeFlag, ubxConfigBlockMessage);
        if ((((ReceiverSettings) this.settings).messageFilter.serialRawMask & 81920) == 0 || !((ReceiverSettings) this.settings).rwsGpsOnly) {
            z = false;
        }
        if (z) {
            sendChannelConfig(2, ubxConfigBlockMessage);
        }
        if ((this.mode & 1) > 0) {
            ReceiverTransport receiverTransport = this.receiver;
            ConfigMessage configMessage = new ConfigMessage();
            configMessage.rateFlags = 1;
            configMessage.reserved1 = 0;
            configMessage.rateValue = 0;
            configMessage.outputRate = (byte) 0;
            configMessage.reserved2 = (byte) 0;
            configMessage.reserved3 = (byte) 0;
            configMessage.reserved4 = (byte) 0;
            configMessage.protocolVersion = (byte) -82;
            configMessage.messageId = (byte) 16;
            // Only the low 8 bits of navFlags fit the message. The rate flags and value set
            // earlier are overwritten by the moving-base fields from settings.
            configMessage.navMode = (byte) (((ReceiverSettings) receiverTransport.settings).receiverState.navFlags & 255);
            configMessage.rateFlags = ((ReceiverSettings) receiverTransport.settings).receiverState.movingBaseFlags;
            configMessage.rateValue = ((ReceiverSettings) receiverTransport.settings).receiverState.movingBaseChannel;
            configMessage.reserved1 = 0;
            configMessage.outputRate = ((ReceiverSettings) receiverTransport.settings).messageFilter.scaleInterval((byte) -4);
            configMessage.encode(((BleTransport) receiverTransport.transport).buffer, false);
            ((BleTransport) receiverTransport.transport).setSending(true);
        }
    }

    /**
     * Return codes: 5 when the firmware check fails, 4 for an info-only or early exit, 2 as soon
     * as stopRequested is seen, 6 when mode bit 1 is clear but navFlags is nonzero, 3 for a
     * shorted antenna, and 0 after the full sequence. fixTypeFlag, mode and statusFlags are stored
     * first, because onBeforeStart and every keyed message read them.
     */
    public final int processHandshake(SerialPortConfig serialPortConfig, TrackingService trackingService) {
        ((ReceiverSettings) this.settings).fixTypeFlag = serialPortConfig.msgType;
        if (!checkFirmwareVersion()) {
            return 5;
        }
        this.mode = serialPortConfig.protocolOut;
        this.statusFlags = serialPortConfig.reserved2;
        // dirty is captured before onBeforeStart overwrites it, so a change, or any nonzero
        // statusFlags, triggers loadPreferences.
        boolean z2 = ((ReceiverSettings) this.settings).serviceFlags.dirty;
        onBeforeStart();
        if ((this.statusFlags & 2) > 0) {
            ((ReceiverSettings) this.settings).messageFilter.btRawForced = true;
        }
        if ((this.statusFlags & 4) > 0) {
            ((ReceiverSettings) this.settings).messageFilter.sdRawForced = true;
        }
        if (z2 != ((ReceiverSettings) this.settings).serviceFlags.dirty || this.statusFlags > 0) {
            ((ReceiverSettings) this.settings).loadPreferences();
        }
        byte b = serialPortConfig.protocolIn;
        boolean z3 = (b & 2) != 0;
        ReceiverTransport receiverTransport = this.receiver;
        if (z3 || (b & 4) != 0) {
            // The old serviceMask bit 2 is saved before the branches overwrite serviceMask, then
            // OR'd back at the end. For example, saved 2 with bit 128 set gives 16 | 2 = 18.
            int i = (((ReceiverSettings) receiverTransport.settings).serviceMask & 2) != 0 ? 2 : 0;
            ExtendedPacket extendedPacket = new ExtendedPacket();
            extendedPacket.encode(((BleTransport) receiverTransport.transport).buffer, true);
            ((BleTransport) receiverTransport.transport).setSending(false);
            ExtendedPacket extendedPacket2 = new ExtendedPacket();
            // Waits up to 2000 ms. Without a reply, the text and version fields keep their
            // previous values, while the state flags are still reset.
            if (!((BleTransport) receiverTransport.transport).receive(extendedPacket2, 2000)) {
                extendedPacket2 = null;
            }
            if (extendedPacket2 != null) {
                ((ReceiverSettings) receiverTransport.settings).serviceFlags.deviceInfo.text = new String(extendedPacket2.firstBlock).trim();
            }
            ((ReceiverSettings) receiverTransport.settings).receiverState.hasFix = false;
            ((ReceiverSettings) receiverTransport.settings).receiverState.hasMode = false;
            ((ReceiverSettings) receiverTransport.settings).receiverState.fullNav = (serialPortConfig.protocolIn & 64) != 0;
            // Bit 2 is checked before bit 4, so when both are set only the bit-2 branch runs.
            if ((serialPortConfig.protocolIn & 2) > 0) {
                ((ReceiverSettings) receiverTransport.settings).receiverState.connectionType = 2;
                boolean z5 = (serialPortConfig.protocolIn & 128) > 0;
                if (z5) {
                    ((ReceiverSettings) receiverTransport.settings).receiverState.connectionType = 6;
                    ((ReceiverSettings) receiverTransport.settings).serviceMask = 16;
                }
                ((ReceiverSettings) receiverTransport.settings).receiverState.hasAntenna = z5;
                ((ReceiverSettings) receiverTransport.settings).receiverState.baseLinked = false;
                if (extendedPacket2 != null) {
                    ((ReceiverSettings) receiverTransport.settings).receiverState.firmwareVersion = new String(extendedPacket2.thirdBlock).trim();
                    ((ReceiverSettings) receiverTransport.settings).receiverState.hwVersion = new String(extendedPacket2.fourthBlock).trim();
                }
            } else if ((serialPortConfig.protocolIn & 4) > 0) {
                ((ReceiverSettings) receiverTransport.settings).receiverState.connectionType = 1;
                ((ReceiverSettings) receiverTransport.settings).serviceMask = 0;
                ((ReceiverSettings) receiverTransport.settings).receiverState.mode2 = (byte) 0;
                if (((ReceiverSettings) receiverTransport.settings).receiverState.mode2 == 0) {
                    ((ReceiverSettings) receiverTransport.settings).receiverState.mode2 = (byte) 0;
                }
                ((ReceiverSettings) receiverTransport.settings).receiverState.hasAntenna = false;
                if (extendedPacket2 != null) {
                    ((ReceiverSettings) receiverTransport.settings).receiverState.firmwareBuild = new String(extendedPacket2.thirdBlock).trim();
                    ((ReceiverSettings) receiverTransport.settings).receiverState.hardwareBuild = new String(extendedPacket2.fourthBlock).trim();
                }
            }
            ((ReceiverSettings) receiverTransport.settings).serviceFlags.settingsLoaded = true;
            ((ReceiverSettings) receiverTransport.settings).serviceMask = i | ((ReceiverSettings) receiverTransport.settings).serviceMask;
            applyBaudRate();
            return 4;
        }
        // Bits 8, 16 and 32 mark an input-only setup. connectionType loses bits 2 and 4, and also
        // bit 1 unless bit 32 is set. For example, 7 becomes 1 with bit 32 set and 0 without.
        // navFlags ends as 32 or 8; the earlier assignment of b is overwritten.
        if ((b & 8) != 0 || (b & 16) != 0 || (b & 32) != 0) {
            boolean rtcmInput = (b & 32) != 0;
            ConnectionConfig receiverState = ((ReceiverSettings) receiverTransport.settings).receiverState;
            receiverState.navFlags = b;
            ((ReceiverSettings) receiverTransport.settings).serviceFlags.settingsLoaded = false;
            int connectionType = receiverState.connectionType;
            receiverState.connectionType = connectionType & ~6;
            if (!rtcmInput) {
                receiverState.connectionType = connectionType & ~7;
            }
            receiverState.navFlags = rtcmInput ? 32 : 8;
            receiverTransport.applyRate(8, true);
            applyBaudRate();
            return 4;
        }
        // Any statusFlags value above 1 (bit 2 or 4 set) ends the handshake here with 4.
        if (this.statusFlags > 1) {
            return 4;
        }
        TimeMessage lastTime = (TimeMessage) receiverTransport.timeMessage;
        if (lastTime != null && (lastTime.sequenceId & 1) > 0) {
            return 4;
        }
        if (receiverTransport.boardConnected) {
            setPollRate(0, true);
        }
        if (this.stopRequested) {
            return 2;
        }
        // Without mode bit 1, a receiver with nonzero navFlags is not configured further.
        if ((this.mode & 1) == 0 && ((ReceiverSettings) this.settings).receiverState.navFlags != 0) {
            return 6;
        }
        // Zeroes six keyed rates first, so the steps below start from a known state. Three of
        // these keys (…308, …193, …768) are set again later in the sequence.
        UbxConfigBlockMessage ubxConfigBlockMessage = new UbxConfigBlockMessage((byte) 0);
        ubxConfigBlockMessage.addByteItem((byte) 0, ((ReceiverSettings) this.settings).fixTypeFlag + 546374248);
        ubxConfigBlockMessage.addByteItem((byte) 0, ((ReceiverSettings) this.settings).fixTypeFlag + 546373768);
        ubxConfigBlockMessage.addByteItem((byte) 0, ((ReceiverSettings) this.settings).fixTypeFlag + 546374308);
        ubxConfigBlockMessage.addByteItem((byte) 0, ((ReceiverSettings) this.settings).fixTypeFlag + 546373638);
        ubxConfigBlockMessage.addByteItem((byte) 0, ((ReceiverSettings) this.settings).fixTypeFlag + 546373653);
        ubxConfigBlockMessage.addByteItem((byte) 0, ((ReceiverSettings) this.settings).fixTypeFlag + 546374193);
        ubxConfigBlockMessage.encode(((BleTransport) this.transport).buffer, false);
        ((BleTransport) this.transport).setSending(true);
        setNavSatRate(satRateEnabled);
        if (this.stopRequested) {
            return 2;
        }
        UbxConfigBlockMessage ubxConfigBlockMessage2 = new UbxConfigBlockMessage((byte) 0);
        ubxConfigBlockMessage2.addByteItem((byte) 1, 279117871);
        ubxConfigBlockMessage2.addByteItem((byte) 1, 279117870);
        ubxConfigBlockMessage2.addByteItem((byte) 1, 279117875);
        ubxConfigBlockMessage2.encode(((BleTransport) this.transport).buffer, false);
        ((BleTransport) this.transport).setSending(true);
        if (this.stopRequested) {
            return 2;
        }
        sendTimingConfig();
        if (this.stopRequested) {
            return 2;
        }
        sendMeasurementConfig();
        if (this.stopRequested) {
            return 2;
        }
        sendNavConfig();
        if (this.stopRequested) {
            return 2;
        }
        sendNavSettings();
        if (this.stopRequested) {
            return 2;
        }
        // A result of 3 from the antenna check aborts before the signal, port and rate steps.
        int iCheckAntennaStatus = checkAntennaStatus();
        if (iCheckAntennaStatus > 0) {
            return iCheckAntennaStatus;
        }
        if (this.stopRequested) {
            return 2;
        }
        sendSignalConfig();
        if (((ReceiverSettings) this.settings).assistedGnss) {
            sendFirmwareBlocks(trackingService, ((ReceiverSettings) this.settings).bluetoothPairedIsBle);
        }
        if (this.stopRequested) {
            return 2;
        }
        trackingService.handleKeyPress(-2);
        setNavPvtRate(true);
        // Unlike sendPortConfig, this flag counts the low 16 bits of the bt masks. sendPortConfig
        // ignores the value anyway.
        boolean z = (((ReceiverSettings) this.settings).messageFilter.btMsgs & 65535) > 0 || (((ReceiverSettings) this.settings).messageFilter.btMsgsExt & 65535) > 0;
        sendPortConfig(2000, z);
        if (this.stopRequested) {
            return 2;
        }
        sendSignalRates();
        if (this.stopRequested) {
            return 2;
        }
        onAfterConfigure();
        return 0;
    }

    /**
     * Appends RTCM rate items to the caller's block, each key being a base plus i (fixTypeFlag or
     * 2), then encodes and sends the whole block. A ConfigPacket2 follows. Items for each
     * constellation are nonzero only when that constellation is enabled and rtcmVersion is 0. The
     * survey items are left out when rtkHeartbeat is set.
     */
    public final void sendChannelConfig(int i, UbxConfigBlockMessage ubxConfigBlockMessage) {
        ReceiverConfig receiverConfig = ((ReceiverSettings) this.settings).messageFilter;
        ubxConfigBlockMessage.addByteItem(receiverConfig.scaleInterval(receiverConfig.rtcm1005Rate), 546374333 + i);
        if (!((ReceiverSettings) this.settings).rtkHeartbeat) {
            ubxConfigBlockMessage.addByteItem(receiverConfig.scaleInterval(receiverConfig.surveyRate), 546374398 + i);
            ubxConfigBlockMessage.addByteItem(receiverConfig.scaleInterval(receiverConfig.surveyMsm4Rate), 546374529 + i);
        }
        // The glonassEpochRate item is always added, but its value is forced to 0 when rtcmVersion
        // is 1.
        ubxConfigBlockMessage.addByteItem(((ReceiverSettings) this.settings).receiverState.rtcmVersion != 1 ? receiverConfig.scaleInterval(receiverConfig.glonassEpochRate) : (byte) 0, 546374403 + i);
        ubxConfigBlockMessage.addByteItem((((ReceiverSettings) this.settings).gpsEnabled && ((ReceiverSettings) this.settings).receiverState.rtcmVersion == 0) ? receiverConfig.scaleInterval(receiverConfig.msm7Rate) : (byte) 0, 546374348 + i);
        ubxConfigBlockMessage.addByteItem((((ReceiverSettings) this.settings).galileoEnabled && ((ReceiverSettings) this.settings).receiverState.rtcmVersion == 0) ? receiverConfig.scaleInterval(receiverConfig.msm7Rate) : (byte) 0, 546374424 + i);
        ubxConfigBlockMessage.addByteItem((((ReceiverSettings) this.settings).beidouEnabled && ((ReceiverSettings) this.settings).receiverState.rtcmVersion == 0) ? receiverConfig.scaleInterval(receiverConfig.msm7Rate) : (byte) 0, 546374358 + i);
        ubxConfigBlockMessage.addByteItem((((ReceiverSettings) this.settings).glonassEnabled && ((ReceiverSettings) this.settings).receiverState.rtcmVersion == 0) ? receiverConfig.scaleInterval(receiverConfig.msm7Rate) : (byte) 0, 546374353 + i);
        byte bScaleInterval = (((ReceiverSettings) this.settings).gpsEnabled && ((ReceiverSettings) this.settings).receiverState.rtcmVersion == 0) ? receiverConfig.scaleInterval(receiverConfig.msm4Rate) : (byte) 0;
        byte bScaleInterval2 = (((ReceiverSettings) this.settings).beidouEnabled && ((ReceiverSettings) this.settings).receiverState.rtcmVersion == 0) ? receiverConfig.scaleInterval(receiverConfig.msm4Rate) : (byte) 0;
        byte bScaleInterval3 = (((ReceiverSettings) this.settings).glonassEnabled && ((ReceiverSettings) this.settings).receiverState.rtcmVersion == 0) ? receiverConfig.scaleInterval(receiverConfig.msm4Rate) : (byte) 0;
        byte bScaleInterval4 = (((ReceiverSettings) this.settings).galileoEnabled && ((ReceiverSettings) this.settings).receiverState.rtcmVersion == 0) ? receiverConfig.scaleInterval(receiverConfig.msm4Rate) : (byte) 0;
        ubxConfigBlockMessage.addByteItem(bScaleInterval, 546374494 + i);
        ubxConfigBlockMessage.addByteItem(bScaleInterval4, 546374504 + i);
        ubxConfigBlockMessage.addByteItem(bScaleInterval2, 546374509 + i);
        ubxConfigBlockMessage.addByteItem(bScaleInterval3, 546374499 + i);
        ubxConfigBlockMessage.encode(((BleTransport) this.transport).buffer, false);
        receiverConfig.scaleInterval(receiverConfig.surveyRate);
        receiverConfig.scaleInterval(receiverConfig.surveyMsm4Rate);
        ((BleTransport) this.transport).setSending(true);
        // The packet starts with all 32 signal ids 0 and flags 1. Ids are then packed from index 0
        // in a fixed order. For example, with rtcmVersion 2 and only GLONASS and BeiDou enabled,
        // ids[0] is 85, ids[1] is 125 and enabled is true. Any rtcmVersion other than 1 or 2
        // leaves it disabled with all ids 0.
        ConfigPacket2 configPacket2 = new ConfigPacket2();
        configPacket2.enabled = false;
        configPacket2.signalIds = new byte[32];
        configPacket2.signalFlags = new byte[32];
        configPacket2.protocolVersion = (byte) -77;
        configPacket2.messageId = (byte) 66;
        configPacket2.payloadLength = 66;
        for (int i2 = 0; i2 < 32; i2++) {
            configPacket2.signalIds[i2] = 0;
            configPacket2.signalFlags[i2] = 1;
        }
        int i3 = ((ReceiverSettings) this.settings).receiverState.rtcmVersion;
        byte b = 0;
        boolean z = false;
        if (i3 != 1) {
            if (i3 == 2) {
                boolean z2 = true;
                if (((ReceiverSettings) this.settings).gpsEnabled) {
                    configPacket2.signalIds[0] = 75;
                    b = 1;
                }
                if (((ReceiverSettings) this.settings).glonassEnabled) {
                    configPacket2.signalIds[b] = 85;
                    b = (byte) (b + 1);
                }
                if (((ReceiverSettings) this.settings).galileoEnabled) {
                    configPacket2.signalIds[b] = 95;
                    b = (byte) (b + 1);
                }
                if (((ReceiverSettings) this.settings).gnssGpsFlag) {
                    configPacket2.signalIds[b] = 115;
                    b = (byte) (b + 1);
                }
                if (((ReceiverSettings) this.settings).beidouEnabled) {
                    configPacket2.signalIds[b] = 125;
                    b = (byte) (b + 1);
                }
                if (b <= 0) {
                    z2 = false;
                }
                z = z2;
            }
        } else {
            boolean z3 = ((ReceiverSettings) this.settings).gpsEnabled;
            if (z3) {
                configPacket2.signalIds[0] = 4;
                b = 1;
            }
            if (((ReceiverSettings) this.settings).glonassEnabled) {
                configPacket2.signalIds[b] = 12;
                b = (byte) (b + 1);
            }
            // With rtcmVersion 1 the packet is enabled only if GPS or GLONASS contributed an id.
            if (z3 || ((ReceiverSettings) this.settings).glonassEnabled) {
                z = true;
            }
        }
        configPacket2.enabled = z;
        configPacket2.encode(((BleTransport) this.transport).buffer, false);
        ((BleTransport) this.transport).setSending(true);
        Byte.toString(receiverConfig.scaleInterval(receiverConfig.rtcm1005Rate));
    }
}
