/*
 * Drives a GNSS receiver reached over a Bluetooth transport. Each step builds a binary
 * configuration or poll packet, writes it into the transport's shared ByteBuffer, sends it and
 * usually pauses for a fixed time. pollState runs the connect-time sequence: it can first
 * reprogram the serial bridge with text commands, then read the receiver's port configuration into
 * the settings, then push measurement, timing, output-rate, port and power settings in order,
 * checking stopRequested between groups. applySettings replays most of that sequence later and
 * turns on transport batching when the board reports itself connected. A ReceiverTransport that
 * shares the same settings and transport holds the board state (connected flag, time message) that
 * several methods read, and updateFirmware streams a downloaded image in acknowledged chunks and
 * reports progress through LiveData.
 */
package app.bt;

import android.content.Context;
import android.os.PowerManager;

import app.device.DeviceController;

import app.gnss.RtkOptions;
import app.gnss.AntennaDecoder;
import app.gnss.ChunkWriter;
import app.gnss.CommandPacket;
import app.gnss.UbxNamedMessage;
import app.gnss.ConfigPacket;
import app.gnss.ControlMessage;
import app.gnss.EspInfoDecoder;
import app.gnss.ListPacket;
import app.gnss.MeasurementRate;
import app.gnss.AntennaConfig;
import app.gnss.NameEntry;
import app.gnss.ResetCommand;
import app.gnss.SerialPortConfig;
import app.gnss.ShortConfigPacket;
import app.gnss.SimpleChunkWriter;
import app.gnss.StatusPacket;
import app.gnss.TextPacket;
import app.gnss.TimeMessage;
import app.gnss.UbxStatusMessage;
import app.gnss.VariablePacket;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import app.session.ReceiverTransport;

import app.ble.firmware.BleTransport;
import app.ble.firmware.FirmwareDownloader;
import app.ble.firmware.UploadProgress;

import app.gnss.BinaryMessage;

import app.tiles.NumberParser;

/**
 * Every method here encodes into the transport's single buffer and then sends, so each packet has
 * to be sent before the next one is encoded into that buffer.
 */
public class UbxGpsController extends DeviceController
{
    /**
     * Screen state last applied by setScreenState. It starts true, so a non-forced call with true
     * does nothing until the state has actually changed.
     */
    public boolean screenOn;
    public byte mode;
    /**
     * Stored choice for satellite message output. pollState and applySettings send it again, and
     * restartConfig clears it so later reapplications keep that output at rate 0.
     */
    public boolean satRateEnabled;
    /**
     * Holds the same settings and transport objects as this controller (assigned in the
     * constructor); findPortConfig fills in its connected flag and time message.
     */
    public final ReceiverTransport receiver;
    /**
     * Created on the first sendPoll call and reused by every later poll.
     */
    public UbxStatusMessage statusPoll;

    public UbxGpsController(ReceiverSettings settings, BleTransport transport)
    {
        super(settings, 9, transport);
        screenOn = true;
        mode = 0;
        satRateEnabled = true;
        statusPoll = null;
        // The helper starts disconnected and with no time message; it only becomes connected when
        // findPortConfig reads a nonzero protocolIn.
        ReceiverTransport rx = new ReceiverTransport();
        rx.timeMessage = null;
        rx.boardConnected = false;
        rx.settings = settings;
        rx.transport = transport;
        receiver = rx;
    }

    @Override
    public final boolean shouldDecode()
    {
        // False until findPortConfig has seen a nonzero protocolIn, and recomputed on each
        // successful query.
        return receiver.boardConnected;
    }

    /**
     * Returns 0 after the full sequence. Returns 2 when stopRequested is seen at a checkpoint,
     * when ublxM8p is set, or when no port-configuration reply equals 1. Returns 1 after the
     * identity-only path, and 5 when both port-configuration queries fail. For example, a mode-1
     * transport whose waiting port configs reply 2, 2, 2, 2 returns 2 without sending any GNSS
     * settings.
     */
    @Override
    public int pollState(Context ctx, TrackingService svc)
    {
        // The text-command helpers below write into this same buffer, and each rewinds it before
        // putting bytes in.
        ByteBuffer tmp = ((BleTransport) super.transport).buffer;
        // Mode 1 uses the text-command path through the serial bridge; other modes go straight to
        // the receiver packets.
        if (((ReceiverSettings) super.settings).isMode(1))
        {
            // Without setup, the bridge speed is changed. A port configuration is sent without
            // waiting, between the "9600" and "115K" baud commands, and each baud command begins
            // with its own sync sequence.
            if (!((BleTransport) super.transport).needsSetup())
            {
                sendEscapeSequence(tmp);
                if (super.stopRequested)
                {
                    return 2;
                }
                sendBaudCommand(tmp, "9600");
                sendPortConfig(0, false);
                sendBaudCommand(tmp, "115K");
                if (super.stopRequested)
                {
                    return 2;
                }
                BleTransport.sleep(50);
                if (super.transport != null)
                {
                    // The finally block makes sure the escape sequence follows the "F,1\r" write
                    // even if that write throws.
                    try
                    {
                        sendSyncSequence(tmp);
                        tmp.rewind();
                        // Four characters, which matches the writeRaw length of 4.
                        tmp.put("F,1\r".getBytes());
                        ((BleTransport) super.transport).writeRaw(4, false);
                        BleTransport.sleep(150);
                    }
                    finally
                    {
                        sendEscapeSequence(tmp);
                    }
                }
                BleTransport.sleep(50);
                // The first call does not wait and so always returns 4. Only the waiting call that
                // follows decides whether to retry.
                sendPortConfig(0, false);
                int r = sendPortConfig(2000, false);
                if (super.stopRequested)
                {
                    return 2;
                }
                // Up to three more waiting calls of 3000 each. For example, replies 2, 2, 1 stop
                // after the second retry, and any value other than 1 after all four waiting calls
                // ends with 2.
                for (int i = 0; i < 3; i++)
                {
                    if (r == 1)
                        break;
                    r = sendPortConfig(3000, false);
                    if (super.stopRequested)
                    {
                        return 2;
                    }
                }
                if (r != 1)
                {
                    return 2;
                }
            }
            else
            {
                // On success the finally block writes the escape sequence a second time, after the
                // explicit one. If an earlier write throws, it is written only once.
                try
                {
                    sendSyncSequence(tmp);
                    sendIdentity(tmp);
                    sendEscapeSequence(tmp);
                    // The return value 1 is fixed before the finally block runs.
                    return 1;
                }
                finally
                {
                    sendEscapeSequence(tmp);
                }
            }
        }
        else
        {
            // ublxM8p boards stop here with 2, before any configuration is sent.
            if (((ReceiverSettings) super.settings).ublxM8p)
                return 2;
            // With mode flag 1, the receiver's current port configuration is read first. Its baud
            // rate and message type are copied into the settings, and sendPortConfig sends them
            // back later.
            if (((ReceiverSettings) super.settings).hasModeFlag(1))
            {
                SerialPortConfig portConfig = findPortConfig();
                if (portConfig == null)
                {
                    return 5;
                }
                ((ReceiverSettings) super.settings).baudRate = portConfig.baudRate;
                ((ReceiverSettings) super.settings).fixTypeFlag = portConfig.msgType;
            }
        }
        // Common sequence for both paths. stopRequested is checked only between groups, so a stop
        // raised during a group takes effect at the next checkpoint.
        sendMeasurementConfig();
        sendTimingConfig();
        sendNavConfig();
        setNavSatRate(satRateEnabled);
        if (super.stopRequested)
            return 2;
        sendNavSettings();
        // Firmware blocks go out only with assisted GNSS on. The BLE pairing flag selects sending
        // with no pause between blocks.
        if (((ReceiverSettings) super.settings).assistedGnss)
            sendFirmwareBlocks(svc, ((ReceiverSettings) super.settings).bluetoothPairedIsBle);
        if (super.stopRequested)
            return 2;
        setNavPvtRate(true);
        sendRateDefaults();
        // Sent only if either Bluetooth message mask has a bit in its low 16 bits. For example,
        // btMsgs of 0x10000 and btMsgsExt of 0 gives 0 for both tests, so the call is skipped.
        ReceiverConfig rc = ((ReceiverSettings) super.settings).messageFilter;
        if ((rc.btMsgs & 0xffff) > 0 || (rc.btMsgsExt & 0xffff) > 0)
            sendPortConfig(2000, true);
        sendSignalRates();
        if (super.stopRequested)
            return 2;
        sendPowerSaveConfig();
        if (super.stopRequested)
            return 2;
        // Forcing makes power mode, measurement period and transport timeouts go out even when
        // screenOn already matches the device. "power" is the PowerManager service name.
        setScreenState(((PowerManager) ctx.getSystemService("power")).isScreenOn(), true);
        return 0;
    }

