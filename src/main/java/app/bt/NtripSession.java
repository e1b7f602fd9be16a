/*
 * Keeps the state of one NTRIP correction session plus per-message-number receive statistics, and
 * tells observers through publish. Statistics arrive either locally, one message at a time through
 * updateChannel and fillChannel, or as a device report through applyResponse, which copies the
 * device's entries and sets flags. A non-zero flags value makes the next local update discard the
 * device entries. The fifteen channel slots start out null, so resetChannels has to run before
 * either path. The getter methods turn the stored values into display text, and getSignalReport
 * also clears each slot's enabled marker.
 */
package app.bt;

import app.gnss.ObservableSource;
import app.gnss.RtcmFrame;
import app.gnss.TrackingState;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * 表示一个 NTRIP（Networked Transport of RTCM via Internet Protocol）会话状态数据类，
 * 继承自 ObservableSource，用于存储和管理与 NTRIP 会话相关的所有信息。
 */
public final class NtripSession extends ObservableSource  {
    /**
     * Slots stay null until resetChannels creates them; updateChannel and applyResponse both index
     * into them directly.
     */
    public final TrackingState[] channels = new TrackingState[15]; // 各 RTCM 消息类型的接收统计
    /**
     * Written under the lock on this in resetChannels and applyResponse.
     */
    public int channelCount; // 当前已使用的 channels 数组的有效元素个数
    /**
     * Set when the first local slot is filled and zeroed by applyResponse; getSignalReport
     * measures its span from here.
     */
    public long startTime = 0; // 首条消息的接收时间（毫秒时间戳）
    public long lastUpdateTime; // 最后一次更新会话状态的时间
    public long lastDataTime; // 最后一次接收到数据的时间
    /**
     * Reused by every getSignalReport call, which empties it first, so callers must keep the
     * returned string and not the buffer.
     */
    public final StringBuffer log = new StringBuffer(); // 用于构造报告字符串的缓冲区
    public int state; // 会话当前状态
    public int mode; // 会话工作模式
    public String host = ""; // 服务器主机名或 IP 地址
    public int port = 0; // 服务器端口号
    public String mountPoint = ""; // NTRIP 挂载点名称
    public String user;
    public String lastError = ""; // 最近一次错误的描述
    public String localIp = ""; // 本地设备 IP 地址
    /**
     * Holds 0, 8, or the high nibble of a device header (16, 32, ... 240), as set by applyResponse
     * and updateChannel.
     */
    public short flags = 0; // 数据来源标志位，如接收机、Android、以太网、串口等
    public boolean isServer = false; // NTRIP 任务是否运行在接收机上
    
    /**
     * NtripSession 构造函数，初始化时获取本地 IP 地址。
     */
    public NtripSession() {
        // Resolved once here and again each time setState moves the session to state 5.
        localIp = getLocalIpAddress();
    }

