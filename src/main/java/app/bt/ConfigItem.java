/*
 * Holds one option set tied to a ReceiverSettings context: four flags that start false and a byte
 * code that starts at 65.
 */
package app.bt;

/**
 * 配置项。
 */
public final class ConfigItem {
    public final ReceiverSettings context;
    public boolean fourDigit;
    public boolean extendedFormat;
    public boolean useGpId;
    public boolean limit82;
    public byte code; // 默认 65（'A'）
    
    public ConfigItem(ReceiverSettings context) {
        this.context = context;
        this.code = (byte) 65;
        this.fourDigit = false;
        this.extendedFormat = false;
        this.useGpId = false;
        this.limit82 = false;
    }
    
}
