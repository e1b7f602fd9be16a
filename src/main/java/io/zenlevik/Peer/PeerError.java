/*
 * Describes one failure reported by the peer layer as a Throwable that carries a category, the raw
 * category string and a message. The two-argument constructor maps a textual error code onto
 * PeerErrorEnum through convertType and keeps the original code in typeString, so callers can
 * switch on the enum while still seeing unknown codes verbatim. Room builds instances from the
 * code and message its native listener reports.
 */
package io.zenlevik.Peer;

/**
 * Peer object で発生したエラーを格納するクラスです。
 * エラーの種類とメッセージを保持します。
 *
 * @category Others
 */
public class PeerError extends Error {
    /**
     * Categories an error can fall into. NO_ERROR is the field default left by the no-argument
     * constructor; convertType never yields NO_ERROR or BROWSER_INCOMPATIBLE, and any unrecognized
     * code becomes UNKNOWN.
     */
    public enum PeerErrorEnum {

        /**
         * エラーが発生していない状態
         */
        NO_ERROR,

        // 未使用
        BROWSER_INCOMPATIBLE,

        /**
         * 通信切断
         */
        DISCONNECTED,

        /**
         * 不正な peer id
         */
        INVALID_ID,

        /**
         * 不正な api key
         */
        INVALID_KEY,

        /**
         * ネットワークエラー
         */
        NETWORK,

        /**
         * 接続しようとした Peer が見つからない。
         */
        PEER_UNAVAILABLE,

        /**
         * SSL が利用できない環境
         */
        SSL_UNAVAILABLE,

        /**
         * Signaling Server 側のエラー
         */
        SERVER_ERROR,

        /**
         * ソケットエラー
         */
        SOCKET_ERROR,

        /**
         * ソケットクローズ
         */
        SOCKET_CLOSED,

        /**
         * 使用不可能な peer id
         */
        UNAVAILABLE_ID,

        /**
         * WebRTC のエラー
         */
        WEBRTC,

        /**
         * Room のエラー
         */
        ROOM_ERROR,

        /**
         * 認証エラー
         */
        AUTHENTICATION,

        /**
         * シグナリングが利用できない環境
         */
        SIGNALING_LIMITED,

        /**
         * SFU が利用できない環境
         */
        SFU_LIMITED,

        /**
         * Turn Server 経由の通信が利用できない環境
         */
        TURN_LIMITED,

        /**
         * 不明なエラー
         */
        UNKNOWN
    }

    /**
     * Lower-case, hyphenated codes that convertType compares against; each one corresponds to
     * exactly one enum constant.
     */
    private final static String ERR_TYPE_DISCONNECTED = "disconnected";
    private final static String ERR_TYPE_INVALID_ID = "invalid-id";
    private final static String ERR_TYPE_INVALID_KEY = "invalid-key";
    private final static String ERR_TYPE_NETWORK = "network";
    private final static String ERR_TYPE_PEER_UNAVAILABLE = "peer-unavailable";
    private final static String ERR_TYPE_SSL_UNAVAILABLE = "ssl-unavailable";
    private final static String ERR_TYPE_SERVER_ERROR = "server-error";
    private final static String ERR_TYPE_SOCKET_ERROR = "socket-error";
    private final static String ERR_TYPE_SOCKET_CLOSED = "socket-closed";
    private final static String ERR_TYPE_UNAVAILABLE_ID = "unavailable-id";
    private final static String ERR_TYPE_WEBRTC = "webrtc";
    private final static String ERR_TYPE_ROOM_ERROR = "room-error";
    private final static String ERR_TYPE_AUTHENTICATION = "authentication";
    private final static String ERR_TYPE_SIGNALING_LIMITED = "signaling-limited";
    private final static String ERR_TYPE_SFU_LIMITED = "sfu-limited";
    private final static String ERR_TYPE_TURN_LIMITED = "turn-limited";

