/*
 * Connects this Java layer to a native peer-to-peer and WebRTC library. The constructor
 * initializes WebRTC, creates an EGL context and video codec factories, and passes a weakly held
 * PeerEventListener to nativeInitialize. Each native event the listener receives is posted to
 * listenerExecutor, where a handlePeerEvent method updates the connections map and state flags and
 * then calls the user callback registered through on(). OPEN and ERROR payloads that arrive before
 * a callback exists are kept in callbackEventQueue and replayed when one is registered. Calls,
 * data connections, rooms and media streams are built from native handles, where 0 means failure
 * and the method returns null.
 */
package io.zenlevik.Peer;

import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;

import io.zenlevik.Peer.Browser.MediaConstraints;
import io.zenlevik.Peer.Browser.MediaStream;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.webrtc.Camera1Enumerator;
import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.ContextUtils;
import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.EglBase;
import org.webrtc.Logging;
import org.webrtc.ScreenCapturerAndroid;
import org.webrtc.SoftwareVideoDecoderFactory;
import org.webrtc.SoftwareVideoEncoderFactory;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoDecoderFactory;
import org.webrtc.VideoEncoderFactory;

/**
 * The public connections map is locked on the map itself by addConnection and
 * handlePeerEventConnectionClosed; code that walks it from outside should take the same lock.
 */
public final class Peer {

    /**
     * Ordered from no output to all output; this class only holds the default NO_LOGS, which
     * getDebugLevel returns.
     */
    public enum DebugLevelEnum {
        NO_LOGS,

        ONLY_ERROR,

        ERROR_AND_WARNING,

        ALL_LOGS
    }

    /**
     * Keys for on() and callbackEventQueue; on() stores callbacks for OPEN, CLOSE, DISCONNECTED,
     * ERROR, CALL, CONNECTION and AUTH_EXPIRES_IN, while OPEN_WS falls to its default branch and
     * is ignored.
     */
    public enum PeerEventEnum {
        OPEN,
        OPEN_WS,
        CONNECTION,
        CALL,
        CLOSE,
        @Deprecated DISCONNECTED,
        ERROR,
        AUTH_EXPIRES_IN,
    }

    public enum PeerTypeEnum {
        ZENLEVIK,
        PEERJS
    }

    private static final String TAG = "ZenleVikAndroid_Peer";

    /**
     * Set once the first constructor has called ContextUtils.initialize, so later Peer instances
     * skip that call.
     */
    private static boolean contextInitialized;


    static {
        // Runs when the class is first initialized, before any constructor or static native
        // method, so every native method below can be bound.
        System.loadLibrary("zenlevik");
    }

    /**
     * Keyed by remote peer ID; each list holds every media or data connection opened to or from
     * that peer, in the order added. A key is removed once its list becomes empty, and the whole
     * map is cleared when the peer closes.
     */
    public final Map<String, ArrayList<BaseConnection>> connections = new HashMap<>();

    private final Context context;

    private volatile long nativeContext;

    /**
     * Set only by destroy(); reported by isDestroyed().
     */
    private boolean _destroyed;

    /**
     * True from construction until an open event arrives, and true again after a disconnected
     * event.
     */
    private boolean _disconnected;

    private DebugLevelEnum debugLevel = DebugLevelEnum.NO_LOGS;

    /**
     * Shared EGL context for hardware codecs and capture surfaces; it is null after
     * cleanupEGLBase, and getUserMedia and getDisplayMedia return null from then on.
     */
    private EglBase rootEglBase;

    /**
     * Payloads for events that arrived with no callback registered, kept per event in arrival
     * order. Only the OPEN and ERROR handlers add to it; dispatchQueuedEvent replays and removes a
     * queue, and a close event clears all of them.
     */
    private final ConcurrentHashMap<PeerEventEnum,
            ConcurrentLinkedQueue<Object>> callbackEventQueue = new ConcurrentHashMap<>();

    /**
     * Serializes creation and release of rootEglBase between setupEGLBase and cleanupEGLBase.
     */
    private final Object eglLock = new Object();