    @Override
    public void pollNavMessage(byte ch)
    {
        // Opcode 1 with the channel as argument, encoded with flag true, followed by a 150 ms
        // pause after the send.
        AntennaDecoder msg = new AntennaDecoder();
        msg.opcode = 1;
        msg.argument = ch;
        msg.encode(((BleTransport) super.transport).buffer, true);
        ((BleTransport) super.transport).send(false);
        BleTransport.sleep(150);
    }

    @Override
    public void requestTime()
    {
        // Passes false. findPortConfig passes true and stores the result as the time message.
        receiver.requestTime(false);
    }

    @Override
    public void pollGnssConfig()
    {
        // Uses the same level, paused and enableFlag fields as the start of sendMeasurementConfig,
        // but with no slots and encoded with flag true. The level is 60 in RTK mode and 32
        // otherwise.
        RtkOptions decoder = new RtkOptions();
        ReceiverSettings cfg = (ReceiverSettings) super.settings;
        boolean wide = cfg.rtkMode;
        boolean l2 = cfg.qzssL1s;
        decoder.paused = wide;
        decoder.enableFlag = l2;
        byte command = (byte) (wide ? 60 : 32);
        decoder.level = command;
        decoder.encode(((BleTransport) super.transport).buffer, true);
        ((BleTransport) super.transport).send(false);
    }

    @Override
    public final boolean requestEspInfo()
    {
        // Reads the helper's transport, which is the object this controller also holds. Returns
        // true whenever it is non-null, without waiting for any reply.
        BleTransport transport = (BleTransport) receiver.transport;
        boolean ok = false;
        if (transport != null)
        {
            EspInfoDecoder decoder = new EspInfoDecoder();
            ByteBuffer tmp = transport.buffer;
            decoder.encode(tmp, true);
            transport.send(false);
            ok = true;
        }
        return ok;
    }

    @Override
    public void pollBoardState()
    {
        // Sends the button reset packet and then the resume packet; each is skipped when there is
        // no transport.
        sendButtonReset();
        sendResume();
    }

    @Override
    public void reset(int mode)
    {
        // Only mode 1 sends anything, namely reset type 2 with mask 0 and then a 150 ms pause;
        // every other value is ignored.
        if (mode == 1)
        {
            ResetCommand command = new ResetCommand();
            command.resetMask = 0;
            command.resetType = 2;
            command.encode(((BleTransport) super.transport).buffer, false);
            ((BleTransport) super.transport).send(true);
            BleTransport.sleep(150);
        }
    }

    @Override
    public final void sendListCommand(byte cmd, String arg)
    {
        ReceiverTransport transport = receiver;
        ReceiverSettings settings = (ReceiverSettings) transport.settings;
        // Nothing is sent unless findPortConfig saw bit 0x8 in protocolIn.
        boolean enabled = settings.boardFeatures.listCommands;
        if (enabled)
        {
            ListPacket msg = new ListPacket();
            msg.kind = cmd;
            msg.entries.clear();
            // Commands 0 and 4 each carry arg as one entry. The else-if belongs to the test for 4,
            // so command 0 never reaches the splitting branch.
            if (cmd == 0)
            {
                NameEntry e = new NameEntry();
                e.setName(arg);
                msg.entries.add(e);
            }
            if (cmd == 4)
            {
                NameEntry tail = new NameEntry();
                tail.setName(arg);
                msg.entries.add(tail);
            }
            else if (cmd == 2 || cmd == 1)
            {
                // For commands 1 and 2, arg is split with NumberParser.split and each non-empty
                // piece becomes its own entry. For example, pieces "a", "" and "b" give two
                // entries. Any other command is sent with an empty entry list.
                Object result = NumberParser.split(10, arg);
                for (int i = 0; i < ((String[]) result).length; i++)
                {
                    if (!((String[]) result)[i].equals(""))
                    {
                        NameEntry e = new NameEntry();
                        e.setName(((String[]) result)[i]);
                        msg.entries.add(e);
                    }
                }
            }
            BleTransport transport2 = (BleTransport) transport.transport;
            // Encoded with flag false and sent with true, the same pairing used by the
            // configuration packets in this class.
            msg.encode(transport2.buffer, false);
            transport2.send(true);
        }
    }