    /**
     * 获取本地设备的 IP 地址。
     * @return 返回找到的最后一个 IPv4 地址，如果无法获取则返回默认地址 127.0.0.1。
     */
    public static String getLocalIpAddress() {
        String ipaddress = "";
        try {
            // 遍历所有网络接口和对应的 IP 地址
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface nwi = en.nextElement();
                Enumeration<InetAddress> inet = nwi.getInetAddresses();
                while (inet.hasMoreElements()) {
                    InetAddress ip = inet.nextElement();
                    // 只获取 IPv4 地址
                    if (!"127.0.0.1".equals(ip.getHostAddress()) && !"0.0.0.0".equals(ip.getHostAddress()) && ip.getHostAddress().indexOf(":") == -1) {
                        ipaddress = ip.getHostAddress() + "\r\n";
                    }
                }
            }
        } catch (Exception e) {
            // ignore exception
        }
        // An empty result, whether from no qualifying address or from a swallowed exception, falls
        // back to loopback.
        if (ipaddress.equals("")) {
            return "127.0.0.1";
        }
        // Removes the two-character "\r\n" added in the loop.
        return ipaddress.substring(0, ipaddress.length() - 2);
    }

    /**
     * 重置所有 channels 数组中的 TrackingState 对象，清空数据并重新初始化。
     */
    public final void resetChannels() {
        int i;
        // The state is cleared outside the lock; only the count and the slot objects are replaced
        // under it.
        state = 0;
        synchronized(this) {
            channelCount = 0;
            // New objects are created, so any reference to an old slot held elsewhere no longer
            // follows this session.
            for (i = 0; i < 15; i++) channels[i] = new TrackingState();
        }
    }
    
    /**
     * 更新指定消息编号对应的 channel 的数据。
     * @param svid 消息编号
     * @param snr 本次接收的数据量
     */
    public final void updateChannel(int svid, int snr) {
        // A locally received message after a device-reported session (flags non-zero) discards the
        // device statistics once, before any slot is chosen.
        if (flags != 0) {
            resetChannels();
            flags = 0;
        }
        // Only the first channelCount slots are live; a matching message number adds to its
        // existing slot.
        for (int i = 0; i < channelCount; i++) {
            if (svid == channels[i].channelNum) {
                fillChannel(channels[i], svid, snr);
                return;
            }
        }
        // When all 15 slots hold distinct message numbers, any further new number is silently
        // ignored.
        if (channelCount < 15) {
            // The first slot marks the start of the local report span used by getSignalReport.
            if (channelCount == 0) startTime = System.currentTimeMillis();
            fillChannel(channels[channelCount], svid, snr);
            channelCount++;
        }
    }
    
    /**
     * 获取会话的地址字符串，包括主机名和可选的端口号。
     * @return 返回会话的地址字符串。
     */
    public final String getAddress() {
        // For example, host "caster" with port 2101 and flags 16 gives "caster:2101"; port 0 drops
        // the ":port" part, and flags 64 or above give an empty string.
        return (flags < 64 ? host : "") + (flags < 64 && port != 0 ? ":" + Integer.toString(port) : "");
    }
    
    /**
     * 生成并返回当前会话的消息报告。
     * @return 返回当前会话的消息报告字符串。
     */
    public final String getSignalReport() {
        String prn;
        int snr;
        StringBuffer msg = log;
        if (msg.length() > 0) msg.delete(0, msg.length());
        // Converted to whole seconds by the integer division below.
        long span = lastDataTime - startTime;
        span /= 1000;
        for (int i = 0; i < channelCount; i++) {
            // The average seconds per message, in tenths and rounded: span 60 s and count 40 give
            // 600 / 40 + 0.5 = 15.5, truncated to 15, shown as "1.5".
            snr = (int)(((double)span * 10) / channels[i].count + .5);
            switch (channels[i].channelNum) {
                case 1001: case 1002: prn = "L1 GPS"; break;
                case 1003: case 1004: prn = "L1L2 GPS"; break;
                case 1005: prn = "St ARP"; break;
                case 1006: prn = "St ARP Ant"; break;
                case 1007: case 1008: case 1033: prn = "Ant desc"; break;
                case 1009: case 1010: prn = "L1 GLO"; break;
                case 1011: case 1012: prn = "L1L2 GLO"; break;
                case 1013: prn = "Msg Rates"; break;
                case 1015: case 1016: case 1017: prn = "GPS Cor Diff"; break;
                case 1074: case 1075: case 1077: prn = "GPS"; break;
                case 1084: case 1085: case 1087: prn = "GLONASS"; break;
                case 1094: case 1095: case 1097: prn = "Galileo"; break;
                case 1114: case 1115: case 1117: prn = "QZSS"; break;
                case 1124: case 1125: case 1127: prn = "BeiDou"; break;
                case 1230: prn = "GLONASS cpb"; break;
                case 4072: prn = "Ref st"; break;
                case 4073: prn = "L6D CSSR"; break;
                case 10403: prn = "L6E SSR"; break;
                default: prn = ""; break;
            }
            log.append(prn).append(" ").append(Integer.toString(channels[i].channelNum)).append(" ").append(" (").length();
            // A slot shows its value while enabled or within 30 s of the span at which it was last
            // enabled; older slots show "-".
            log.append((channels[i].enabled || span - channels[i].timestamp < 30 ? Float.toString(snr / 10f) : "-")).append(")").append("\r\n");
            // Reading the report clears the marker and records the current span, so the 30 s
            // window runs from this call.
            if (channels[i].enabled) {
                channels[i].timestamp = span;
                channels[i].enabled = false;
            }
        }
        // Drops the "\r\n" after the last line; an empty report is left as it is.
        if (log.length() > 3) log.delete(log.length() - 2, log.length());
        return log.toString();
    }
    
    /**
     * 根据处理后的 RTCM 数据帧更新会话状态和相关参数。
     * @param rtcm 处理后的 RTCM 数据帧
     */
    public final void applyResponse(RtcmFrame rtcm) {
        // Header example 0x1A: bit 3 is set, so active is true; the high nibble gives flags 16;
        // mode becomes 2; then active forces flags to 8.
        boolean active = (rtcm.header & 8) > 0;
        flags = (short)(rtcm.header & 0xf0);
        if (flags != 0) mode = (rtcm.header & 7);
        if (active) flags = 8;
        // No notification here, so the whole response reaches observers in the single publish at
        // the end.
        setState(rtcm.state, false);
        switch (rtcm.errorCode) {
            case 0: lastError = ""; break;
            case 2: lastError = "Ntrip caster response error"; break;
            case 3: lastError = "Unable to create socket"; break;
            case 4: lastError = "Wifi could not be connected"; break;
            case 5: lastError = "Cannot resolve ip address"; break;
            case 6: lastError = "Unable to connect host"; break;
            case 7: lastError = "Send query failed"; break;
            case 8: lastError = "Receive query failed"; break;
            case 9: lastError = "Data send error"; break;
            case 10: lastError = "Data read error"; break;
            case 11: lastError = "Bad mount point error"; break;
            case 12: lastError = "401 not authorized"; break;
            case 14: lastError = "SSID not specified"; break;
            case 15: lastError = "HOST not specified"; break;
            default: lastError = "Unknown reasons"; break;
        }
        if (rtcm.version == 2) {
            localIp = String.format("%d.%d.%d.%d", (int) (rtcm.extra & 0xff), (int) (rtcm.extra >> 8 & 0xff), 
                                    (int) (rtcm.extra >> 16 & 0xff), (int) (rtcm.extra >> 24 & 0xff));
        }
        startTime = 0;
        // rtcm.count must not exceed the 15 slots, and the slots must already exist from
        // resetChannels.
        for (int i = 0; i < rtcm.count; i++) {
            TrackingState o = i < rtcm.count ? rtcm.entries[i] : null;
            channels[i].channelNum = o.channelNum;
            // A slot is marked enabled only when the device's count changed since the last
            // response and is positive.
            channels[i].enabled = (channels[i].count != o.count && o.count > 0);
            channels[i].sequence = o.sequence;
            channels[i].count = o.count;
        }
        synchronized(this) {
            // Shrinking or growing the live count to the device's count drops or exposes slots for
            // the report.
            if (channelCount != rtcm.count) channelCount = rtcm.count;
        }
        // The device's own stamp becomes the report's end, while lastUpdateTime takes the local
        // clock.
        lastDataTime = rtcm.stamp;
        lastUpdateTime = System.currentTimeMillis();
        publish();
    }
    
    /**
     * 填充指定 TrackingState 对象的数据。
     * @param o 要填充的 TrackingState 对象
     * @param svid 消息编号
     * @param snr 本次接收的数据量
     */
    public final void fillChannel(TrackingState o, int svid, int snr) {
        // The message number is narrowed to short, so values above 32767 do not keep their value
        // in channelNum.
        o.channelNum = (short) svid;
        // sequence accumulates the received amount, while count counts messages, so count is the
        // divisor used in the report.
        o.sequence += snr;
        o.count++;
        // A slot is enabled only when this message carried data and the running total is positive.
        o.enabled = snr > 0 && o.sequence > 0;
        // lastUpdateTime is refreshed on every call just below, so this publish fires only when
        // more than 500 ms passed since the previous message.
        if (System.currentTimeMillis() - lastUpdateTime > 500) publish();
        lastUpdateTime = System.currentTimeMillis();
        lastDataTime = lastUpdateTime;
    }
    
    /**
     * 设置当前会话的状态。
     * @param value 新的会话状态值
     * @param notify 是否通知观察者状态已更改
     */
    public final void setState(int value, boolean notify) {
        // Entering state 5 re-reads the local address, since the network may have changed while
        // connecting.
        if (value == 5) localIp = getLocalIpAddress();
        state = value;
        if (notify) publish();
    }
    
    /**
     * 获取当前会话状态的描述文本。
     * @return 返回当前会话状态的描述文本。
     */
    public final String getStatusText() {
        switch (state) {
            case 6: { return "Closed"; }
            case 0: { return "Not started"; }
            case 1: { return "Connecting"; }
            case 2: { return "Connected"; }
            case 3: { return "Wait for client"; }
            case 9: { return "Wait for retry"; }
            case 5: { return "Running"; }
            // Flags 8, set by applyResponse when the active bit is on, selects the Ethernet
            // wording.
            case 8: { return flags == 8 ? "Ethernet connecting" : "Wifi connecting"; }
            case 7: { return "Wait for peer"; }
            case 10: { return "Wait for pos by GGA"; }
            default: { return ""; }
        }
    }
    
    /**
     * 获取当前会话工作模式的描述文本。
     * @return 返回当前会话工作模式的描述文本。
     */
    public final String getModeText() {
        // applyResponse only stores the low three bits, so m ranges from 0 to 7 after a device
        // report.
        int m = (mode & 15);
        // A non-zero flags value means the mode came from a device report, so the text is chosen
        // from the reporting source.
        if (flags != 0) switch (m) {
            case 1: {
                if (16 == flags) return "Ntrip client on receiver";
                else if (32 == flags) return "Ntrip client on Android";
                else if (64 == flags) return "RTCM from Serlal port";
                else if (8 == flags) return "Ntrip client on ETHM";
                else if (128 == flags) return "RTCM from MB Base";
                // Case 1 with flags such as 48 matches none of the listed sources and falls
                // through to the empty string.
                break;
            }
            case 2: { return !isServer ? "Ntrip server on Android" : (flags == 8 ? "Ntrip server on ETHM" : "Ntrip server on receiver"); }
            case 6: { return "Ntrip self caster"; }
            default: return "";
        } else switch (m) {
            case 1: { return isServer ? "Ntrip client on receiver" : "Ntrip client on Android"; }
            case 2: { return isServer ? "Ntrip server on receiver" : "Ntrip server on Android"; }
            case 6: { return "Ntrip self caster"; }
        }
        return "";
    }

}