    /**
     * Every native event handler and every queued-event replay is submitted here; the constructor
     * starts it and finalize requests its stop.
     */
    private final LooperExecutor listenerExecutor = new LooperExecutor(true);


    /**
     * User callbacks set through on(); while one is null its events are dropped, except OPEN and
     * ERROR, which are queued.
     */
    private OnCallback cbOpen;

    private OnCallback cbConnection;

    private OnCallback cbCall;

    private OnCallback cbClose;

    private OnCallback cbDisconnected;

    private OnCallback cbError;

    /**
     * Pending fetchPeerExists request: both fields are set together and both cleared when either
     * result arrives, so a non-null pair means a request is in flight.
     */
    private OnCallback cbFetchPeerExists;

    private OnCallback cbFetchPeerExistsError;

    /**
     * Pending listAllPeers callback; while it is non-null, further listAllPeers calls are rejected
     * with a PeerError.
     */
    private OnCallback cbListAllPeers;

    private OnCallback cbAuthExpiresIn;




    /**
     * Passes a null peer ID straight through to nativeInitialize.
     */
    public Peer(final Context context, final PeerOption peerOption) {
        this(context, null, peerOption);
    }

    public Peer(final Context context, final String peerId, final PeerOption peerOption) {
        this.context = context;

        // Turns off WebRTC's own debug log output for the process.
        Logging.enableLogToDebugOutput(Logging.Severity.LS_NONE);

        synchronized (this) {
            if (!contextInitialized) {
                ContextUtils.initialize(context);

                contextInitialized = true;
            }
        }

        // WebRTC-wide native setup must come before nativeInitialize creates the peer.
        nativeInitializeWebRTC(context.getApplicationContext());

        // The peer counts as disconnected until handlePeerEventOpen clears this flag.
        _disconnected = true;

        _destroyed = false;

        // Started before the listener goes to native code, which may post events to the executor.
        listenerExecutor.requestStart();

        // The EGL base must exist before the hardware codec factories read its context.
        setupEGLBase();

        VideoEncoderFactory encoderFactory;
        VideoDecoderFactory decoderFactory;
        // With hwcodec the default factories use the shared EGL context; the two true flags enable
        // the Intel VP8 encoder and H.264 High profile. Otherwise only software codecs are
        // offered.
        if (peerOption.hwcodec) {
            encoderFactory = new DefaultVideoEncoderFactory(rootEglBase.getEglBaseContext(), true, true);
            decoderFactory = new DefaultVideoDecoderFactory(rootEglBase.getEglBaseContext());
        } else {
            encoderFactory = new SoftwareVideoEncoderFactory();
            decoderFactory = new SoftwareVideoDecoderFactory();
        }
        // The listener holds this Peer weakly, so native references to it do not keep the Peer
        // reachable.
        nativeInitialize(new PeerEventListener(this), peerId, peerOption, encoderFactory, decoderFactory);
    }

    public static String getSdkVersion() {
        return "3.1.1";
    }

    /**
     * Same as the three-argument call with a null CallOption.
     */
    public MediaConnection call(final String peerId, final MediaStream mediaStream) {
        return call(peerId, mediaStream, null);
    }

    /**
     * A null peer ID is reported as an "invalid-id" error, which is queued when no ERROR callback
     * exists; a 0 native handle returns null without an error here. On success the connection is
     * tracked under peerId before it is returned.
     */
    public MediaConnection call(final String peerId, final MediaStream mediaStream,
                                final CallOption callOption) {
        if (null == peerId) {
            handlePeerEventError("invalid-id", "Peer ID is invalid");
            return null;
        }

        final long nativeMediaConnection = nativeCall(peerId, mediaStream, callOption);
        if (0 == nativeMediaConnection) {
            return null;
        }

        final MediaConnection mediaConnection = new MediaConnection(nativeMediaConnection, this);
        addConnection(peerId, mediaConnection);

        return mediaConnection;
    }

    /**
     * Same as the two-argument connect with a null ConnectOption.
     */
    public DataConnection connect(final String peerId) {
        return connect(peerId, null);
    }

