/*
 * Routes incoming receiver frames to per-kind decoder objects and holds the status stores that
 * observers read. The constructor builds the data stores first and then calls initDecoders, which
 * creates fresh decoders and resets and publishes the store. decodeMessage compares the header's
 * type, lengthLow and lengthHigh fields against a fixed set of triples, hands the payload to the
 * matching decoder and returns a numeric message kind, or 0 when nothing matches. setLogMode and
 * stop push log, session and store changes to observers through moduleStatus and the data store.
 */
package app.bt;

import app.gnss.RtkOptions;
import app.gnss.AntennaDecoder;
import app.gnss.ConfigPacket;
import app.gnss.ControlMessage;
import app.gnss.EspInfoDecoder;
import app.gnss.FrameHeader;
import app.gnss.ReceiverTime;
import app.gnss.TextPacket;
import app.gnss.TimeMessage;
import app.gnss.UbxSkipMessage;
import app.status.GnssDataStore;
import app.status.GpsStatusSource;
import app.status.ModuleStatus;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 此类用于处理来自GNSS（全球导航卫星系统）的二进制消息，
 * 包括控制消息、配置信息、文本包、时间消息等
 */
public final class MessageDispatcher {
    public GnssDataStore decoders2;

    public GpsStatusSource decoders;

    /**
     * Filled in place by the survey-in branch of decodeMessage; initDecoders does not replace it,
     * so its last values survive a decoder reset.
     */
    public ReceiverTime receiverTime;
    /**
     * Like receiverTime, created only in the constructor and not renewed by initDecoders.
     */
    public UbxSkipMessage ubxSkipMessage;
    public AntennaDecoder antennaDecoder;
    public RtkOptions almanacDecoder;
    public TextPacket textPacket;
    public TimeMessage timeMessage;
    public ControlMessage controlMessage;
    public ConfigPacket configPacket;
    public EspInfoDecoder espInfoDecoder;
    /**
     * Final and created with the dispatcher, so setLogMode and stop always act on the same status
     * object.
     */
    public final ModuleStatus moduleStatus = new ModuleStatus();

    public MessageDispatcher() {
        this.decoders2 = new GnssDataStore();
        this.decoders = new GpsStatusSource();
        this.receiverTime = new ReceiverTime();
        this.ubxSkipMessage = new UbxSkipMessage();
        // initDecoders writes to decoders2, so it has to run after the store is assigned above.
        initDecoders();
    }

    /** Track log state for the screen: the log format while a log is open, else 0. */
    public final void setLogMode(int mode) {
        // Writes and notifies only on a real change, so repeating the same mode sends no
        // notification.
        if (this.moduleStatus.logState != mode) {
            this.moduleStatus.logState = mode;
            this.moduleStatus.notifyChanged();
        }
    }

    /** The session stopped: rates, mock and sensor flags and the running outputs are cleared. */
    public final void stop() {
        GnssDataStore store = this.decoders2;
        store.updateRate = 0.0f;
        store.mockActive = false;
        store.sensorsActive = false;
        store.waiting = false;
        // The cleared rate and the three cleared flags reach observers in one publish, before
        // moduleStatus is finished.
        store.publish();
        this.moduleStatus.finish();
    }

    /**
     * 初始化解码器实例
     * 此方法用于初始化与GNSS数据解码相关的各种解码器
     */
    public final void initDecoders() {
        this.textPacket = new TextPacket();
        this.controlMessage = new ControlMessage();
        this.antennaDecoder = new AntennaDecoder();
        this.configPacket = new ConfigPacket();
        this.almanacDecoder = new RtkOptions();
        this.espInfoDecoder = new EspInfoDecoder();
        this.timeMessage = new TimeMessage();
        GnssDataStore store = this.decoders2;
        store.value = 0.0f;
        // Observers are notified twice: once with value 0, and again after valid and updated are
        // cleared.
        store.publish();
        store.valid = false;
        store.updated = false;
        store.publish();
    }

