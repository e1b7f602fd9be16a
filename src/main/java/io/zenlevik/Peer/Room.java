/*
 * Connects a native room object to Java callbacks. The constructor registers a Listener with the
 * native layer, and every native event is handed to the room's listenerExecutor, which calls the
 * matching handleRoomEvent method; except for the two disconnection handlers, each of these
 * forwards to the callback registered through on(). OPEN and ERROR events that arrive before a
 * callback is registered are held in callbackEventQueue and replayed when on() registers one,
 * while other events with no callback are dropped. A close event runs the close callback and then
 * destroy(), and finalize releases the native side and stops the executor. Subclasses supply
 * close().
 */
package io.zenlevik.Peer;

import io.zenlevik.Peer.Browser.MediaStream;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接続相手と接続するRoomのAPIを提供するクラスです。
 *
 * @category Main
 */
public abstract class Room {

    /**
     * Event kinds accepted by on(); only OPEN and ERROR are buffered when they occur before their
     * callback is set.
     */
    public enum RoomEventEnum {
        /**
         * MeshRoom参加者、SFURoom参加者のストリーム追加イベント
         */
        STREAM,
        /**
         * MeshRoom参加者、SFURoom参加者のストリーム削除イベント
         */
        @Deprecated REMOVE_STREAM,
        /**
         * Roomへの参加完了イベント
         */
        OPEN,
        /**
         * Roomの終了イベント
         */
        CLOSE,
        /**
         * 参加者のRoomへの参加イベント
         */
        PEER_JOIN,
        /**
         * 参加者のRoomからの退室イベント
         */
        PEER_LEAVE,
        /**
         * エラーイベント
         */
        ERROR,
        /**
         * DataChannelからのデータ受信イベント
         */
        DATA,
        /**
         * ログの取得イベント
         */
        LOG
    }

    /**
     * Receives events from the native layer and re-posts each one onto the room's
     * listenerExecutor. It holds the room through a WeakReference, so the listener alone does not
     * keep the Room reachable; once the room has been collected, incoming events are ignored.
     */
    public static class Listener implements NativeRoomEventListener {
        private final WeakReference<Room> weakRoom;

        public Listener(final Room room) {
            weakRoom = new WeakReference<Room>(room);
        }

