/*
 * Holds one serial port's baud rate, data bits, parity, stop bits and flow control, starting from
 * defaults picked by type and overwritten by load from SharedPreferences. Type 0 reads the plain
 * preference keys and any other type reads the _EXT keys, with the same defaults as the
 * constructor, so absent keys leave the starting values unchanged.
 */
package app.bt;

import android.content.SharedPreferences;

import prefs.PrefsReader;

/**
 * 串口参数。type 0 为本地串口，其他为外部串口（使用 _EXT 配置项）
 */
public final class SerialSettings {
    public final int type;
    public int baudRate; // 波特率
    public byte dataBits; // 数据位 在数据通信中，一个字符（character）由一定数量的二进制位（bit）组成，这就是数据位
    public byte parity; // 校验位
    public byte stopBits; // 停止位
    public int flowControl; // 流控

    public SerialSettings(int type) {
        this.type = type;
        switch (type) {
            // Only type 1 gets these defaults; every other type, including 0, gets the branch
            // below.
            case 1: { // 外部串口 -- 115200 1 0 1 0
                this.baudRate = 115200;
                this.dataBits = 1;
                this.parity = 0;
                this.stopBits = 1;
                this.flowControl = 0;
                break;
            }
            default: {  // 本地串口 -- 115200 8 0 0 0
                this.baudRate = 115200;
                this.dataBits = 8;
                this.parity = 0;
                this.stopBits = 0;
                this.flowControl = 0;
            }
        }
    }

    public final void load(SharedPreferences p) {
        // Unlike the constructor, this switches on 0, so a type other than 0 or 1 starts with the
        // local defaults but loads the _EXT keys.
        switch (this.type) {
            case 0: {
                this.baudRate = PrefsReader.getInt(p, "PREF_SERIAL_BAUDRATE", 115200);
                // The stored int is narrowed to a byte, so only its low 8 bits are kept.
                this.dataBits = (byte) PrefsReader.getInt(p, "PREF_SERIAL_DATABIT", 8);
                this.parity = (byte) PrefsReader.getInt(p, "PREF_SERIAL_PARITY", 0);
                this.stopBits = (byte) PrefsReader.getInt(p, "PREF_SERIAL_STOPBIT", 0);
                this.flowControl = PrefsReader.getInt(p, "PREF_SERIAL_FLOWCONTROL", 0);
                break;
            }
            default: {
                this.baudRate = PrefsReader.getInt(p, "PREF_SERIAL_BAUDRATE_EXT", 115200);
                this.dataBits = (byte) PrefsReader.getInt(p, "PREF_SERIAL_DATABIT_EXT", 1);
                this.parity = (byte) PrefsReader.getInt(p, "PREF_SERIAL_PARITY_EXT", 0);
                this.stopBits = (byte) PrefsReader.getInt(p, "PREF_SERIAL_STOPBIT_EXT", 1);
                this.flowControl = PrefsReader.getInt(p, "PREF_SERIAL_FLOWCONTROL_EXT", 0);
            }
        }
    }
}