    /**
     * 解码并处理GNSS二进制消息
     *
     * @param payload 包含消息负载的ByteBuffer
     * @param header  消息头信息
     * @return 解码后的消息类型标识符
     */
    public final int decodeMessage(ByteBuffer payload, FrameHeader header) {
        // Stays 0 when no branch matches, which is how the caller can tell an unrecognised frame.
        int msgType = 0;

        // 根据消息头判断具体的消息类型并进行相应处理
        if (header.type == 2 && header.lengthLow == 1 && header.lengthHigh == 59) {
            // Survey-in 状态消息
            msgType = 117;
            ReceiverTime receiverTime = this.receiverTime;
            // With a null payload this branch still returns 117 but leaves receiverTime untouched
            // and does not publish.
            if (payload != null) {
                // 设置小端字节序
                payload.order(ByteOrder.LITTLE_ENDIAN);
                // 指针归零
                payload.rewind();
                // 移动到负载起始位置
                payload.position(6);
                // 跳过 1 字节
                payload.get();
                // 跳过 3 字节
                payload.position(payload.position() + 3);
                // 跳过 4 字节
                payload.getInt();
                // Position 6, then 1 + 3 + 4 skipped bytes, puts week at offset 14; the four ints
                // read here fill offsets 14 to 29.
                receiverTime.week = payload.getInt();
                receiverTime.timeOfWeek = payload.getInt();
                receiverTime.clockBias = payload.getInt();
                receiverTime.clockDrift = payload.getInt();
                // 跳过 3 字节
                payload.get();
                payload.get();
                payload.get();
                // 跳过 1 字节
                payload.position(payload.position() + 1);
                // The three single-byte reads and one skipped byte advance from 30 to 34, so this
                // int is read from offsets 34 to 37.
                receiverTime.clockDriftRate = payload.getInt();
                // 跳过 4 字节
                payload.getInt();
                // After the skipped int at 38, fixType is at offset 42 and timeValid at 43, so the
                // payload must hold at least 44 bytes.
                receiverTime.fixType = payload.get();
                receiverTime.timeValid = payload.get();
                // Published only after every field is written, so observers never see a record
                // filled halfway.
                receiverTime.publish();
            }
            String.format("Svin active=%s valid=%s dur=%d meanAcc=%d\r\nmeanX=%d meanY=%d meanZ=%d", receiverTime.timeValid == 1 ? "in-progress" : "deactive", receiverTime.fixType == 1 ? "Fixed ARP" : "No fixed ARP", Integer.valueOf(receiverTime.week), Integer.valueOf(receiverTime.clockDriftRate), Integer.valueOf(receiverTime.timeOfWeek), Integer.valueOf(receiverTime.clockBias), Integer.valueOf(receiverTime.clockDrift));
        } else if (header.type == 2 && header.lengthLow == 6 && header.lengthHigh == -122) {
            // 控制消息
            msgType = 111;
            this.controlMessage.read(payload);
        } else if (header.type == 2 && header.lengthLow == 10 && header.lengthHigh == -85) {
            // ESP32信息解码器
            msgType = 114;
            this.espInfoDecoder.read(payload);
            String.format("Esp32 hdVer=%d firmware version=%s", Byte.valueOf(this.espInfoDecoder.channel), this.espInfoDecoder.name);
        } else if (header.type == 2 && header.lengthLow == 10 && header.lengthHigh == 4) {
            // 文本包消息
            msgType = 114;
            // Returns the same kind, 114, as the branch above, so the return value alone does not
            // separate these two frames.
            this.textPacket.read(payload);

        } else if (header.type == 2 && header.lengthLow == 6 && header.lengthHigh == 62) {
            // 历书消息
            msgType = 112;
            this.almanacDecoder.read(payload);
        } else if (header.type == 2 && header.lengthLow == 6 && header.lengthHigh == 1) {
            // 天线信息
            msgType = 115;
            this.antennaDecoder.read(payload);
        } else if (header.type == 2 && header.lengthLow == 6 && header.lengthHigh == 36) {
            // 配置包
            msgType = 113;
            this.configPacket.read(payload);
        } else if (header.type == 2 && header.lengthLow == 6 && header.lengthHigh == 113) {
            msgType = 116;
            this.ubxSkipMessage.read(payload);
        } else if (header.type == 2 && header.lengthLow == 6 && header.lengthHigh == -83) {
            // 时间消息
            msgType = 128;
            this.timeMessage.read(payload);
        }

        // Callers get one of 111 to 117, 128, or 0.
        return msgType;
    }

}