    @Override
    public final void sendNamedList(String name, ArrayList entries)
    {
        ReceiverTransport rx = receiver;
        ReceiverSettings settings = (ReceiverSettings) rx.settings;
        boolean enabled = settings.boardFeatures.listCommands;
        if (enabled)
        {
            // Kind 8 carries the name as its single entry. The caller's list is assigned as ids
            // directly; no copy is made here.
            ListPacket packet = new ListPacket();
            packet.kind = 8;
            packet.entries.clear();
            NameEntry entry = new NameEntry();
            entry.setName(name);
            packet.entries.add(entry);
            packet.ids = entries;
            BleTransport link = (BleTransport) rx.transport;
            packet.encode(link.buffer, false);
            link.send(true);
        }
    }

    @Override
    public final void sendPoll()
    {
        // Lazily created, so every poll encodes the same message object.
        if (statusPoll == null)
        {
            UbxStatusMessage query = new UbxStatusMessage(1);
            statusPoll = query;
        }
        UbxStatusMessage current = statusPoll;
        current.encode(((BleTransport) super.transport).buffer, true);
        ((BleTransport) super.transport).send(false);
    }

    @Override
    public final void setButtonSuffix(String suffix)
    {
        ReceiverTransport transport = receiver;
        // Only for a connected board. Mode 1 carries the suffix as the name.
        if (transport.boardConnected)
        {
            UbxNamedMessage config = new UbxNamedMessage();
            config.name = suffix;
            config.mode = 1;
            String msg = String.format("UbxCfgBtnSuffix suffix:%s", suffix);
            BleTransport link = (BleTransport) transport.transport;
            config.encode(link.buffer, false);
            link.send(true);
        }
    }

    @Override
    public final void clearButtonSuffix()
    {
        ReceiverTransport transport = receiver;
        // Mode 2 with enabled set and no name.
        if (transport.boardConnected)
        {
            UbxNamedMessage config = new UbxNamedMessage();
            config.enabled = true;
            config.mode = 2;
            BleTransport link = (BleTransport) transport.transport;
            config.encode(link.buffer, false);
            link.send(true);
        }
    }

    @Override
    public void sendSignalRates()
    {
        // Two class-2 messages: id 21 at the filter's active interval, then id 19 at rawRateBit0
        // passed through scaleInterval.
        byte rate = ((ReceiverSettings) super.settings).messageFilter.getActiveInterval();
        sendUbxPacket((byte) 2, (byte) 21, rate);
        Integer.toString(rate);
        ReceiverConfig cfg = ((ReceiverSettings) super.settings).messageFilter;
        byte tick = cfg.scaleInterval(cfg.rawRateBit0);
        sendUbxPacket((byte) 2, (byte) 19, tick);
        Integer.toString(tick);
    }

    public final void sendIdentity(ByteBuffer buffer)
    {
        // device name
        buffer.rewind();
        // Each of the three commands is written with its exact length and followed by a 1.5 s
        // pause, about 4.5 s in total. String.length serves as the byte count here because the
        // text is plain ASCII.
        String text = String.format("SN,%s\r", "FIELD-RECEIVER");
        buffer.put(text.getBytes());
        ((BleTransport) super.transport).writeRaw(text.length(), false);
        BleTransport.sleep(1500);

        buffer.rewind();
        buffer.put("SU,96\r".getBytes());
        ((BleTransport) super.transport).writeRaw(6, false);
        BleTransport.sleep(1500);

        buffer.rewind();
        buffer.put("R,1\r".getBytes());
        ((BleTransport) super.transport).writeRaw(4, false);
        BleTransport.sleep(1500);
    }

    public final void sendBaudCommand(ByteBuffer buffer, String speed)
    {
        // Returns without writing anything when there is no transport; otherwise a sync sequence
        // precedes "U,<speed>,N\r".
        if (super.transport == null)
            return;

        sendSyncSequence(buffer);

        buffer.rewind();
        String text = String.format("U,%s,N\r", speed);
        buffer.put(text.getBytes());
        ((BleTransport) super.transport).writeRaw(text.length(), false);
        BleTransport.sleep(150);
    }

    public int sendMeasurementConfig()
    {
        // Returns 0 when there is no transport and 1 after the packet is sent.
        if (super.transport == null)
        {
            return 0;
        }
        RtkOptions cfg = new RtkOptions();
        ReceiverSettings opts = (ReceiverSettings) super.settings;
        boolean wide = opts.rtkMode;
        boolean l2 = opts.qzssL1s;
        cfg.paused = wide;
        cfg.enableFlag = l2;
        byte measure = (byte) (wide ? 60 : 32);
        cfg.level = measure;

        // This replaces the level taken from rtkMode, so the encoded level is 28 with ublxM8p and
        // 32 otherwise.
        boolean legacy = ((ReceiverSettings) super.settings).ublxM8p;
        cfg.riggedSlots = legacy;
        measure = (byte) (legacy ? 28 : 32);
        cfg.level = measure;
        // Clears slots 0 through 6 first. Each is then filled by one setSlot call, in the order 0,
        // 5, 1, 6, 2, 3, 4.
        for (int i = 0; i <= 6; i++)
        {
            cfg.slots[i].valid = false;
        }
        cfg.payloadLength = 4;

        ReceiverSettings prefs = (ReceiverSettings) super.settings;
        // Each call passes the slot index, two fixed numbers, an enable value (the given constant
        // when the matching flag is set, else 0) and the shared rtkHeartbeat. Slot 5 follows
        // gnssGpsFlag.
        cfg.setSlot((byte) 0, 8, 16, prefs.gpsEnabled ? 65537 : 0, prefs.rtkHeartbeat);
        ReceiverSettings forQzss = (ReceiverSettings) super.settings;
        cfg.setSlot((byte) 5, 3, 3, forQzss.gnssGpsFlag ? 327681 : 0, forQzss.rtkHeartbeat);
        ReceiverSettings forSbas = (ReceiverSettings) super.settings;
        cfg.setSlot((byte) 1, 1, 3, forSbas.sbasEnabled ? 65537 : 0, forSbas.rtkHeartbeat);
        ReceiverSettings forGlonass = (ReceiverSettings) super.settings;
        cfg.setSlot((byte) 6, 8, 14, forGlonass.glonassEnabled ? 65537 : 0, forGlonass.rtkHeartbeat);
        ReceiverSettings forGalileo = (ReceiverSettings) super.settings;
        cfg.setSlot((byte) 2, 4, 8, forGalileo.galileoEnabled ? 65537 : 0, forGalileo.rtkHeartbeat);
        ReceiverSettings forBeidou = (ReceiverSettings) super.settings;
        cfg.setSlot((byte) 3, 8, 16, forBeidou.beidouEnabled ? 65537 : 0, forBeidou.rtkHeartbeat);
        ReceiverSettings forImes = (ReceiverSettings) super.settings;
        cfg.setSlot((byte) 4, 0, 8, forImes.imesEnabled ? 65537 : 0, forImes.rtkHeartbeat);

        ReceiverSettings forFlags = (ReceiverSettings) super.settings;
        // Bit 0x1 for L1S, 0x2 for CLAS and 0x4 for MADOCA. For example, L1S plus MADOCA gives
        // 0x5, and none gives 0.
        byte flags = 0;
        if (forFlags.qzssL1s)
        {
            flags = (byte) (flags | 0x1);
        }
        if (forFlags.qzssClas)
        {
            flags = (byte) (flags | 0x2);
        }
        if (forFlags.qzssMadoca)
        {
            flags = (byte) (flags | 0x4);
        }
        cfg.auxValue = flags;

        cfg.encode(((BleTransport) super.transport).buffer, false);
        ((BleTransport) super.transport).send(true);
        return 1;
    }

