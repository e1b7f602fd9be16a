package app.bt;

/**
 * 配置项。
 */
public final class ConfigItem {
    public final ReceiverSettings context;
    public boolean enabledB;
    public boolean enabledC;
    public boolean enabledD;
    public boolean enabledE;
    /**
     * The default code is 65, the character 'A'.
     */
    public byte code; // 默认 65（'A'）
    
    public ConfigItem(ReceiverSettings context) {
        this.context = context;
        this.code = (byte) 65;
        this.enabledB = false;
        this.enabledC = false;
        this.enabledD = false;
        this.enabledE = false;
    }
    
}
