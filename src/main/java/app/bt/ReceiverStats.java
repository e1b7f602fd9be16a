package app.bt;

/**
 * ReceiverStats类用于存储和管理接收机状态相关的信息。
 */
public final class ReceiverStats {
    /**
     * Total count of samples.
     */
    public int count; // 总计次数
    public int floating; // 浮点解数量
    public int fixed; // 固定解数量
    public int lost; // 丢失数量
    public int satellites; // 卫星数量
    public float ratio; // 比例
}