    public void setNavPvtRate(boolean enable)
    {
        // Class 1, id 7. When enabled, the rate is roverRate passed through scaleInterval; when
        // disabled, 0 is sent.
        byte rate = enable ? ((ReceiverSettings) super.settings).messageFilter.scaleInterval(((ReceiverSettings) super.settings).messageFilter.roverRate) : 0;
        sendUbxPacket((byte) 1, (byte) 7, rate);
        String text = String.format("CMD changeNavPvtRate=%d %d", Integer.valueOf((int) rate), 1);
    }

    public void setNavSatRate(boolean enable)
    {
        // Class 1, id 53. When enabled, the rate is scaleInterval applied to -1; when disabled, 0.
        byte rate = enable ? ((ReceiverSettings) super.settings).messageFilter.scaleInterval((byte) -1) : 0;
        sendUbxPacket((byte) 1, (byte) 53, rate);
        String text = String.format("CMD changeNavSatRate=%d %d", Integer.valueOf((int) rate), 1);
    }

    public void sendNavConfig()
    {
        if (super.transport == null) {
            return;
        }
        MeasurementRate cfg = new MeasurementRate();
        // The measurement period comes straight from measureRate in the settings.
        cfg.periodMs = ((ReceiverSettings) super.settings).measureRate;
        BleTransport link = (BleTransport) super.transport;
        cfg.encode(link.buffer, false);
        ((BleTransport) super.transport).send(true);
    }

    public void sendTimingConfig()
    {
        if (super.transport == null) {
            return;
        }
        ConfigPacket config = new ConfigPacket();
        ReceiverSettings settings = (ReceiverSettings) super.settings;
        // Both settings are narrowed to byte, so only their low eight bits are encoded.
        config.power = (byte) settings.ubxCnoThreshold;
        config.fixRate = (byte) settings.ubxMinElevation;
        ReceiverConfig filter = settings.messageFilter;
        boolean doppler = settings.staticHold;
        // Static hold sets enabled to 30 and picks a timeout from the filter rate; without static
        // hold both are 0.
        int flags = doppler ? 30 : 0;
        config.enabled = (byte) flags;
        ReceiverSettings s2 = (ReceiverSettings) super.settings;
        // cutoff shrinks as the measurement period grows
        int dopplerCpu = s2.staticHold ? ((filter.rate <= 56) ? 250 : (filter.rate <= 100) ? 200 : (filter.rate <= 125) ? 180 : (filter.rate <= 200) ? 100 : (filter.rate <= 250) ? 80 : (filter.rate > 500) ? 20 : 30) : 0;
        // For example, a rate of 120 gives 180, 300 gives 30 and 600 gives 20. The byte cast keeps
        // the low eight bits, so 250, 200 and 180 are held as the signed values -6, -56 and -76.
        config.timeout = (byte) dopplerCpu;
        ReceiverSettings s3 = (ReceiverSettings) super.settings;
        // A rover state or staticRover forces mode 2; otherwise the configured navDynamics is
        // used.
        if (s3.receiverState.isRover() || ((ReceiverSettings) super.settings).staticRover)
            config.mode = 0x2;
        else
            config.mode = ((ReceiverSettings) super.settings).navDynamics;
        BleTransport link = (BleTransport) super.transport;
        config.encode(link.buffer, false);
        ((BleTransport) super.transport).send(true);
        // After a 150 ms pause, the transport is checked again before a StatusPacket goes out
        // carrying the same threshold value as power.
        BleTransport.sleep(150);
        if (super.transport != null)
        {
            StatusPacket status = new StatusPacket();
            status.flagC = (byte) ((ReceiverSettings) super.settings).ubxCnoThreshold;
            BleTransport link2 = (BleTransport) super.transport;
            status.encode(link2.buffer, false);
            ((BleTransport) super.transport).send(true);
        }
    }

    public int sendPortConfig(int size, boolean flag)
    {
        // Returns 0 without a transport. Returns 4 when size is 0 or less (it sleeps 150 ms
        // instead of waiting). Otherwise it returns waitAck's result for size.
        if (super.transport == null) {
            return 0;
        }
        ReceiverSettings settings = (ReceiverSettings) super.settings;
        int baud = settings.baudRate;
        SerialPortConfig msg = new SerialPortConfig();
        msg.msgType = (byte) settings.fixTypeFlag;
        msg.baudRate = baud;
        // ublxM8p boards send dataBits 0x33.
        if (settings.ublxM8p)
        {
            msg.dataBits = 0x33;
        }
        // flag sets stopBits to 0x3, but a rover or survey state then overwrites it with 0x33
        // whatever the flag is.
        if (flag)
        {
            msg.stopBits = 0x3;
        }
        if (settings.receiverState.isRover() || ((ReceiverSettings) super.settings).receiverState.isSurvey())
        {
            msg.stopBits = 0x33;
        }
        BleTransport link = (BleTransport) super.transport;
        msg.encode(link.buffer, false);
        ((BleTransport) super.transport).send(true);
        int reply = 4;
        if (size > 0)
        {
            reply = ((BleTransport) super.transport).waitAck(size);
        }
        else
        {
            BleTransport.sleep(150);
        }
        String text = String.format("CMD changeUbxPortCfg %d", Integer.valueOf(reply));
        return reply;
    }