    /**
     * Follows the same checks as call(): a null ID goes to the error path, a 0 handle gives null,
     * and a success is tracked under peerId.
     */
    public DataConnection connect(final String peerId, final ConnectOption connectOption) {
        if (null == peerId) {
            handlePeerEventError("invalid-id", "Peer ID is invalid");
            return null;
        }

        final long nativeDataConnection = nativeConnect(peerId, connectOption);
        if (0 == nativeDataConnection) {
            return null;
        }

        final DataConnection dataConnection = new DataConnection(nativeDataConnection, this);
        addConnection(peerId, dataConnection);

        return dataConnection;
    }

    /**
     * Get-or-create of the per-peer list; duplicates are not checked, so two calls to "alice"
     * leave one key whose list holds two connections.
     */
    private void addConnection(final String peerId, final BaseConnection connection) {
        synchronized (this.connections) {
            ArrayList<BaseConnection> connections = this.connections.get(peerId);
            if (null == connections) {
                connections = new ArrayList<>();
                this.connections.put(peerId, connections);
            }
            connections.add(connection);
        }
    }

    /**
     * The null check makes repeated release calls harmless.
     */
    private void cleanupEGLBase() {
        synchronized (eglLock) {
            if (null != rootEglBase) {
                rootEglBase.release();
                rootEglBase = null;
            }
        }
    }

    /**
     * Only forgets the tracked connections; it does not close them.
     */
    private void clearAllConnections() {
        connections.clear();
    }

    /**
     * Returns a capturer for the first device that fits the requested facing, or null. If the
     * device has no front camera, any camera is accepted; otherwise the facing must match, and any
     * position other than FRONT counts as back. Example: devices [back0, front1] with FRONT gives
     * front1; with only front cameras and BACK requested, nothing matches and null is returned.
     */
    private static VideoCapturer createCameraCapturer(final CameraEnumerator cameraEnumerator,
                                                      final MediaConstraints mediaConstraints) {
        final boolean isFrontFacing = (MediaConstraints.CameraPositionEnum.FRONT ==
                mediaConstraints.cameraPosition);

        // First pass only decides whether a front camera exists, which controls how strict the
        // second pass is.
        boolean isCameraFrontExists = false;
        final String[] deviceNames = cameraEnumerator.getDeviceNames();
        for (String deviceName : deviceNames) {
            if (cameraEnumerator.isFrontFacing(deviceName)) {
                isCameraFrontExists = true;
                break;
            }
        }

        for (String deviceName : deviceNames) {
            final boolean result = cameraEnumerator.isFrontFacing(deviceName);
            if (!isCameraFrontExists || (!isFrontFacing && !result) || (isFrontFacing && result)) {
                // A null from createCapturer moves on to the next matching device instead of
                // failing.
                final CameraVideoCapturer camera = cameraEnumerator.createCapturer(deviceName, null);

                if (null != camera) {
                    return camera;
                }
            }
        }

        return null;
    }

