package io.zenlevik.Peer;

/**
 * Common base for connections. It holds the Peer reference until destroy() releases it.
 */
abstract class BaseConnection {

    // ###########################################################################################
    //   Public Constants
    // ###########################################################################################

    /**
     * ##ja
     * Dataタイプ。
     * ##ja
     */
    public static final String TYPE_DATA = "data";
    /**
     * ##ja
     * Mediaタイプ。
     * ##ja
     */
    public static final String TYPE_MEDIA = "media";

    /**
     * ##ja
     * Binaryシリアライゼーションタイプ。
     *
     * @attr ref io.zenlevik.Peer.BaseConnection.SerializationEnum.BINARY
     * ##ja
     */
    public static final String SERIALIZATION_BINARY = "binary";
    /**
     * ##ja
     * Binary UTF-8シリアライゼーションタイプ。
     *
     * @attr ref io.zenlevik.Peer.BaseConnection.SerializationEnum.BINARY_UTF8
     * ##ja
     */
    public static final String SERIALIZATION_BINARY_UTF8 = "binary-utf8";
    /**
     * ##ja
     * JSONシリアライゼーションタイプ。
     *
     * @attr ref io.zenlevik.Peer.BaseConnection.SerializationEnum.JSON
     * ##ja
     */
    public static final String SERIALIZATION_JSON = "json";
    /**
     * ##ja
     * シリアライゼーションなし。
     *
     * @attr ref io.zenlevik.Peer.BaseConnection.SerializationEnum.NONE
     * ##ja
     */
    public static final String SERIALIZATION_NONE = "none";

    /**
     * ##ja
     * シリアライゼーションタイプ。
     *
     * @attr ref io.zenlevik.Peer.BaseConnection.SerializationEnum.BINARY
     * @attr ref io.zenlevik.Peer.BaseConnection.SerializationEnum.BINARY_UTF8
     * @attr ref io.zenlevik.Peer.BaseConnection.SerializationEnum.JSON
     * @attr ref io.zenlevik.Peer.BaseConnection.SerializationEnum.NONE
     * ##ja
     */
    public enum SerializationEnum {
        /**
         * ##ja
         * Blob形式。
         * ##ja
         */
        BINARY,
        /**
         * ##ja
         * UTF8エンコードされたバイナリ形式。
         * ##ja
         */
        BINARY_UTF8,
        /**
         * ##ja
         * JSON形式。
         * ##ja
         */
        JSON,
        /**
         * ##ja
         * none形式。
         * ##ja
         */
        NONE
    }

    /**
     * Peerオブジェクト.
     */
    private Peer provider_;

    /**
     * Constructor.
     *
     * @param provider Peerオブジェクト
     */
    public BaseConnection(final Peer provider) {
        provider_ = provider;
    }

    /**
     * With this constructor provider_ stays null, so provider() returns null.
     */
    public BaseConnection() {
    }

    // ###########################################################################################
    //   Static Methods
    // ###########################################################################################

    /**
     * シリアライゼーションタイプを SerializationEnum型からString型に変換する.
     */
    public static String getSerialization(SerializationEnum serializationType) {
        // A null or unlisted enum value maps to "binary", never to null.
        String type;
        if (SerializationEnum.BINARY == serializationType) {
            type = SERIALIZATION_BINARY;
        } else if (SerializationEnum.BINARY_UTF8 == serializationType) {
            type = SERIALIZATION_BINARY_UTF8;
        } else if (SerializationEnum.JSON == serializationType) {
            type = SERIALIZATION_JSON;
        } else if (SerializationEnum.NONE == serializationType) {
            type = SERIALIZATION_NONE;
        } else {
            type = SERIALIZATION_BINARY;
        }
        return type;
    }

    /**
     * シリアライゼーションタイプをString型からSerializationEnum型に変換する.
     */
    public static SerializationEnum getSerializationEnum(String serializationType) {
        // Matching ignores case, so "JSON" and "json" both give JSON. Any unrecognised string
        // falls back to BINARY. A null argument throws NullPointerException, because the method is
        // called on it.
        SerializationEnum type = SerializationEnum.BINARY;
        if (0 == serializationType.compareToIgnoreCase(SERIALIZATION_BINARY)) {
            type = SerializationEnum.BINARY;
        } else if (0 == serializationType.compareToIgnoreCase(SERIALIZATION_BINARY_UTF8)) {
            type = SerializationEnum.BINARY_UTF8;
        } else if (0 == serializationType.compareToIgnoreCase(SERIALIZATION_JSON)) {
            type = SerializationEnum.JSON;
        } else if (0 == serializationType.compareToIgnoreCase(SERIALIZATION_NONE)) {
            type = SerializationEnum.NONE;
        }
        return type;
    }

    // ###########################################################################################
    //   Public Methods
    // ###########################################################################################

    /**
     * ##ja
     * ブラウザ名。
     * 常にnullを返却。
     *
     * @return 常にnull
     * ##ja
     */
    final public String browser() {
        return null;
    }

    /**
     * コネクションID.
     */
    abstract public String connectionId();

    /**
     * ##ja
     * Connectionオブジェクトの破棄。
     * Peerオブジェクトへの参照を解放します。
     * ##ja
     */
    public void destroy() {
        // After this call provider() returns null. Subclasses that override destroy must call
        // super to keep this.
        provider_ = null;
    }

    /**
     * 開通状態をチェックする.
     */
    abstract public boolean isOpen();

    /**
     * セッションラベル.
     */
    abstract public String label();

    /**
     * ##ja
     * Connectionに付けたメタデータ
     *
     * @return メタデータ
     * ##ja
     */
    abstract public String metadata();

    /**
     * Peerオブジェクト.
     */
    public io.zenlevik.Peer.Peer provider() {
        // Returns null after destroy() or when built with the no-argument constructor.
        return provider_;
    }

    /**
     * ##ja
     * (N/A)DataConnectionと接続しているPeerの種類。
     * 常に{@link io.zenlevik.Peer.Peer.PeerTypeEnum#ZENLEVIK}を返します。
     *
     * @attr ref io.zenlevik.Peer.Peer.PeerTypeEnum.ZENLEVIK
     * ##ja
     */
    final public Peer.PeerTypeEnum serverType() {
        return io.zenlevik.Peer.Peer.PeerTypeEnum.ZENLEVIK;
    }

    /**
     * ##ja
     * (N/A)PeerConnectionオブジェクト。
     * 常にnullを返します。
     * ##ja
     */
    final public Object peerConnection() {
        // Not supported
        return null;
    }

    /**
     * ConnectionのPeerIDを取得する.
     *
     * @return Connection先のPeerID
     */
    abstract public String peer();

    /**
     * ##ja
     * (未実装)Data読み出しが保証する度合い。
     * ##ja
     */
    public boolean reliable() {
        // Default for connections that do not report reliability. DataConnection overrides it with
        // the native value.
        return false;
    }

    /**
     * ##ja
     * 設定されている serialization type。
     *
     * @return BaseConnection.SerializationEnum
     * ##ja
     */
    public SerializationEnum serialization() {
        // Default when a subclass has no serialization; DataConnection overrides it with the
        // native value.
        return SerializationEnum.NONE;
    }

    /**
     * ##ja
     * 接続タイプ。
     * ##ja
     */
    abstract public String type();

    /**
     * Native Contextポインタ.
     */
    public abstract long getNativeContext();
}