    /**
     * Empty hook, called at the start of applySettings.
     */
    public void onBeforeStart()
    {
    }

    public final void sendUbxPacket(byte cls, byte id, int payload)
    {
        AntennaDecoder msg = new AntennaDecoder();
        // Masking a byte and casting it back leaves cls and id unchanged. Only payload is really
        // narrowed: 300 becomes 44, and 255 is kept as the bit pattern 0xFF.
        byte classByte = (byte) (cls & 0xff);
        msg.opcode = classByte;
        byte idByte = (byte) (id & 0xff);
        msg.argument = idByte;
        byte rateByte = (byte) (payload & 0xff);
        msg.option = rateByte;
        BleTransport link = (BleTransport) super.transport;
        msg.encode(link.buffer, false);
        ((BleTransport) super.transport).send(true);
    }

    @Override
    public final TimeMessage getStatus()
    {
        // Returns what findPortConfig stored, which stays null until a board is found connected.
        TimeMessage status = (TimeMessage) receiver.timeMessage;
        return status;
    }

    public final void sendSyncSequence(ByteBuffer buffer)
    {
        if (super.transport == null) {
            return;
        }
        // "$$$"
        buffer.rewind();
        // After the rewind the three bytes sit at index 0, which is what writeRaw with length 3
        // sends; 150 ms pause afterwards.
        byte sync = 0x24;
        buffer.put(sync);
        buffer.put(sync);
        buffer.put(sync);
        ((BleTransport) super.transport).writeRaw(3, false);
        BleTransport.sleep(150);
    }

    @Override
    public final void restartConfig()
    {
        // Sends NMEA settings, then turns off the PVT and satellite rates and records the
        // satellite choice, then sends a port configuration with flag true and a 2000 wait.
        sendNavSettings();
        setNavPvtRate(false);
        satRateEnabled = false;
        setNavSatRate(false);
        sendPortConfig(2000, true);
    }

    /**
     * @param writeImmediate If true, the blocks are sent without a pause between them.
     */
    public final void sendFirmwareBlocks(TrackingService svc, boolean writeImmediate)
    {
        // Needs both assisted GNSS and mode flag 1; pollState checks only the first before calling
        // this.
        if (((ReceiverSettings) super.settings).assistedGnss && ((ReceiverSettings) super.settings).hasModeFlag(1))
        {
            if (svc != null)
            {
                // If handleKeyPress(0) returns true, nothing is sent. The service is then called
                // with 1 after the first block, 2 after the second, and -1 when done.
                int progress = 0;
                if (svc.handleKeyPress(progress))
                    return;
            }
            BleTransport.sleep(100);
            try
            {
                BleTransport.sleep(100);
                androidx.fragment.app.n_2 blocks = new androidx.fragment.app.n_2(5);
                boolean cancel = false;
                // Sending starts only when j returns true for the settings' firmware files and the
                // list held in i is non-empty. The code uses h as the index of the next block,
                // advancing it after each encode.
                if (blocks.j(((ReceiverSettings) super.settings).firmwareFiles()) && ((ArrayList) blocks.i).size() > 0)
                {
                    BleTransport link = (BleTransport) super.transport;
                    blocks.h = 0;
                    ByteBuffer tmp = link.buffer;
                    ((BinaryMessage) ((ArrayList) blocks.i).get(0)).encode(tmp, false);
                    blocks.h = blocks.h + 1;
                    // A failed send of any block returns at once, so the final -1 report is
                    // skipped.
                    if (!link.send(false))
                        return;
                    BleTransport.sleep(150);
                    int progress = 0;
                    if (svc != null)
                    {
                        progress = 1;
                        cancel = svc.handleKeyPress(progress);
                    }
                    // Runs until every block is sent or cancel becomes true. Reports stop once
                    // progress reaches 2, so blocks after the second go out without callbacks.
                    while (blocks.h != ((ArrayList) blocks.i).size() && !cancel)
                    {
                        BleTransport link2 = (BleTransport) super.transport;
                        if (blocks.h >= ((ArrayList) blocks.i).size())
                            return;
                        ((BinaryMessage) ((ArrayList) blocks.i).get(blocks.h)).encode(link2.buffer, false);
                        blocks.h = blocks.h + 1;
                        if (!link2.send(false))
                            return;
                        if (!writeImmediate)
                        {
                            BleTransport.sleep(20); // 20 msec wait after every block
                        }
                        if (svc != null && progress < 2)
                        {
                            progress++;
                            cancel = svc.handleKeyPress(progress);
                        }
                    }
                    // A cancel returns without the -1 report and without the 100 ms pause.
                    if (cancel)
                        return;
                    BleTransport.sleep(100);
                }
                // With no service, there is nothing to send the completion report to.
                if (svc == null)
                    return;
            }
            catch (Exception e)
            {
                // Any exception while reading or sending blocks ends the method quietly.
                return;
            }
            int fin = -1;
            svc.handleKeyPress(fin);
        }
    }

    public final void sendEscapeSequence(ByteBuffer buffer)
    {
        // Two separate writes with pauses of 200 ms and 150 ms. The buffer is rewound before each
        // write so both start at index 0.
        if (super.transport == null) {
            return;
        }
        // "\r", then "---\r"
        buffer.rewind();
        byte marker = 0x0D;
        buffer.put(marker);
        ((BleTransport) super.transport).writeRaw(1, false);
        BleTransport.sleep(200);
        buffer.rewind();
        for (int i = 0; i < 3; i++)
        {
            byte dash = 0x2D;
            buffer.put(dash);
        }
        byte cr = 0x0D;
        buffer.put(cr);
        ((BleTransport) super.transport).writeRaw(4, false);
        BleTransport.sleep(150);
    }