    /**
     * Tests the code against each constant in turn and returns the first match. Comparison ignores
     * case, so "Socket-Closed" gives SOCKET_CLOSED, and because the constant is the receiver a
     * null code simply fails every test and yields UNKNOWN, as does an unlisted code such as
     * "timeout".
     */
    private static final PeerErrorEnum convertType(String type) {
        if (ERR_TYPE_DISCONNECTED.equalsIgnoreCase(type)) {
            return PeerErrorEnum.DISCONNECTED;
        } else if (ERR_TYPE_INVALID_ID.equalsIgnoreCase(type)) {
            return PeerErrorEnum.INVALID_ID;
        } else if (ERR_TYPE_INVALID_KEY.equalsIgnoreCase(type)) {
            return PeerErrorEnum.INVALID_KEY;
        } else if (ERR_TYPE_NETWORK.equalsIgnoreCase(type)) {
            return PeerErrorEnum.NETWORK;
        } else if (ERR_TYPE_PEER_UNAVAILABLE.equalsIgnoreCase(type)) {
            return PeerErrorEnum.PEER_UNAVAILABLE;
        } else if (ERR_TYPE_SSL_UNAVAILABLE.equalsIgnoreCase(type)) {
            return PeerErrorEnum.SSL_UNAVAILABLE;
        } else if (ERR_TYPE_SERVER_ERROR.equalsIgnoreCase(type)) {
            return PeerErrorEnum.SERVER_ERROR;
        } else if (ERR_TYPE_SOCKET_ERROR.equalsIgnoreCase(type)) {
            return PeerErrorEnum.SOCKET_ERROR;
        } else if (ERR_TYPE_SOCKET_CLOSED.equalsIgnoreCase(type)) {
            return PeerErrorEnum.SOCKET_CLOSED;
        } else if (ERR_TYPE_UNAVAILABLE_ID.equalsIgnoreCase(type)) {
            return PeerErrorEnum.UNAVAILABLE_ID;
        } else if (ERR_TYPE_WEBRTC.equalsIgnoreCase(type)) {
            return PeerErrorEnum.WEBRTC;
        } else if (ERR_TYPE_ROOM_ERROR.equalsIgnoreCase(type)) {
            return PeerErrorEnum.ROOM_ERROR;
        } else if (ERR_TYPE_AUTHENTICATION.equalsIgnoreCase(type)) {
            return PeerErrorEnum.AUTHENTICATION;
        } else if (ERR_TYPE_SIGNALING_LIMITED.equalsIgnoreCase(type)) {
            return PeerErrorEnum.SIGNALING_LIMITED;
        } else if (ERR_TYPE_SFU_LIMITED.equalsIgnoreCase(type)) {
            return PeerErrorEnum.SFU_LIMITED;
        } else if (ERR_TYPE_TURN_LIMITED.equalsIgnoreCase(type)) {
            return PeerErrorEnum.TURN_LIMITED;
        } else {
            return PeerErrorEnum.UNKNOWN;
        }
    }

    /**
     * エラーの種類を示す列挙子。
     */
    public PeerErrorEnum type = PeerErrorEnum.NO_ERROR;
    /**
     * エラーの詳細情報。
     */
    public Exception exception = null;
    /**
     * エラーの種類を示す文字列。
     */
    public String typeString;

    /**
     * Backs getMessage; super() is called without a detail message, so this field is the only
     * message the error reports.
     */
    private String message = "";

    /**
     * Leaves type as NO_ERROR, typeString as null and message as an empty string until the fields
     * are set directly or through setMessage.
     */
    public PeerError() {
        super();
    }

    public PeerError(String type, String msg) {
        super();
        this.type = convertType(type);
        // Stored exactly as received, so an unmapped code that became UNKNOWN is still available
        // in its original spelling.
        this.typeString = type;
        this.message = msg;
        this.exception = null;
    }

    /**
     * Returns the message given to the constructor or to setMessage, never the Throwable detail
     * message.
     */
    @Override
    public String getMessage() {
        return this.message;
    }

    public void setMessage(String msg) {
        this.message = msg;
    }
}