        @Override
        public void onClose(final String roomName) {
            // Every callback repeats this pattern: dereference the weak link once, return if the
            // room is gone, and capture the strong reference in the Runnable so the room stays
            // reachable until the handler runs.
            final Room room = weakRoom.get();
            if (room == null) {
                return;
            }

            room.listenerExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    room.handleRoomEventClose(roomName);
                }
            });
        }

        @Override
        public void onData(final String peerId, final Object data) {
            final Room room = weakRoom.get();
            if (room == null) {
                return;
            }

            room.listenerExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    room.handleRoomEventData(peerId, data);
                }
            });
        }

        @Override
        public void onError(final String errorCode, final String errorMessage) {
            final Room room = weakRoom.get();
            if (room == null) {
                return;
            }

            room.listenerExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    room.handleRoomEventError(errorCode, errorMessage);
                }
            });
        }

        @Override
        public void onLog(final String[] logs) {
            final Room room = weakRoom.get();
            if (room == null) {
                return;
            }

            room.listenerExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    room.handleRoomEventLog(logs);
                }
            });
        }

        @Override
        public void onOpen(final String roomName) {
            final Room room = weakRoom.get();
            if (room == null) {
                return;
            }

            room.listenerExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    room.handleRoomEventOpen(roomName);
                }
            });
        }

        @Override
        public void onPeerJoin(final String peerId) {
            final Room room = weakRoom.get();
            if (room == null) {
                return;
            }

            room.listenerExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    room.handleRoomEventPeerJoin(peerId);
                }
            });
        }

        @Override
        public void onPeerLeave(final String peerId) {
            final Room room = weakRoom.get();
            if (room == null) {
                return;
            }

            room.listenerExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    room.handleRoomEventPeerLeave(peerId);
                }
            });
        }

        @Override
        public void onRemoveStream(final MediaStream mediaStream) {
            final Room room = weakRoom.get();
            if (room == null) {
                return;
            }

            room.listenerExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    room.handleRoomEventRemoveStream(mediaStream);
                }
            });
        }

        @Override
        public void onStream(final MediaStream mediaStream) {
            final Room room = weakRoom.get();
            if (room == null) {
                return;
            }

            room.listenerExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    room.handleRoomEventStream(mediaStream);
                }
            });
        }

        @Override
        public void onConnectionDisconnected() {
            final Room room = weakRoom.get();
            if (room == null) {
                return;
            }

            room.listenerExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    room.handleRoomEventConnectionDisconnected();
                }
            });
        }

        @Override
        public void onConnectionDisconnected(final String peerId) {
            final Room room = weakRoom.get();
            if (room == null) {
                return;
            }

            room.listenerExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    room.handleRoomEventConnectionDisconnected(peerId);
                }
            });
        }
    };

    /**
     * Callbacks the native room invokes; the constructor passes a Listener as the implementation.
     */
    public interface NativeRoomEventListener {
        void onClose(String roomName);
        void onConnectionDisconnected();
        void onConnectionDisconnected(String peerId);
        void onData(String peerId, Object data);
        void onError(String errorCode, String errorMessage);
        void onLog(String[] logs);
        void onOpen(String roomName);
        void onPeerJoin(String roomName);
        void onPeerLeave(String roomName);
        void onRemoveStream(MediaStream stream);
        void onStream(MediaStream stream);
    }

    private static final String TAG = "ZenleVikAndroid_Room";

    private volatile long nativeContext;
    /**
     * Peer that created this room; cleared by destroy(), after which getProvider returns null.
     */
    private Peer provider;

    /**
     * Callbacks set by on(). Most handlers copy their field to a local before the null test, so an
     * on() call in between cannot swap it after the test.
     */
    private OnCallback cbClose;
    private OnCallback cbData;
    private OnCallback cbError;
    private OnCallback cbLog;
    private OnCallback cbOpen;
    private OnCallback cbPeerJoin;
    private OnCallback cbPeerLeave;
    private OnCallback cbRemoveStream;
    private OnCallback cbStream;

    /**
     * Per event type, the events that arrived while no callback was registered, in arrival order.
     * Only ERROR and OPEN entries are ever added, and an entry is removed once dispatchQueuedEvent
     * has replayed it.
     */
    private final ConcurrentHashMap<RoomEventEnum, ConcurrentLinkedQueue<Object>> callbackEventQueue =
            new ConcurrentHashMap<RoomEventEnum, ConcurrentLinkedQueue<Object>>();

    /**
     * All native events and all replays of queued events pass through this executor before any
     * callback runs.
     */
    private final LooperExecutor listenerExecutor = new LooperExecutor(true);

    private native void nativeInitialize(Peer provider, NativeRoomEventListener listener);
    private native boolean nativeSendByteArray(byte[] data);
    private native boolean nativeSendString(String data);
    private native String nativeGetRoomName();
    private native void nativeDispose();
    private native void nativeFinalize();
    private native void nativeGetLog();
    private native void nativeCloseConnection();
    private native void nativeCloseConnection(String peerId);

    public Room(long nativeContext, Peer provider) {
        super();

        this.nativeContext = nativeContext;
        this.provider = provider;
        // The executor is started before nativeInitialize hands the Listener to the native layer,
        // so it is already running when the first event can be posted to it.
        this.listenerExecutor.requestStart();
        this.nativeInitialize(provider, new Listener(this));
    }

    /**
     * Roomから退出する。
     */
    public abstract void close();

    /**
     * Appends an event to its type's queue, creating the queue on first use; synchronized so two
     * events of the same type cannot each create and install a separate queue and lose one of
     * them.
     */
    private synchronized void queueDeferredEvent(Room.RoomEventEnum eventType, Object eventObj) {
        ConcurrentLinkedQueue<Object> timeline =
                this.callbackEventQueue.get(eventType);
        if (timeline == null) {
            timeline = new ConcurrentLinkedQueue<Object>();
            this.callbackEventQueue.put(eventType, timeline);
        }

        timeline.add(eventObj);
    }

    /**
     * Posts a task that feeds every queued event of the type to cb in arrival order and then
     * deletes the queue. A null cb skips each event, so registering null still discards the queue.
     * Example: two errors raised before on(ERROR, cb) are delivered to cb one after the other once
     * the task runs.
     */
    private synchronized void dispatchQueuedEvent(
            final Room.RoomEventEnum eventType, final OnCallback cb) {

        this.listenerExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ConcurrentLinkedQueue<Object> eventList =
                        callbackEventQueue.get(eventType);
                if (eventList == null) {
                    return;
                }

                for (Object evObj : eventList) {
                    if (cb == null) {
                        continue;
                    }

                    cb.onCallback(evObj);
                }

                callbackEventQueue.remove(eventType);
            }

        });

    }

    /**
     * The close callback runs first, then pending OPEN and ERROR events are discarded and
     * destroy() releases the native room and the provider reference.
     */
    private void handleRoomEventClose(String roomName) {
        OnCallback cbClose = this.cbClose;
        if (cbClose != null) {
            cbClose.onCallback(roomName);
        }

        this.callbackEventQueue.clear();

        this.destroy();
    }

    private void handleRoomEventData(String peerId, Object data) {
        OnCallback cbData = this.cbData;
        if (cbData == null) {
            return;
        }

        // Wraps the sender id and payload into one RoomDataMessage so the callback receives a
        // single object.
        cbData.onCallback(
                new RoomDataMessage(peerId, data));
    }

    /**
     * Error codes are turned into PeerError through its code mapping; with no error callback the
     * error is queued rather than dropped, to be delivered by a later on(ERROR, ...).
     */
    private void handleRoomEventError(String errorCode, String errorMessage) {
        PeerError err = new PeerError(errorCode, errorMessage);
        OnCallback cbError = this.cbError;
        if (cbError != null) {
            cbError.onCallback(err);
        } else {
            this.queueDeferredEvent(Room.RoomEventEnum.ERROR, err);
        }
    }

    private void handleRoomEventLog(String[] logs) {
        if (this.cbLog == null) {
            return;
        }

        // Each log string must be a JSON object; the first one that fails to parse abandons the
        // whole batch, which is reported as a room-error instead, and that error is itself queued
        // if no error callback is set.
        try {
            JSONArray logArray = new JSONArray();
            for (String log : logs) {
                logArray.put(new JSONObject(log));
            }

            this.cbLog.onCallback(logArray);
        } catch (JSONException e) {
            this.handleRoomEventError("room-error", "invalid log messages.");
        }
    }

    private void handleRoomEventOpen(String roomName) {
        OnCallback cbOpen = this.cbOpen;
        if (cbOpen != null) {
            cbOpen.onCallback(roomName);
        } else {
            // Keeps the room name until on(OPEN, ...) registers a callback, so a room that opens
            // before the callback is set still reports it.
            this.queueDeferredEvent(Room.RoomEventEnum.OPEN, roomName);
        }
    }

    /**
     * Peer joins, leaves and stream changes that arrive without a callback are dropped, not
     * queued.
     */
    private void handleRoomEventPeerJoin(String peerId) {
        OnCallback cbPeerJoin = this.cbPeerJoin;
        if (cbPeerJoin == null) {
            return;
        }

        cbPeerJoin.onCallback(peerId);
    }

    private void handleRoomEventPeerLeave(String peerId) {
        OnCallback cbPeerLeave = this.cbPeerLeave;
        if (cbPeerLeave == null) {
            return;
        }

        cbPeerLeave.onCallback(peerId);
    }

    private void handleRoomEventRemoveStream(MediaStream mediaStream) {
        OnCallback cbRemoveStream = this.cbRemoveStream;
        if (cbRemoveStream == null) {
            return;
        }

        cbRemoveStream.onCallback(mediaStream);
    }

    private void handleRoomEventStream(MediaStream mediaStream) {
        OnCallback cbStream = this.cbStream;
        if (cbStream == null) {
            return;
        }

        cbStream.onCallback(mediaStream);
    }

    /**
     * {@link io.zenlevik.Peer.Room.RoomEventEnum} に発生するイベントのコールバックを設定する。
     * @param eventEnum
     * @param onCallback
     */
    public void on(RoomEventEnum eventEnum, OnCallback onCallback) {
        // Replaces the callback for the event. Only OPEN and ERROR also replay events queued
        // before registration; for example, if the room opened earlier, on(OPEN, cb) sets cbOpen
        // and then posts a task that calls cb with the stored room name.
        switch (eventEnum) {
            case STREAM: this.cbStream = onCallback; return;
            case REMOVE_STREAM: this.cbRemoveStream = onCallback; return;
            case OPEN:
                this.cbOpen = onCallback;
                this.dispatchQueuedEvent(RoomEventEnum.OPEN, onCallback);
                return;
            case CLOSE: this.cbClose = onCallback; return;
            case PEER_JOIN: this.cbPeerJoin = onCallback; return;
            case PEER_LEAVE: this.cbPeerLeave = onCallback; return;
            case ERROR:
                this.cbError = onCallback;
                this.dispatchQueuedEvent(RoomEventEnum.ERROR, onCallback);
                return;
            case DATA: this.cbData = onCallback; return;
            case LOG: this.cbLog = onCallback; return;
        }
    }

    /**
     * 参加しているRoomが持つDataChannelにデータを送信する。
     *
     * 引数に指定するデータは内容にかかわらずUTF-8文字列、または
     * バイトサイズが20MB以下のバイナリ形式が
     * String型、または byte[]型であること。
     *
     * @param data 全参加者に送信するデータ
     * @return 送信に成功した場合はtrue、失敗した場合はfalseを返す。
     */
    public boolean send(Object data) {
        // Only String and byte[] are accepted; anything else, including null, throws. The limit is
        // 20 * 1024 * 1024 = 20,971,520 bytes, measured for a String as getBytes() in the platform
        // default charset.
        if (data instanceof String) {
            String msg = (String) data;
            if (msg.getBytes().length > 20 * 1024 * 1024) {
                throw new IllegalArgumentException("Invalid data size: must 20MB or less");
            }
            // Returns the native layer's success flag unchanged.
            return this.nativeSendString(msg);
        }
        if (data instanceof byte[]) {
            byte[] bytes = (byte[]) data;
            if (bytes.length > 20 * 1024 * 1024) {
                throw new IllegalArgumentException("Invalid data size: must 20MB or less");
            }
            return this.nativeSendByteArray(bytes);
        }
        throw new IllegalArgumentException("Invalid data type: must be String or byte[]");
    }


    /**
     * 参加しているRoom名を取得する。
     * @return Room名
     */
    public String getRoomName() {
        return this.nativeGetRoomName();
    }

    /**
     * Roomやピアの接続情報のログを取得する。
     *
     * 設定したコールバックが非同期で呼び出される。
     */
    public void getLog() {
        this.nativeGetLog();
    }

    /**
     * Roomのインスタンスを開放する。
     */
    public void destroy() {
        // Disposes the native room first, then drops the provider reference; also called when a
        // close event is handled.
        this.nativeDispose();

        this.provider = null;
    }

    /**
     * ネイティブRoomレイヤーを解放し、イベント処理スレッドを停止する。
     */
    @Override
    public void finalize() {
        // Runs when the Room is garbage-collected: releases the native object and asks the
        // executor to stop; any Throwable from Object.finalize is swallowed.
        this.nativeFinalize();

        listenerExecutor.requestStop();

        try {
            super.finalize();
        } catch (Throwable throwable) {

        }
    }

    /**
     * A native disconnect notice is answered by closing the native connection, and no user
     * callback is invoked; the overload below passes the peer id on to nativeCloseConnection.
     */
    private void handleRoomEventConnectionDisconnected() {
        nativeCloseConnection();
    }

    private void handleRoomEventConnectionDisconnected(String peerId) {
        nativeCloseConnection(peerId);
    }

    /**
     * このRoomインスタンスを生成した {@link io.zenlevik.Peer.Peer} インスタンスを取得する。
     * @return Roomの提供元Peer
     */
    public Peer getProvider() {
        return this.provider;
    }

}