    public final void sendButtonReset()
    {
        // Encoded with flag true and sent with false; nothing happens without a transport.
        if (super.transport != null)
        {
            TextPacket msg = new TextPacket();
            BleTransport link = (BleTransport) super.transport;
            msg.encode(link.buffer, true);
            ((BleTransport) super.transport).send(false);
        }
    }

    public short readNaviRate()
    {
        // Returns 0 without a transport or when waitResponse fails. Otherwise it returns the
        // period read back into msg, after sending a poll with period 0 and waiting up to 2000.
        short rate = 0;
        if (super.transport != null)
        {
            MeasurementRate msg = new MeasurementRate();
            rate = 0;
            msg.periodMs = 0;
            ByteBuffer tmp = ((BleTransport) super.transport).buffer;
            msg.encode(tmp, true);
            ((BleTransport) super.transport).send(false);
            BleTransport transport = ((BleTransport) super.transport);
            boolean ok = transport.waitResponse(msg, 2000);
            String text = String.format("readNaviRate rate=%d", msg.periodMs);
            if (ok) rate = msg.periodMs;
        }
        return rate;
    }

    /**
     * @param screenOn Whether the screen is on.
     * @param force Set true to apply the screen state even if it did not change.
     */
    @Override
    public void setScreenState(boolean screenOn, boolean force)
    {
        // measurement rate and timeouts follow the screen state
        if (this.screenOn != screenOn || force)
        {
            // Screen on uses pmsPowerOn with power mode 4; screen off uses pmsPowerOff with power
            // mode 1.
            this.screenOn = screenOn;
            ReceiverSettings rs = (ReceiverSettings) super.settings;
            int rate = screenOn ? rs.pmsPowerOn : rs.pmsPowerOff;
            int powerMode = screenOn ? 4 : 1;

            BleTransport transport = (BleTransport) super.transport;
            if (transport != null)
            {
                // Short configuration message 17 with a two-byte payload carrying the power mode.
                ShortConfigPacket msg = new ShortConfigPacket();
                msg.messageId = 17;
                msg.payloadLength = 2;
                msg.flagValue = (byte) powerMode;
                msg.encode(transport.buffer, false);
                ((BleTransport) super.transport).send(true);
            }
            // The period is sent twice in a row, and each call sends nothing in RTK mode.
            sendMeasurementPeriod(rate);
            sendMeasurementPeriod(rate);

            transport = (BleTransport) super.transport;
            if (transport != null)
            {
                // The timeout is 4000 with the screen on and 30000 with it off, and maxTimeout
                // only ever rises. For example, starting at 4000, screen off sets both to 30000,
                // and turning the screen on again sets timeout to 4000 but keeps maxTimeout at
                // 30000.
                int timeout = screenOn ? 4000 : 30000;
                transport.timeout = timeout;
                transport.maxTimeout = transport.maxTimeout < timeout ? timeout : transport.maxTimeout;
            }

            sendRateDefaults();
        }
    }

    public void sendResume()
    {
        if (super.transport != null)
        {
            ControlMessage msg = new ControlMessage();
            BleTransport transport = (BleTransport) super.transport;
            msg.encode(transport.buffer, true);
            ((BleTransport) super.transport).send(false);
        }
    }

    public final SerialPortConfig findPortConfig()
    {
        // Queries twice at most. If both return null, the connected flag, features and time
        // message are left unchanged and null is returned.
        ReceiverTransport rx = receiver;
        SerialPortConfig current = rx.queryPortConfig();
        if (current == null) {
            current = rx.queryPortConfig();
        }
        if (current != null)
        {
            // Any nonzero protocolIn marks the board as connected. Bits 0x8, 0x10 and 0x80 set the
            // three board features; for example, 0x18 turns on list commands and the secondary
            // feature but not the advanced one.
            rx.boardConnected = current.protocolIn != 0;
            ReceiverSettings prefs = (ReceiverSettings) rx.settings;
            prefs.boardFeatures.listCommands = (current.protocolIn & 0x8) != 0;
            prefs.boardFeatures.secondaryFeature = (current.protocolIn & 0x10) != 0;
            prefs.boardFeatures.advancedFeature = (current.protocolIn & 0x80) != 0;
            // The time message is cleared and only requested again for a connected board, so
            // getStatus returns null otherwise.
            rx.timeMessage = null;
            if (rx.boardConnected) {
                rx.timeMessage = rx.requestTime(true);
            }
        }
        return current;
    }

    public void sendPowerSaveConfig()
    {
        if (super.transport != null)
        {
            // Sends a ConfigPacket and then a StatusPacket with their default fields, both encoded
            // with flag true, with a 150 ms pause after each.
            ConfigPacket msg = new ConfigPacket();
            BleTransport link = (BleTransport) super.transport;
            msg.encode(link.buffer, true);
            ((BleTransport) super.transport).send(false);
            BleTransport.sleep(150);
            StatusPacket status = new StatusPacket();
            link = (BleTransport) super.transport;
            status.encode(link.buffer, true);
            ((BleTransport) super.transport).send(false);
            BleTransport.sleep(150);
        }
    }