    /**
     * Replays the queued payloads for one event to the new callback in insertion order, then drops
     * the queue. With a null callback every entry is skipped but the queue is still removed, so
     * on(OPEN, null) discards pending OPEN events.
     */
    private synchronized void dispatchQueuedEvent(final PeerEventEnum event,
                                                  final OnCallback callback) {
        /* Events are saved while no eventListener is registered. These events are
           invoked when user adds event listener. */
        listenerExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final ConcurrentLinkedQueue<Object> queue = callbackEventQueue.get(event);
                if (null == queue) {
                    return;
                }

                for (final Object o : queue) {
                    if (null == callback) {
                        continue;
                    }
                    callback.onCallback(o);
                }
                callbackEventQueue.remove(event);
            }
        });
    }

    /*
     * Events
     */

    private void handlePeerEventAuthExpiresIn(final long expiresIn) {
        // This event is not queued; with no callback its value is dropped.
        if (null != cbAuthExpiresIn) {
            cbAuthExpiresIn.onCallback(expiresIn);
        }
    }

    private void handlePeerEventCall(final MediaConnection mediaConnection) {
        // Incoming calls are tracked under the caller's peer ID before the user callback sees
        // them.
        addConnection(mediaConnection.peer(), mediaConnection);

        if (null != cbCall) {
            cbCall.onCallback(mediaConnection);
        }
    }

    /**
     * The user callback runs first, while connections are still tracked; then tracking is cleared,
     * native state disposed and any undelivered queued events dropped.
     */
    private void handlePeerEventClose() {
        if (null != cbClose) {
            cbClose.onCallback(null);
        }

        clearAllConnections();
        nativeDispose();
        callbackEventQueue.clear();
    }

    private void handlePeerEventConnection(final DataConnection dataConnection) {
        addConnection(dataConnection.peer(), dataConnection);

        if (null != cbConnection) {
            cbConnection.onCallback(dataConnection);
        }
    }

    /**
     * Removes every connection with this native handle from every list, then removes peers whose
     * list became empty. Example: {"a":[c1,c2]} with c1 closed gives {"a":[c2]}; closing c2 then
     * removes key "a". Matches are collected first so that no list or key set is changed while it
     * is being iterated.
     */
    private void handlePeerEventConnectionClosed(final long nativeConnection) {
        synchronized (connections) {
            for (final ArrayList<BaseConnection> connections : this.connections.values()) {
                final ArrayList<BaseConnection> connectionsAbandoned = new ArrayList<>();
                for (final BaseConnection connection : connections) {
                    if (connection.getNativeContext() == nativeConnection) {
                        connectionsAbandoned.add(connection);
                    }
                }
                for (final BaseConnection connection : connectionsAbandoned) {
                    connections.remove(connection);
                }
            }
            final Vector<String> emptyPeers = new Vector<>();
            for (final String peer : connections.keySet()) {
                if (connections.get(peer).isEmpty()) {
                    emptyPeers.add(peer);
                }
            }
            for (final String peer : emptyPeers) {
                connections.remove(peer);
            }
        }
    }

    /**
     * Closes each tracked connection with this handle through its type-specific close(); it does
     * not remove the connection from the map.
     */
    private void handlePeerEventConnectionDisconnected(final long nativeConnection) {
        for (final ArrayList<BaseConnection> connections : this.connections.values()) {
            for (final BaseConnection connection : connections) {
                if (connection.getNativeContext() == nativeConnection) {
                    if (connection instanceof MediaConnection) {
                        ((MediaConnection) connection).close();
                    } else if (connection instanceof DataConnection) {
                        ((DataConnection) connection).close();
                    }
                }
            }
        }
    }

    private void handlePeerEventDisconnected(final String peerId) {
        // The flag is updated even when no callback is registered; this event is not queued.
        _disconnected = true;

        if (null == cbDisconnected) {
            return;
        }
        cbDisconnected.onCallback(peerId);
    }

    /**
     * Wraps the type and message in a PeerError; with no ERROR callback it is queued and replayed
     * by on(ERROR, ...).
     */
    private void handlePeerEventError(final String type, final String message) {
        final PeerError peerError = new PeerError(type, message);

        if (null != cbError) {
            cbError.onCallback(peerError);
        } else {
            queueDeferredEvent(PeerEventEnum.ERROR, peerError);
        }
    }

    private void handlePeerEventFetchPeerExists(final boolean result) {
        if (null != cbFetchPeerExists) {
            cbFetchPeerExists.onCallback(result);
        }
        // Both fields are cleared whatever the outcome, which frees the single request slot for
        // the next fetchPeerExists.
        cbFetchPeerExists = null;
        cbFetchPeerExistsError = null;
    }

    private void handlePeerEventFetchPeerExistsError(final String errorMessage) {
        if (null != cbFetchPeerExistsError) {
            cbFetchPeerExistsError.onCallback(errorMessage);
        }
        // Clearing both fields here too means either result ends the pending request.
        cbFetchPeerExists = null;
        cbFetchPeerExistsError = null;
    }

    /**
     * A null peer list yields an empty JSONArray; the callback is cleared after it is called, so
     * the next listAllPeers is accepted.
     */
    private void handlePeerEventListAllPeers(final String[] peerList) {
        if (null == cbListAllPeers) {
            return;
        }

        final JSONArray jsonArray = new JSONArray();
        if (null != peerList) {
            for (final String peer : peerList) {
                jsonArray.put(peer);
            }
        }

        cbListAllPeers.onCallback(jsonArray);
        cbListAllPeers = null;
    }

    /**
     * The failure goes through the general error path, not to the list callback, which is just
     * discarded.
     */
    private void handlePeerEventListAllPeersError(final String type, final String message) {
        handlePeerEventError(type, message);
        cbListAllPeers = null;
    }

    private void handlePeerEventOpen(final String peerId) {
        // Cleared before the callback, so isDisconnected() already returns false inside it.
        _disconnected = false;

        if (null != cbOpen) {
            cbOpen.onCallback(peerId);
        } else {
            queueDeferredEvent(PeerEventEnum.OPEN, peerId);
        }
    }

    /**
     * Creates the EGL base only when none exists.
     */
    private void setupEGLBase() {
        synchronized (eglLock) {
            if (null == rootEglBase) {
                rootEglBase = EglBase.create();
            }
        }
    }

    /*
     * Public methods
     */

    public void destroy() {
        // The flag is set first; the EGL base is released only after nativeDestroy returns.
        this._destroyed = true;

        nativeDestroy();

        cleanupEGLBase();
    }

    @Deprecated
    public void disconnect() {
        // Forwards straight to native code.
        nativeDisconnect();
    }

    /**
     * A null callback is ignored. Only one request may be in flight: the slot is free only when
     * both callback fields are null, and otherwise only the error callback is told, with a fixed
     * message.
     */
    public void fetchPeerExists(final String peerId, final OnCallback callback,
                                final OnCallback errorCallback) {
        if (null == callback) {
            return;
        }

        if (null == this.cbFetchPeerExists && null == this.cbFetchPeerExistsError) {
            this.cbFetchPeerExists = callback;
            this.cbFetchPeerExistsError = errorCallback;

            nativeFetchPeerExists(peerId);
            return;
        }

        /* Only one request may be pending at a time */
        if (null != errorCallback) {
            errorCallback.onCallback("Cannot execute multiple fetchPeerExists at the same time. Please wait for the end and try again");
        }
    }

    /**
     * Finalizes the native peer, requests the executor stop, ignores any failure from
     * Object.finalize, then finalizes the process-wide WebRTC state.
     */
    @Override
    public void finalize() {
        nativeFinalize();

        listenerExecutor.requestStop();

        try {
            super.finalize();
        } catch (final Throwable throwable) {
            /* do nothing */
        }

        nativeFinalizeWebRTC();
    }

    public Context getContext() {
        return context;
    }

    public DebugLevelEnum getDebugLevel() {
        return debugLevel;
    }

    /**
     * Captures the screen via MediaProjection, using the permission result Intent. The capture
     * surface helper runs on a thread named "CaptureThread" with the shared EGL context; if native
     * setup returns 0, the helper is disposed and null is returned. A successful stream owns the
     * helper and capturer, with no camera names.
     */
    public MediaStream getDisplayMedia(final MediaConstraints mediaConstraints,
                                       final Intent mediaProjectionPermissionResultData,
                                       final MediaProjection.Callback mediaProjectionCallback) {
        if (null == rootEglBase) {
            return null;
        }

        final SurfaceTextureHelper surfaceTextureHelper =
                SurfaceTextureHelper.create("CaptureThread", rootEglBase.getEglBaseContext());
        final ScreenCapturerAndroid screenCapturerAndroid = new ScreenCapturerAndroid(mediaProjectionPermissionResultData, mediaProjectionCallback);

        final long nativeMediaStream = nativeGetUserMedia(context, mediaConstraints,
                surfaceTextureHelper, screenCapturerAndroid);

        final MediaStream mediaStream;
        if (0 != nativeMediaStream) {
            mediaStream = new MediaStream(this, nativeMediaStream, mediaConstraints,
                    surfaceTextureHelper, screenCapturerAndroid, null, null);
        } else {
            surfaceTextureHelper.dispose();
            mediaStream = null;
        }

        return mediaStream;
    }

    /**
     * Null once destroy() has released the EGL base.
     */
    public EglBase getEglBase() {
        return rootEglBase;
    }

    /**
     * Returns null if the EGL base is gone or video is wanted but no camera capturer can be made;
     * in that case no capture helper is created.
     */
    public MediaStream getUserMedia(final MediaConstraints mediaConstraints) {
        if (null == rootEglBase) {
            return null;
        }

        String frontCameraDeviceName = null;
        String backCameraDeviceName = null;
        final VideoCapturer videoCapturer;
        if (mediaConstraints.videoFlag) {
            final CameraEnumerator cameraEnumerator;

            // Camera2 is used when the device supports it; otherwise Camera1, with true meaning
            // frames are captured to a texture.
            if (Camera2Enumerator.isSupported(context)) {
                cameraEnumerator = new Camera2Enumerator(context);
            } else {
                cameraEnumerator = new Camera1Enumerator(true);
            }

            videoCapturer = createCameraCapturer(cameraEnumerator, mediaConstraints);
            if (null == videoCapturer) {
                return null;
            }

            // Records the first front-facing and first back-facing device names for the
            // MediaStream; either stays null when no such camera exists.
            final String[] deviceNames = cameraEnumerator.getDeviceNames();
            for (final String deviceName : deviceNames) {
                if (null == frontCameraDeviceName && cameraEnumerator.isFrontFacing(deviceName)) {
                    frontCameraDeviceName = deviceName;
                }

                if (null == backCameraDeviceName && cameraEnumerator.isBackFacing(deviceName)) {
                    backCameraDeviceName = deviceName;
                }
            }
        } else {
            // Without video, a null capturer is passed on to native code.
            videoCapturer = null;
        }

        final SurfaceTextureHelper surfaceTextureHelper =
                SurfaceTextureHelper.create("CaptureThread", rootEglBase.getEglBaseContext());

        final long nativeMediaStream = nativeGetUserMedia(context, mediaConstraints,
                surfaceTextureHelper, videoCapturer);

        final MediaStream mediaStream;
        if (0 != nativeMediaStream) {
            mediaStream = new MediaStream(this, nativeMediaStream, mediaConstraints,
                    surfaceTextureHelper, videoCapturer, frontCameraDeviceName,
                    backCameraDeviceName);
        } else {
            // On native failure the helper made above is disposed, since no stream will own it.
            surfaceTextureHelper.dispose();
            mediaStream = null;
        }

        return mediaStream;
    }

    /**
     * Reads the peer ID from native code on each call.
     */
    public String identity() {
        return nativeGetPeerId();
    }

    public boolean isDestroyed() {
        return _destroyed;
    }

    public boolean isDisconnected() {
        return _disconnected;
    }

    /**
     * A null option is reported as "room-error". Each mode asks native code for a room handle,
     * where 0 yields null; rooms are not added to the connections map.
     */
    public Room joinRoom(final String roomName, final RoomOption roomOption) {
        if (null == roomOption) {
            handlePeerEventError("room-error", "Room option is invalid");
            return null;
        }

        long nativeRoom = 0;
        switch (roomOption.mode) {
            case MESH:
                nativeRoom = nativeJoinMeshRoom(roomName, roomOption);
                if (0 == nativeRoom) {
                    return null;
                }
                return new MeshRoom(nativeRoom, this);
            case SFU:
                nativeRoom = nativeJoinSFURoom(roomName, roomOption);
                if (0 == nativeRoom) {
                    return null;
                }
                return new SFURoom(nativeRoom, this);
            default:
                break;
        }
        return null;
    }

    /**
     * A null callback is ignored. While a request is pending, the new callback at once receives a
     * default PeerError instead of a list.
     */
    public void listAllPeers(final OnCallback callback) {
        if (null == callback) {
            return;
        }

        if (null != this.cbListAllPeers) {
            callback.onCallback(new PeerError());
            return;
        }
        this.cbListAllPeers = callback;

        nativeListAllPeers();
    }

    /**
     * Only OPEN and ERROR reach dispatchQueuedEvent, since they alone are queued; the other events
     * return straight away. Passing null unregisters a callback, and for OPEN or ERROR it also
     * discards the events still queued.
     */
    public void on(final PeerEventEnum eventType, final OnCallback callback) {
        switch (eventType) {
            case OPEN:
                cbOpen = callback;
                break;

            case CLOSE:
                cbClose = callback;
                return;

            case DISCONNECTED:
                cbDisconnected = callback;
                return;

            case ERROR:
                cbError = callback;
                break;

            case CALL:
                cbCall = callback;
                return;

            case CONNECTION:
                cbConnection = callback;
                return;

            case AUTH_EXPIRES_IN:
                cbAuthExpiresIn = callback;
                return;

            default:
                return;
        }

        dispatchQueuedEvent(eventType, callback);
    }

    @Deprecated
    public void reconnect() {
        // Forwards straight to native code.
        nativeReconnect();
    }

    /*
     * Native interfaces
     */

    private native long nativeCall(final String peerId, final MediaStream mediaStream,
                                   final CallOption callOption);

    /**
     * Returns a native data connection handle, or 0 on failure.
     */
    private native long nativeConnect(final String peerId, final ConnectOption connectOption);

    private native void nativeDestroy();

    private native void nativeDisconnect();

    private native void nativeDispose();

    private native void nativeFetchPeerExists(final String peerId);

    private native void nativeFinalize();

    /**
     * Static because it tears down process-wide WebRTC state rather than this peer's.
     */
    private static native void nativeFinalizeWebRTC();

    private native String nativeGetPeerId();

    /**
     * Takes either a camera or a screen capturer, or null for no video; returns a native stream
     * handle, or 0 on failure.
     */
    private native long nativeGetUserMedia(final Context context,
                                           final MediaConstraints mediaConstraints,
                                           final SurfaceTextureHelper surfaceTextureHelper,
                                           final VideoCapturer videoCapturer);

    private native void nativeInitialize(final NativePeerEventListener nativePeerEventListener,
                                         final String peerId, final PeerOption peerOption,
                                         final VideoEncoderFactory videoEncoderFactory,
                                         final VideoDecoderFactory videoDecoderFactory);

    /**
     * Static setup of process-wide WebRTC state, called by every constructor before
     * nativeInitialize.
     */
    private static native void nativeInitializeWebRTC(final Context context);

    private native long nativeJoinMeshRoom(final String roomName, final RoomOption roomOption);

    private native long nativeJoinSFURoom(final String roomName, final RoomOption roomOption);

    private native void nativeListAllPeers();

    private native void nativeReconnect();

    private native void nativeUpdateCredential(final PeerCredential peerCredential);

    public void updateCredential(final PeerCredential peerCredential) {
        // Forwards the credential to native code unchanged.
        nativeUpdateCredential(peerCredential);
    }

    /*
     * Internal methods
     */

    private synchronized void queueDeferredEvent(final PeerEventEnum eventType,
                                                 final Object data) {
        // Creates the per-event queue on first use; payloads are appended and later replayed in
        // arrival order.
        ConcurrentLinkedQueue<Object> queue = callbackEventQueue.get(eventType);
        if (null == queue) {
            queue = new ConcurrentLinkedQueue<>();
            callbackEventQueue.put(eventType, queue);
        }
        queue.add(data);
    }

    /*
     * Classes
     */

    public static final class PeerEventListener implements NativePeerEventListener {

        /**
         * Weak so the native side's reference does not keep the Peer alive; after the Peer is
         * collected every event is dropped.
         */
        private final WeakReference<Peer> weakPeer;

        public PeerEventListener(final Peer peer) {
            weakPeer = new WeakReference<>(peer);
        }

        @Override
        public void onAuthExpiresIn(final long expiresIn) {
            // Every callback below follows this shape: drop the event if the Peer is gone, else
            // post its handler to the Peer's executor.
            final Peer peer = weakPeer.get();
            if (null == peer) {
                return;
            }

            // The expiry value is captured in the Runnable and passed through unchanged.
            peer.listenerExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    peer.handlePeerEventAuthExpiresIn(expiresIn);
                }
            });
        }

        @Override
        public void onCall(final MediaConnection mediaConnection) {
            final Peer peer = weakPeer.get();
            if (null == peer) {
                return;
            }

            peer.listenerExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // The connection object from native code is tracked and handed to the user on
                    // the executor.
                    peer.handlePeerEventCall(mediaConnection);
                }
            });
        }

        @Override
        public void onClose() {
            final Peer peer = weakPeer.get();
            if (null == peer) {
                return;
            }

            peer.listenerExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // The close handler also disposes native state, so posting it keeps it in line
                    // with the other handlers on the executor.
                    peer.handlePeerEventClose();
                }
            });
        }

        @Override
        public void onConnection(final DataConnection dataConnection) {
            final Peer peer = weakPeer.get();
            if (null == peer) {
                return;
            }

            peer.listenerExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    peer.handlePeerEventConnection(dataConnection);
                }
            });
        }

        @Override
        public void onConnectionClosed(final long nativeConnection) {
            final Peer peer = weakPeer.get();
            if (null == peer) {
                return;
            }

            peer.listenerExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // Only the native handle arrives; handlePeerEventConnectionClosed matches it
                    // against getNativeContext().
                    peer.handlePeerEventConnectionClosed(nativeConnection);
                }
            });
        }

        @Override
        public void onConnectionDisconnected(final long nativeConnection) {
            final Peer peer = weakPeer.get();
            if (null == peer) {
                return;
            }

            peer.listenerExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    peer.handlePeerEventConnectionDisconnected(nativeConnection);
                }
            });
        }

        @Override
        public void onDisconnected(final String peerId) {
            final Peer peer = weakPeer.get();
            if (null == peer) {
                return;
            }

            peer.listenerExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    peer.handlePeerEventDisconnected(peerId);
                }
            });
        }

        @Override
        public void onError(final String type, final String message) {
            final Peer peer = weakPeer.get();
            if (null == peer) {
                return;
            }

            peer.listenerExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    peer.handlePeerEventError(type, message);
                }
            });
        }

        @Override
        public void onFetchPeerExists(final boolean result) {
            final Peer peer = weakPeer.get();
            if (null == peer) {
                return;
            }

            peer.listenerExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    peer.handlePeerEventFetchPeerExists(result);
                }
            });
        }

        @Override
        public void onFetchPeerExistsError(final String errorMessage) {
            final Peer peer = weakPeer.get();
            if (null == peer) {
                return;
            }

            peer.listenerExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    peer.handlePeerEventFetchPeerExistsError(errorMessage);
                }
            });
        }

        @Override
        public void onListAllPeers(final String[] peerList) {
            final Peer peer = weakPeer.get();
            if (null == peer) {
                return;
            }

            peer.listenerExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // The raw array, possibly null, is converted to a JSONArray inside the
                    // handler.
                    peer.handlePeerEventListAllPeers(peerList);
                }
            });
        }

        @Override
        public void onListAllPeersError(final String type, final String message) {
            final Peer peer = weakPeer.get();
            if (null == peer) {
                return;
            }

            peer.listenerExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    peer.handlePeerEventListAllPeersError(type, message);
                }
            });
        }

        @Override
        public void onOpen(final String peerId) {
            final Peer peer = weakPeer.get();
            if (null == peer) {
                return;
            }

            peer.listenerExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // The open handler clears the disconnected flag before the user's OPEN
                    // callback runs.
                    peer.handlePeerEventOpen(peerId);
                }
            });
        }
    }

    /**
     * Callbacks the native layer calls on a listener object; connection events identify a
     * connection by its native handle, which the handlers compare with getNativeContext().
     */
    public interface NativePeerEventListener {

        void onAuthExpiresIn(final long expiresIn);

        void onCall(final MediaConnection mediaConnection);

        void onClose();

        void onConnection(final DataConnection dataConnection);

        void onConnectionClosed(final long nativeConnection);

        void onConnectionDisconnected(final long nativeConnection);

        void onDisconnected(final String peerId);

        void onError(final String type, final String message);

        void onFetchPeerExists(final boolean result);

        void onFetchPeerExistsError(final String errorMessage);

        void onListAllPeers(final String[] peerList);

        void onListAllPeersError(final String type, final String message);

        void onOpen(final String peerId);
    }
}
