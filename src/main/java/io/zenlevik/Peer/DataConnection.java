/*
 * Wraps a native data channel. send, close, isOpen and the getters forward to native methods.
 * Native events arrive through the nested Listener, which posts each one to listenerExecutor,
 * where the matching handleEvent method passes it to the callbacks set with on(). OPEN and ERROR
 * events raised before their callback exists are queued and replayed on registration, while DATA
 * with no callback is dropped. send picks its encoding from the serialization type native code
 * reports, and received JSON text is decoded into objects before delivery.
 */
package io.zenlevik.Peer;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;

import java.io.IOException;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class DataConnection extends BaseConnection {
    private static final String TAG = "ZenleVikAndroid_DataConnection";

    // ###########################################################################################
    //   public Enum variables
    // ###########################################################################################
    /**
     * ##ja
     * DataConnectionイベント通知定義。
     *
     * @attr ref io.zenlevik.Peer.DataConnection.DataEventEnum.OPEN
     * @attr ref io.zenlevik.Peer.DataConnection.DataEventEnum.DATA
     * @attr ref io.zenlevik.Peer.DataConnection.DataEventEnum.ERROR
     * @attr ref io.zenlevik.Peer.DataConnection.DataEventEnum.CLOSE
     * ##ja
     */
    public enum DataEventEnum {
        /**
         * ##ja
         * DataConnectionのオープンイベント。
         * DataConnectionの接続が完了した場合に通知されます。
         * onCallback()でDataConnectionを返します。
         * ##ja
         */
        OPEN,

        /**
         * ##ja
         * 送信されたメッセージの受信イベント。
         * onCallback()で受信したデータを返します。
         * JSONシリアライゼーションの場合は解析したオブジェクトを返します。
         * ##ja
         */
        DATA,

        /**
         * ##ja
         * DataConnectionのクローズイベント。
         * DataConnectionの切断が完了した場合に通知されます。
         * onCallback()でDataConnectionオブジェクトを返します。
         * ##ja
         */
        CLOSE,

        /**
         * ##ja
         * エラーイベント。
         * DataConnection処理中にエラーが生じた場合に返ります。
         * onCallback()でPeerErrorオブジェクトを返します。
         * ##ja
         */
        ERROR
    }

    /**
     * ##ja
     * DataConnectionのリスナーです。(DataConnection.On())
     *
     * DataConnection.on()でコールバックリスナーを登録します。
     *
     * @see DataConnection#on
     * ##ja
     */
    private OnCallback cbOpen;

    /**
     * ##ja
     * DataConnectionのリスナーです。(DataConnection.On())
     *
     * DataConnection.on()でコールバックリスナーを登録します。
     *
     * @see DataConnection#on
     * ##ja
     */
    private OnCallback cbData;

    /**
     * ##ja
     * DataConnectionのリスナーです。(DataConnection.on())
     *
     * DataConnection.on()でコールバックリスナーを登録します。
     *
     * @see DataConnection#on
     * ##ja
     */
    private OnCallback cbClose;

    /**
     * ##ja
     * DataConnectionのリスナーです。(DataConnection.on())
     *
     * DataConnection.on()でコールバックリスナーを登録します。
     *
     * @see DataConnection#on
     * ##ja
     */
    private OnCallback cbError;

    /**
     * ##ja
     * DataConnectionイベントのコールバックリスナーの登録以前に発生したイベントを保持します。
     * ##ja
     */
    private final ConcurrentHashMap<DataEventEnum, ConcurrentLinkedQueue<Object>> callbackEventQueue = new ConcurrentHashMap<DataEventEnum, ConcurrentLinkedQueue<Object>>();
    /**
     * Every native event handler and every queued-event replay runs as a task on this executor,
     * not directly inside the native call. Its start is requested by the public constructor and
     * its stop by finalize.
     */
    private final LooperExecutor listenerExecutor = new LooperExecutor(true);

    /**
     * Constructor.
     */
    private DataConnection() {
    }

    /**
     * Constructor.
     *
     * @param nativeContext Native Contextポインタ
     * @param peer Peerオブジェクト
     */
    public DataConnection(long nativeContext, Peer peer) {
        super(peer);
        // Start is requested before the Listener is created and handed to native code, so the
        // executor is already asked to run when the first event is posted.
        listenerExecutor.requestStart();
        // nativeContext is assigned before nativeInitialize, so the field is set when native setup
        // runs; the private constructor leaves it 0 and skips native setup.
        this.nativeContext = nativeContext;
        // The Listener holds this connection only weakly, so native code keeping the listener does
        // not keep the connection reachable. Events that arrive after collection are ignored.
        nativeInitialize(peer, new Listener(this));
    }

    /**
     * ##ja
     * Peer ID.
     *
     * @return String PeerID
     * ##ja
     */
    @Override
    public String peer() {
        // This getter and the ones that follow query native code on every call; nothing is cached
        // in Java.
        return nativeGetPeerId();
    }

    /**
     * ##ja
     * ConnectionID.
     *
     * @return String ConnectionID
     * ##ja
     */
    @Override
    public String connectionId() {
        return nativeGetConnectionId();
    }

    /**
     * ##ja
     * バッファサイズ。
     *
     * @return 現在のバッファサイズ
     * ##ja
     */
    public int bufferSize() {
        return nativeGetBufferSize();
    }

    /**
     * ##ja
     * 接続をクローズする。(強制切断なし)
     *
     * @attr ref io.zenlevik.Peer.DataConnection.DataEventEnum#CLOSE
     * ##ja
     */
    public void close() {
        // close only calls nativeClose; the CLOSE callback runs later, when native code reports
        // onClose through the Listener.
        this.close(false);
    }

    /**
     * ##ja
     * 接続をクローズする。
     *
     * @param forceClose 強制切断を行うフラグ
     * @attr ref io.zenlevik.Peer.DataConnection.DataEventEnum#CLOSE
     * ##ja
     */
    public void close(boolean forceClose) {
        nativeClose(forceClose);
    }

    /**
     * ##ja
     * (未実装)何も行いません。
     * ##ja
     */
    public void getPeerConnectionState(OnCallback callback) {
        // Returns at once and never invokes callback.
        return;
    }

    /**
     * ##ja
     * Connection Stats。
     * Connectionの統計情報を取得(collector形式)。
     *
     * @attr ref io.zenlevik.Peer.StatsCollectorCallback
     * ##ja
     */
    public void getStats(final StatsCollectorCallback callback) {
        // Statistics reach the caller only through callback, from native code; the method itself
        // returns nothing.
        nativeGetStats(callback);
    }

    /**
     * ##ja
     * ConnectionOpen状態。
     * ConnectionがOpenされているかを取得。
     *
     * @return boolean Connection・Openの状態(Open= true, Close= false)
     * ##ja
     */
    @Override
    public boolean isOpen() {
        return nativeIsOpen();
    }

    /**
     * ##ja
     * Sending.
     * Peer間での送信を行う。
     *
     * serialization typeに応じて送信できるデータ型が異なります。
     * 送信できない型の場合はERRORコールバックを通知し、falseを返します。
     *
     * @param data 送信するデータ
     * @return 送信に成功した場合はtrue
     * ##ja
     */
    public boolean send(Object data) {
        // Null returns false without an ERROR callback, unlike an unsupported type.
        if (data == null) {
            return false;
        }
        
        // The type is fetched from native code on each send and selects the encoding branch.
        final SerializationEnum serialization = serialization();

        switch (serialization) {
            case BINARY:
            case BINARY_UTF8:
                // BINARY and BINARY_UTF8 pass the object to native code unconverted and return its
                // result.
                boolean result = nativeSend(data);
                return result;
            case JSON:
                String json = null;
                // JSONObject and JSONArray supply their own text. Any other object, a String
                // included, goes through Gson with its runtime class, so "hi" is sent as "\"hi\"".
                if (data instanceof JSONObject) {
                    JSONObject object = (JSONObject)data;
                    json = object.toString();
                } else if (data instanceof JSONArray) {
                    JSONArray array = (JSONArray)data;
                    json = array.toString();
                } else {
                    // Object mapper
                    final Gson mapper = new Gson();
                    final Class targetClass = data.getClass();

                    StringWriter writer = new StringWriter();
                    try {
                        mapper.toJson(data, targetClass, mapper.newJsonWriter(writer));
                    } catch (final IOException e) {
                        // The writer's IOException is rethrown unchecked as JsonIOException, so
                        // send can throw instead of returning false.
                        throw new JsonIOException(e);
                    }

                    json = writer.toString();
                }
                boolean valid = true;
                // The produced text is parsed once as a check. A JSONException or
                // NullPointerException makes send return false with no ERROR callback.
                try {
                    new JSONTokener(json).nextValue();
                } catch (JSONException | NullPointerException ex) {
                    valid = false;
                }

                if (!valid) {
                    return false;
                }

                result = nativeSendString(json);
                return result;
            case NONE:
                // Under NONE, only String, ByteBuffer and byte[] have native senders; any other
                // type falls through into default and is reported as an error.
                if (data instanceof String) {
                    return nativeSendString((String)data);
                } else if (data instanceof ByteBuffer) {
                    return nativeSendByteBuffer((ByteBuffer)data);
                } else if (data instanceof byte[]) {
                    return nativeSendByteArray((byte[])data);
                }
            default:
                // The error is built and delivered synchronously on the caller's thread, not
                // through listenerExecutor. With no ERROR callback it is neither queued nor
                // delivered. getSerialization maps an unknown type to "binary".
                final String serializationTypeName = BaseConnection.getSerialization(serialization());
                final String sendingDataType = data.getClass().toString();
                final String errorMessage = String.format("It does not allow you send an '%s' at the time of the serialization type '%s'.", sendingDataType, serializationTypeName);
                if (cbError != null) {
                    final PeerError error = new PeerError();
                    error.type = PeerError.PeerErrorEnum.WEBRTC;
                    error.setMessage(errorMessage);

                    cbError.onCallback(error);
                }
                return false;
        }
    }

    /**
     * ##ja
     * Connection Destroy。
     * 
     * 明示的にConnectionのリソースを解放します。<br>
     *
     * @attr ref io.zenlevik.Peer.DataConnection#close()
     * ##ja
     */
    @Override
    public void destroy() {
        // The provider reference is cleared first, then native resources are released.
        // handleEventClose also calls this, so every native close event leaves the object
        // disposed.
        super.destroy();
        nativeDispose();
    }

    /**
     * ##ja
     * Connection Listener。
     * Connectionイベント通知のコールバックを登録。
     * OPEN・ERRORの場合、登録以前に発生したイベントを登録したコールバックに通知します。
     *
     * @param event DataEventEnumのイベントenum
     * @param callback コールバックリスナー
     *
     * @attr ref io.zenlevik.Peer.DataConnection.DataEventEnum
     * ##ja
     */
    public void on(DataEventEnum event, OnCallback callback) {
        // OPEN and ERROR break out to replay events queued before registration. DATA and CLOSE
        // return at once because those events are never queued.
        switch (event) {
            case OPEN:
                cbOpen = callback;
                break;
            case DATA:
                cbData = callback;
                return;
            case CLOSE:
                cbClose = callback;
                return;
            case ERROR:
                cbError = callback;
                break;
            default:
                return;
        }
        // Registering null for OPEN or ERROR still removes the queued events without delivering
        // them, because the replay skips each object and then drops the queue.
        dispatchQueuedEvent(event, callback);
    }

    /**
     * ##ja
     * オープンしているとき、接続が信頼性のあるものであるかを示すboolean。
     *
     * @return boolean Reliableな接続であるか
     * ##ja
     */
    @Override
    public boolean reliable() {
        // This override and serialization() below replace the base defaults of false and NONE with
        // values from native code.
        return nativeIsReliable();
    }

    /**
     * ##ja
     * Serialization type。
     *
     * @return BaseConnection.SerializationEnum
     * ##ja
     */
    @Override
    public SerializationEnum serialization() {
        return nativeGetSerializationType();
    }

    /**
     * ##ja
     * 接続タイプ。
     * "data"が返ります。
     *
     * @return String 接続タイプ
     * ##ja
     */
    @Override
    public String type() {
        return TYPE_DATA;
    }

    /**
     * Native EventListeners.
     */
    public static interface NativeDataConnectionEventListener {
        /**
         * Implemented by Listener, which is handed to nativeInitialize; the code and message given
         * to onError become a PeerError.
         */
        void onOpen();

        void onData(Object data);

        void onClose();

        void onError(String code, String message);
    }

    /**
     * Each callback resolves the connection through the weak reference and, if it is still alive,
     * posts the matching handleEvent method to that connection's listenerExecutor. A collected
     * connection makes the event a no-op.
     */
    public static final class Listener implements NativeDataConnectionEventListener {
        private final WeakReference<DataConnection> weakConnection;

        public Listener(final DataConnection connection) {
            weakConnection = new WeakReference<>(connection);
        }

        @Override
        public void onOpen() {
            final DataConnection connection = weakConnection.get();
            if (connection == null) {
                return;
            }
            connection.listenerExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    connection.handleEventOpen();
                }
            });
        }

        @Override
        public void onData(final Object data) {
            final DataConnection connection = weakConnection.get();
            if (connection == null) {
                return;
            }
            connection.listenerExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    connection.handleEventData(data);
                }
            });
        }

        @Override
        public void onClose() {
            final DataConnection connection = weakConnection.get();
            if (connection == null) {
                return;
            }
            connection.listenerExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    connection.handleEventClose();
                }
            });
        }

        @Override
        public void onError(final String code, final String message) {
            final DataConnection connection = weakConnection.get();
            if (connection == null) {
                return;
            }
            connection.listenerExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    connection.handleEventError(code, message);
                }
            });
        }
    } // ~end static class Listener

    // Private Event Helpers ---------------------------------------------------------------------
    private synchronized void queueDeferredEvent(final DataEventEnum event, final Object object) {
        // The queue for an event is created on first use. The method is synchronized so two
        // callers cannot each create a queue for the same event and lose an entry.
        ConcurrentLinkedQueue<Object> queue = callbackEventQueue.get(event);
        if (queue == null) {
            queue = new ConcurrentLinkedQueue<>();
            callbackEventQueue.put(event, queue);
        }
        queue.add(object);
    }

    private synchronized void dispatchQueuedEvent(final DataEventEnum event, final OnCallback callback) {
        // The lock covers only posting the task; the queue is read and removed later, inside the
        // task on listenerExecutor.
        listenerExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final ConcurrentLinkedQueue<Object> queue = callbackEventQueue.get(event);
                if (queue == null) {
                    return;
                }
                // Objects are delivered in the order they were queued, and then the whole queue
                // for this event is removed.
                for (Object object : queue) {
                    if (callback == null) {
                        continue;
                    }
                    callback.onCallback(object);
                }
                callbackEventQueue.remove(event);
            }
        });
    }

    /**
     * With no OPEN callback yet, the connection itself is queued and handed over once on(OPEN,
     * ...) registers one.
     */
    private void handleEventOpen() {
        if (cbOpen != null) {
            cbOpen.onCallback(this);
        } else {
            queueDeferredEvent(DataEventEnum.OPEN, this);
        }
    }

    /**
     * DATA events that arrive before a DATA callback is set are discarded, not queued.
     */
    private void handleEventData(Object data) {
        if (cbData == null) {
            return;
        }

        // Post-Processing
        final SerializationEnum serialization = serialization();
        // JSON text is decoded by trying, in order, an array, an object, a quoted string (\"
        // and other escapes decoded), a Long, then a Double. "42" gives 42L, "4.5" gives 4.5 and "\"hi\"" gives
        // hi. Text matching none of these, such as bare true or null, is dropped.
        if (SerializationEnum.JSON == serialization && data instanceof String) {
            final String source = (String)data;
            Object json = null;
            try {
                JSONArray array = new JSONArray(source);
                json = array;
            } catch (JSONException jsonExceptionOnJSONArray) {
                try {
                    JSONObject object = new JSONObject(source);
                    json = object;
                } catch (JSONException jsonExceptionOnJSONObject) {
                    // The pattern captures everything between a leading and a trailing double
                    // quote, with surrounding whitespace allowed; for  "say \"hi\""  the group is
                    // say \"hi\".
                    final String startSelectionTag = "\\s*\\\"";
                    final String endSelectionTag = "\\\"\\s*";
                    final String pattern = "^" + startSelectionTag + "(.*)" + endSelectionTag + "$";

                    final Pattern p = Pattern.compile(pattern);

                    final Matcher m = p.matcher(source);
                    final boolean checkMatch = m.find();
                    final boolean checkGroup = m.groupCount() > 0;
                    final String matchingValue = checkMatch && checkGroup ? m.group(1) : null;
                    if (matchingValue != null) {
                        final String pattern1 = "\\\\\"";
                        final String replacement1 = "\"";
                        try {
                            // A closing quote is appended so nextString can decode escapes up to
                            // it. If that decoding fails, only escaped quotes in the raw group are
                            // replaced.
                            json = new JSONTokener(matchingValue + "\"").nextString('"');
                        } catch (JSONException jsonExceptionOnString) {
                            json = matchingValue.replaceAll(pattern1, replacement1);
                        }
                    }

                    if (json == null) {
                        try {
                            Long number = Long.valueOf(source);
                            json = number;
                        } catch (NumberFormatException numberFormatExceptionOnLong) {

                            try {
                                Double number = Double.valueOf(source);
                                json = number;
                            } catch (NumberFormatException numberFormatExceptionOnDouble) {
                                json = null;
                            }
                        }
                    }
                }
            }

            if (json == null) {
                return;
            }
            data = json;
        }

        // Event: Deliver
        cbData.onCallback(data);
    }

    /**
     * The CLOSE callback, if set, receives this connection. Then pending OPEN and ERROR events are
     * discarded and destroy releases the provider and the native side.
     */
    private void handleEventClose() {
        if (cbClose != null) {
            cbClose.onCallback(this);
        }
        // Flush the event queue.
        callbackEventQueue.clear();
        // Dispose
        destroy();
    }

    /**
     * The native code and message become a PeerError, delivered at once or queued until on(ERROR,
     * ...) is called.
     */
    private void handleEventError(String code, String message) {
        final PeerError error = new PeerError(code, message);
        final Object object = error;
        if (cbError != null) {
            cbError.onCallback(error);
        } else {
            queueDeferredEvent(DataEventEnum.ERROR, object);
        }
    }

    // Private Native Methods --------------------------------------------------------------------
    private native void nativeInitialize(final Peer provider, final NativeDataConnectionEventListener listener);

    private native void nativeDispose();

    /**
     * Native state is finalized before the executor is asked to stop; any throwable from the
     * superclass finalizer is discarded.
     */
    @Override
    public void finalize() {
        nativeFinalize();

        listenerExecutor.requestStop();

        try {
            super.finalize();
        } catch (Throwable t) {
        }
    }

    private native void nativeFinalize();

    private native String nativeGetPeerId();

    private native String nativeGetConnectionId();

    private native void nativeGetStats(final StatsCollectorCallback callback);

    private native boolean nativeIsOpen();

    private native boolean nativeIsReliable();

    private native boolean nativeIsUseTURN();

    private native boolean nativeSend(final Object data);

    private native boolean nativeSendByteArray(final byte[] data);

    private native boolean nativeSendByteBuffer(final ByteBuffer data);

    private native boolean nativeSendString(final String data);

    private native void nativeClose(boolean clean);

    private native SerializationEnum nativeGetSerializationType();

    private native int nativeGetBufferSize();

    private native String nativeGetLabel();

    private native String nativeGetMetadata();

    @Override
    public long getNativeContext() {
        return nativeContext;
    }

    /**
     * Written only by the public constructor and returned by getNativeContext; volatile so a read
     * on another thread sees the constructor's value.
     */
    private volatile long nativeContext;

    /**
     * label and metadata are read from native code on each call.
     */
    @Override
    public String label() {
        return nativeGetLabel();
    }

    @Override
    public String metadata() {
        return nativeGetMetadata();
    }
}