    @Override
    public final void applySettings()
    {
        BleTransport current = (BleTransport) super.transport;
        // Does nothing unless the transport exists and reports itself connected.
        if (current != null && current.isConnected())
        {
            onBeforeStart();
            TimeMessage time = (TimeMessage) receiver.timeMessage;
            if (time != null)
            {
                // Clears bit 0 of sequenceId; for example, 5 becomes 4.
                time.sequenceId &= ~1;
            }
            // For a connected board, the receiver is paused and the transport's batching is turned
            // on with length 0 and a new 4096-byte buffer. At the end flushBatch is called and the
            // receiver is resumed, so both steps depend on the same flag.
            if (receiver.boardConnected)
            {
                receiver.setPaused(true);
                ((BleTransport) super.transport).batching = true;
                ((BleTransport) super.transport).batchLength = 0;
                ((BleTransport) super.transport).batchBuffer = new byte[4096];
            }
            setNavSatRate(satRateEnabled);
            if (receiver.boardConnected)
            {
                setPollRate(0, true);
            }
            sendTimingConfig();
            sendMeasurementConfig();
            sendNavConfig();
            sendNavSettings();
            setNavPvtRate(true);
            // Power save is turned on for a static state or when movingBaseRole has bit 0x8; for
            // example, role 0x9 qualifies and 0x7 does not.
            if (((ReceiverSettings) super.settings).receiverState.isStatic() || (((ReceiverSettings) super.settings).receiverState.movingBaseRole & 8) > 0)
            {
                setPowerSave(true);
            }
            ReceiverConfig rc = ((ReceiverSettings) super.settings).messageFilter;
            // Always sent here with a 2000 wait. The mask test that gates the call in pollState
            // supplies the flag instead.
            sendPortConfig(2000, ((rc.btMsgs & 0xffff) > 0 || (rc.btMsgsExt & 0xffff) > 0));
            // Signal rates and the after-configure hook run only for RTK, ublxM8p or rzsDevice
            // setups.
            if (((ReceiverSettings) super.settings).rtkMode || ((ReceiverSettings) super.settings).ublxM8p || ((ReceiverSettings) super.settings).rzsDevice)
            {
                sendSignalRates();
                onAfterConfigure();
            }
            sendMeasureConfig();
            // The power-on period is sent again only while the screen is on.
            if (screenOn)
            {
                sendMeasurementPeriod(((ReceiverSettings) super.settings).pmsPowerOn);
            }
            if (receiver.boardConnected)
            {
                ((BleTransport) super.transport).flushBatch();
                receiver.setPaused(false);
            }
        }
    }

    /**
     * Empty hook, called from applySettings only for the RTK, ublxM8p or rzsDevice setups.
     */
    public void onAfterConfigure()
    {
    }

    public final void sendRateDefaults()
    {
        // Version 1, port 0, flags 0 and mask 0x1b; these fields are the same on every call.
        AntennaConfig modeState = new AntennaConfig();
        modeState.version = 0x1;
        modeState.port = 0;
        modeState.flags = 0;
        modeState.mask = 0x1b;
        modeState.encode(((BleTransport) super.transport).buffer, false);
        ((BleTransport) super.transport).send(true);
    }

    public final void sendMeasurementPeriod(int rate)
    {
        // Nothing is sent in RTK mode.
        if (!((ReceiverSettings) super.settings).rtkMode)
        {
            int offset;
            int extended;
            // periods above 200 are sent as code 2 with the remainder
            if (rate > 200) {
                // For example, a rate of 350 sends flags 2, primary 150 and secondary 1, while a
                // rate of 200 sends flags 200, primary 0 and secondary 0.
                offset = rate - 200;
                rate = 2;
                extended = 1;
            } else {
                offset = 0;
                extended = 0;
            }
            ControlMessage msg = new ControlMessage();
            byte b1 = (byte) (rate & 0xff);
            msg.flags = b1;
            short s2 = (short) offset;
            msg.primary = s2;
            short s3 = (short) extended;
            msg.secondary = s3;
            BleTransport transport = (BleTransport) super.transport;
            ByteBuffer tmp = transport.buffer;
            msg.encode(tmp, false);
            ((BleTransport) super.transport).send(true);
        }
    }

    @Override
    public void sendNavSettings()
    {
        ReceiverConfig cfg = ((ReceiverSettings) super.settings).messageFilter;
        // One AntennaDecoder is reused for nine messages, each given a code and a scaled rate and
        // then sent. Codes 4, 2, 1, 0, 5, 3, 13, 7 and 8 pair with rate bits 2, 3, 5, 0, 1, 4, 6,
        // 16 and 17 in that order.
        AntennaDecoder sentence = new AntennaDecoder();
        byte gsv = (byte) 4;
        byte gsvRate = cfg.scaleInterval(cfg.rateBit2);
        sentence.setArguments(gsv, gsvRate);
        sentence.encode(((BleTransport) super.transport).buffer, false);
        ((BleTransport) super.transport).send(true);
        byte gga = (byte) 2;
        byte ggaRate = cfg.scaleInterval(cfg.rateBit3);
        sentence.setArguments(gga, ggaRate);
        sentence.encode(((BleTransport) super.transport).buffer, false);
        ((BleTransport) super.transport).send(true);
        byte gsa = (byte) 1;
        byte gsaRate = cfg.scaleInterval(cfg.rateBit5);
        sentence.setArguments(gsa, gsaRate);
        sentence.encode(((BleTransport) super.transport).buffer, false);
        ((BleTransport) super.transport).send(true);
        byte sat = (byte) 0;
        byte satRate = cfg.scaleInterval(cfg.rateBit0);
        sentence.setArguments(sat, satRate);
        sentence.encode(((BleTransport) super.transport).buffer, false);
        ((BleTransport) super.transport).send(true);
        byte txt = (byte) 5;
        byte txtRate = cfg.scaleInterval(cfg.rateBit1);
        sentence.setArguments(txt, txtRate);
        sentence.encode(((BleTransport) super.transport).buffer, false);
        ((BleTransport) super.transport).send(true);
        byte zda = (byte) 3;
        byte zdaRate = cfg.scaleInterval(cfg.rateBit4);
        sentence.setArguments(zda, zdaRate);
        sentence.encode(((BleTransport) super.transport).buffer, false);
        ((BleTransport) super.transport).send(true);
        byte vlw = (byte) 13;
        byte vlwRate = cfg.scaleInterval(cfg.rateBit6);
        sentence.setArguments(vlw, vlwRate);
        sentence.encode(((BleTransport) super.transport).buffer, false);
        ((BleTransport) super.transport).send(true);
        byte skg = (byte) 7;
        byte skgRate = cfg.scaleInterval(cfg.rateBit16);
        sentence.setArguments(skg, skgRate);
        sentence.encode(((BleTransport) super.transport).buffer, false);
        ((BleTransport) super.transport).send(true);
        byte agl = (byte) 8;
        byte aglRate = cfg.scaleInterval(cfg.rateBit17);
        sentence.setArguments(agl, aglRate);
        sentence.encode(((BleTransport) super.transport).buffer, false);
        ((BleTransport) super.transport).send(true);

        CommandPacket msg = new CommandPacket();
        // The initial mode 65 and rate 0 are overwritten below by the NMEA settings code and the
        // useGpId flag. messageId 23 and payload length 20 stay as set.
        msg.mode = 65;
        msg.channel = 2;
        msg.rate = 0;
        msg.messageId = 23;
        msg.payloadLength = 20;
        msg.mode = ((ReceiverSettings) super.settings).nmeaSettings.code;
        msg.rate = (byte) (((ReceiverSettings) super.settings).nmeaSettings.useGpId ? 1 : 0);
        // channel starts at 2. Four-digit adds 0x1, limit82 adds 0x4 and extended format adds 0x8,
        // so all three give 15 and none gives 2.
        byte atg = (byte) 2;
        if (((ReceiverSettings) super.settings).nmeaSettings.fourDigit)
        {
            atg = (byte) (atg | 0x1);
        }
        if (((ReceiverSettings) super.settings).nmeaSettings.limit82)
        {
            atg = (byte) (atg | 0x4);
        }
        if (((ReceiverSettings) super.settings).nmeaSettings.extendedFormat)
        {
            atg = (byte) (atg | 0x8);
        }
        msg.channel = (byte) (atg & 0xff);
        msg.encode(((BleTransport) super.transport).buffer, false);
        ((BleTransport) super.transport).send(true);
    }

    @Override
    public final void setSatelliteOutput(boolean enable)
    {
        // Does not update satRateEnabled, so a later applySettings or pollState sends the stored
        // choice again.
        setNavSatRate(enable);
    }

    @Override
    public final boolean updateFirmware(Context ctx, int fwid)
    {
        ReceiverTransport rx = receiver;
        FirmwareDownloader fd = new FirmwareDownloader(ctx);
        BleTransport transport = (BleTransport) rx.transport;

        androidx.lifecycle.MutableLiveData statusData = FirmwareDownloader.statusData;
        UploadProgress progress = fd.progress;
        VariablePacket url;
        // Firmware id 7 uses SimpleChunkWriter with messageId -76; every other id uses
        // ChunkWriter.
        if (fwid == 7)
        {
            url = new SimpleChunkWriter();
            url.messageId = -76;
        }
        else
        {
            url = new ChunkWriter();
        }
        HttpURLConnection conn = null;
        try
        {
            conn = fd.openConnection(fwid);
            long start = System.currentTimeMillis();

            // A status outside 2xx posts percent -2 with the code and returns false.
            if (conn.getResponseCode() / 100 != 2) // != 2xx
            {
                progress.percent = -2;
                progress.error = String.format("http error:%d", conn.getResponseCode());
                statusData.postValue(progress);
                conn.getResponseCode();
                return false;
            }

            // A transfer with mode 1 and no data is made before the body is read, followed by a
            // 300 ms pause. Each chunk later goes out with mode 2.
            transport.transfer(null, 0, 1);
            BleTransport.sleep(300);

            InputStream i = conn.getInputStream();
            int size = conn.getContentLength();
            // The whole body is read into an array of the reported content length. The read loop
            // stops at end of stream, and a short read throws into the generic Exception handler.
            byte[] buffer = new byte[size];
            int count = 0;
            while (count < size)
            {
                int n = i.read(buffer, count, size - count);
                if (n < 0)
                    break;
                count += n;
            }
            if (count != size)
            {
                throw new RuntimeException("Do not read content all");
            } else {
                ByteBuffer buf = transport.buffer;
                url.payload = buffer;
                // Errors from resetting the reader are ignored so the upload goes ahead.
                try { transport.reader.reset(); } catch (Exception e) { }

                // The first chunk waits up to 30000 for its ack. A result of 0 or 2 throws a
                // message to the generic handler, and any other value continues.
                int len = url.encode(buf, false);
                transport.transfer(buf.array(), len, 2);

                int rs = transport.waitAck(30000);
                if (rs == 0)
                    throw new Exception("Current version is the latest firmware. No need update.");
                if (rs == 2)
                    throw new Exception("Firmware update check timeout.");

                // Each later chunk is encoded once and resent as long as waitAck returns 0. A
                // result of 2 aborts with percent -2 and false.
                while (url.position != url.payload.length)
                {
                    len = url.encode(buf, false);
                    // resend the chunk until it is acknowledged
                    do {
                        transport.transfer(buf.array(), len, 2);
                        rs = transport.waitAck(5000);
                        if (rs == 2)
                        {
                            progress.percent = -2;
                            progress.error = String.format("Blutooth error ocurred");
                            statusData.postValue(progress);
                            conn.getResponseCode();
                            return false;
                        }
                    } while (rs == 0);
                    // Progress is posted at most once a second as position*100/size; for example,
                    // 51200 of 204800 bytes gives 25.
                    if (System.currentTimeMillis() - start > 1000)
                    {
                        start = System.currentTimeMillis();
                        progress.percent = url.position * 100 / size;
                        statusData.postValue(progress);
                    }
                    BleTransport.sleep(20);
                }
                i.close();

                // After the last chunk comes a 3 s pause, then percent 202 is posted and true
                // returned.
                BleTransport.sleep(3000);
                progress.percent = 202;
                statusData.postValue(progress);
                return true;
            }
        }
        catch (IOException e)
        {
            // An I/O failure posts percent -2 with the exception message and returns false;
            // updating is cleared here and again in finally.
            transport.updating = false;
            progress.percent = -2;
            progress.error = "I/O error" + e.getMessage();
            statusData.postValue(progress);
            e.getMessage();
            return false;
        }
        catch (Exception e)
        {
            // Other exceptions, including the ack results and the short read thrown above, post
            // percent -2 with the exception message.
            progress.percent = -2;
            progress.error = e.getMessage();
            statusData.postValue(progress);
            e.getMessage();
            return true;
        }
        finally
        {
            // Runs on every exit: it clears updating and disconnects the HTTP connection if one
            // was opened.
            transport.updating = false;
            if (conn != null)
            {
                conn.disconnect();
            }
        }
    }

    @Override
    public int setPollRate(int rate, boolean flag)
    {
        // Delegates to the receiver helper; applySettings calls it with 0 and true for connected
        // boards.
        return receiver.applyRate(rate, flag);
    }

    /**
     * Stops the receiver's GNSS (CFG-RST controlled GNSS stop), as before the link is closed for
     * good.
     */
    public final void sendSuspend()
    {
        // The same packet as reset with mode 1, except reset type 8; 150 ms pause after sending.
        ResetCommand command = new ResetCommand();
        command.resetMask = 0;
        command.resetType = 8;
        command.encode(((BleTransport) super.transport).buffer, false);
        ((BleTransport) super.transport).send(true);
        BleTransport.sleep(150);
    }
}
