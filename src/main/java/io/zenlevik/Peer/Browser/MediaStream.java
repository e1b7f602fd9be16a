package io.zenlevik.Peer.Browser;

import android.util.SparseArray;

import io.zenlevik.Peer.Peer;

import java.util.LinkedList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.EglBase;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSink;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

/**
 * Overview of MediaStream <br/>
 * 1. MediaStream represents a stream of media content. A stream consists of several tracks such as video or audio tracks. <br/>
 *    Each track is specified by an instance of MediaStreamTrack. <br/>
 * 2. The MediaStream object is used to represent streams of media data. <br/>
 * Specifically, it is used with several HTML elements that can present such multimedia data, including video and audio elements. <br/>
 * %!P{isJa} 1. MediaStreamは、音声/映像などメディアを配信するオブジェクト、ビデオやオーディオなどの複数トランスポートで設定されています。<br/>
 * 詳細は、MediaStreamTrackのインスタンスで指定されています。<br/>
 * 2. MediaStreamオブジェクトはメディア転送を行うために使用されます。<br/>
 * 転送できるものは映像だけでなくオーディオデータも含まれています。
 */
public final class MediaStream {
    private static final String TAG = "ZenleVikAndroid_MediaStream";

    //
    // Constructor
    //

    private MediaStream()
    {
    }

    /**
     * Retrieve local media stream from built-in microphone, camera, etc. The media stream will be provided to the application as a MediaStream object. <br/>
     * The basic flow to use getUserMedia is as follows. <br/>
     * (1) Request access to local media devices. <br/>
     * (2) Obtain the media stream as a MediaStream object. <br/>
     * (3) Set the MediaStream object to HTML elements (such as audio and video elements) to play the media devices. <br/>
     * %!P{isJa} カーメラやマイクなどのローカルなメディア機器にアクセスする際に使用します。<br/>
     * 処理の流れとしては、以下のようになります。<br/>
     * 1. ローカルのメディア機器にアクセス要求を行います。<br/>
     * 2. ローカルメディアストリームをMediaStreamオブジェクトとして受け取ります。<br/>
     * 3. HTML要素（例:video或いは音声要素）に紐づける事でアクセスを行います。
     *
     * @param peer ZenleVik Peer
     * @param nativePtr Native reference profession
     */
    public MediaStream(Peer peer,long nativePtr)
    {
        // No constraints, capturer or camera names, so nothing is captured and switchCamera
        // returns false for such a stream.
        this(peer,nativePtr,null,null,null,null,null);
    }

    public MediaStream(Peer peer,long nativeObject,MediaConstraints constraints,SurfaceTextureHelper textureHelper,VideoCapturer videoCapturer,String frontCameraName,String backCameraName)
    {
        this.provider = peer;
        this.nativeContext = nativeObject;

        // Runs once provider and nativeContext hold their values, before the capture fields are
        // set.
        this.nativeInitialize();

        this.textureHelper  = textureHelper;
        this.videoCapturer = videoCapturer;
        this.frontCameraName = frontCameraName;
        this.backCameraName = backCameraName;

        // Capture starts only when both a capturer and constraints are given. Otherwise
        // cameraPosition stays null.
        if (videoCapturer != null && constraints != null)
        {
            videoCapturer.startCapture(constraints.maxWidth,constraints.maxHeight,constraints.maxFrameRate);
            this.cameraPosition = constraints.cameraPosition;
        }
    }

    //
    // Internal property
    //
    private volatile long nativeContext;
    /**
     * Maps a video track index to the canvases attached to it, so dispose can detach each one
     * using the key it was added with.
     */
    private final SparseArray<LinkedList<Canvas>> videoRenderers = new SparseArray<>();

    private MediaConstraints.CameraPositionEnum cameraPosition = null;
    private String frontCameraName;
    private String backCameraName;

    //video source
    private VideoCapturer videoCapturer;

    //provider
    private Peer provider;
    private SurfaceTextureHelper textureHelper;

    //
    // Public method
    //

    /**
     * (Obsoleted) Adds the MediaStreamTrack object passed as an argument to this MediaStreamTrack object. <br/>
     * %!P{isJa} （obsoleted）MediaStreamTrackオブジェクトに指定した音声データのトラックを追加します。
     * @param obj AudioTrack that about to be added as another track of MediaStreamTrack
     * @return the result of add audio track,
     */
    public boolean addAudioTrack(AudioTrack obj)
    {
        // Obsoleted methods always throw, whatever the argument.
        throw new RuntimeException("This method is obsoleted.");
    }

    /**
     * Setup video renderer. <br/>
     * %!P{isJa} 映像表示レンダラーを構築します。
     * @param renderer Renderer object
     * @param trackIndex Index of video track
     */
    public void addVideoRenderer(Canvas renderer, int trackIndex)
    {
        if (renderer == null)
            return;

        // An index at or above the track count is ignored; nothing is attached or recorded.
        if (this.getVideoTracks() <= trackIndex)
            return;

        EglBase eglBase = provider.getEglBase();
        // With no EGL base, nothing is attached or recorded.
        if (eglBase == null)
            return;

        // init must come before startRendering, which uses the renderer that init creates.
        renderer.init(eglBase.getEglBaseContext());
        // The native side receives the canvas proxy sink. Removal passes the same sink from
        // getVideoSink.
        this.nativeAddVideoRenderer(renderer.startRendering(), trackIndex);

        // Append new renderer to List
        LinkedList<Canvas> lc = videoRenderers.get(trackIndex);
        // SparseArray.append also accepts a key smaller than existing keys, so the order canvases
        // are added in does not matter.
        if (lc == null) {
            lc = new LinkedList<>();
            videoRenderers.append(trackIndex, lc);
        }

        lc.add(renderer);
    }

    /**
     * (Obsoleted) Adds the MediaStreamTrack object passed as an argument to this MediaStreamTrack object. <br/>
     * %!P{isJa} （obsoleted）MediaStreamTrackオブジェクトに指定した映像データのトラックを追加します。
     * @param obj VideoTrack that about to be added as another track of MediaStreamTrack
     * @return the result of add video track
     */
    public boolean addVideoTrack(VideoTrack obj)
    {
        throw new RuntimeException("This method is obsoleted.");
    }

    /**
     * Finalize MediaStream <br/>
     * %!P{isJa} MediaStream オブジェクトの終了処理を行います。
     */
    public void close() {
        this.dispose();
    }

    /**
     * Finalize MediaStream <br/>
     * %!P{isJa} MediaStream オブジェクトの終了処理を行います。
     */
    public void dispose()
    {
        // remove all video renderers
        {
            int key;
            VideoSink vs;
            // The size is read once; the loop empties the lists but never adds or removes keys.
            int listSize = videoRenderers.size();
            for (int i = 0; i < listSize; ++i) {
                key = videoRenderers.keyAt(i);
                LinkedList<Canvas> canvases = videoRenderers.get(key);
                if (canvases == null) {
                    continue;
                }

                for (Canvas canvas : canvases) {
                    if (canvas == null) {
                        continue;
                    }

                    vs = canvas.getVideoSink();
                    if (vs != null) {
                        // Each canvas is detached on the native side under the key it was added
                        // with, before it is stopped and disposed.
                        this.nativeRemoveVideoRenderer(vs, key);
                    }

                    canvas.stopRendering();
                    canvas.dispose();
                }

                canvases.clear();
            }

            videoRenderers.clear();
        }

        // The capturer and texture helper are set to null after release, so a second dispose skips
        // them.
        if (videoCapturer != null) {
            try {
                videoCapturer.stopCapture();
            }
            catch (InterruptedException e) {
            }

            videoCapturer.dispose();
            videoCapturer = null;
        }

        if (textureHelper != null)
        {
            textureHelper.dispose();
            textureHelper = null;
        }

        // The native stream is closed and disposed only after renderers and capture are released
        // on the Java side.
        this.nativeClose();
        this.nativeDispose();

        // With provider cleared, the stream takes no more renderers.
        provider = null;
    }

    /**
     * Since finalize() has limitations in Android, it is recommended to use close() to call dispose <br/>
     * 通常freeはfinalizeの中で呼ばれるが、Androidではfinalizeの使用に制限があるためclose()からのfreeを推奨。 <br/>
     */
    @Override
    public void finalize()
    {
        // close runs dispose again if the caller already closed; the null checks and the emptied
        // renderer map keep that second pass short.
        this.close();
        nativeFinalize();
        try {
            super.finalize();
        }
        catch (Throwable ex) {
        }
    }

    /**
     * Acquire the number of tracks related to audio data <br/>
     * %!P{isJa} 音声データに関するトラックの数を取得します。
     *
     * @return Number of tracks
     */
    public int getAudioTracks()
    {
        return nativeGetAudioTracks();
    }

    /**
     * %!P{isJa} このメディアストリーム内における音声トラックの有効状態を取得します。<br/>
     * 戻り値がtrueの場合、有効状態であることを意味します。<br/>
     * MediaStreamTrackがremoteの場合、このメソッドは音声データの有効状態を制御しません。<br/>
     * Acquire the audio track's enabled state in this media stream <br/>
     * When true is returned, it means enabled <br/>
     * if MediaStreamTrack is remote, this method does not control the audio data enabled/disabled state
     *
     * @param trackNo index of track
     * @return Enabled state of track
     */
    public boolean getEnableAudioTrack(int trackNo)
    {
        return nativeGetEnableAudioTrack(trackNo);
    }

    /**
     * %!P{isJa} このメディアストリーム内における映像トラックの有効状態を取得します。<br/>
     * 戻り値がtrueの場合、有効状態であることを意味します。<br/>
     * MediaStreamTrackがremoteの場合、このメソッドは映像データの有効状態を制御しません。<br/>
     * Acquire the video track's enabled state in this media stream <br/>
     * When true is returned, it means in enabled <br/>
     * if MediaStreamTrack is remote, this method does not control the video data enabled/disabled state
     *
     * @param trackNo index of track
     * @return Enabled state of track
     */
    public boolean getEnableVideoTrack(int trackNo)
    {
        return nativeGetEnableVideoTrack(trackNo);
    }

    /**
     * （Not Match Browser） Obtain the media ID of MediaStream <br/>
     * %!P{isJa} MediaStreamのメディアIDを取得します。
     * @return Media ID
     */
    public String getLabel()
    {
        return nativeGetLabel();
    }

    /**
     * （Not Match Browser） Obtain the peer ID of MediaStream <br/>
     * %!P{isJa} MediaStreamのピアIDを取得します。
     * @return Peer ID
     */
    public String getPeerId()
    {
        return nativeGetPeerId();
    }

    /**
     * （Not Match Browser） Acquire the number of tracks related to video data <br/>
     * %!P{isJa} 映像データに関するトラックの数を取得します。
     *
     * @return Number of tracks
     */
    public int getVideoTracks()
    {
        return nativeGetVideoTracks();
    }

    /**
     * （obsoleted） Removes the MediaStreamTrack object passed as an argument from this MediaStreamTrack object. <br/>
     * %!P{isJa} （obsoleted） MediaStreamTrackオブジェクトから指定した音声データのトラックを取り除きます。
     * @param obj AudioTrack object
     * @return the result of remove audio track
     */
    public boolean removeAudioTrack(AudioTrack obj)
    {
        throw new RuntimeException("This method is obsoleted.");
    }

    /**
     * Release the Video Renderer object <br/>
     * %!P{isJa} 映像表示レンダラーのオブジェクトを破棄します。
     * @param trackIndex Index of video track
     */
    public void removeVideoRenderer(Canvas renderer, int trackIndex)
    {
        if (renderer == null)
            return;

        this.getVideoTracks();

        // The native removal and dispose run even if this canvas was never added under this index.
        nativeRemoveVideoRenderer(renderer.getVideoSink(), trackIndex);
        renderer.stopRendering();
        renderer.dispose();

        // Remove from the List
        LinkedList<Canvas> lc = videoRenderers.get(trackIndex);
        if (lc != null) {
            lc.remove(renderer);

            // Empty lists are removed, so a track index stays in the map only while a canvas is
            // attached.
            if (lc.isEmpty()) {
                videoRenderers.remove(trackIndex);
            }
        }
    }

    /**
     * (Obsoleted) Removes the MediaStreamTrack object passed as an argument from this MediaStreamTrack object. <br/>
     * %!P{isJa} (obsoleted)　MediaStreamTrackオブジェクトから指定した映像データのトラックを取り除きます。
     * @param obj Video track
     * @return the result of remove video track
     */
    public boolean removeVideoTrack(VideoTrack obj)
    {
        throw new RuntimeException("This method is obsoleted.");
    }

    /**
     * (Obsoleted) Set the audio source
     * %!P{isJa} (obsoleted)　音声データのソースを設定します。
     * @param obj Audio resource
     * @return the result of set audio source
     */
    public boolean setAudioSource(AudioSource obj)
    {
        throw new RuntimeException("This method is obsoleted.");
    }

    /**
     * %!P{isJa} このメディアストリーム内にある境界線を指定したindexの音声トラックに対して、有効状態を設定します。<br/>
     * MediaStreamTrackがremoteの場合、このメソッドは音声データの有効状態を制御しません。<br/>
     * indexには、0以上のindexを設定する事ができます。<br/>
     * Boundary lines specified in this media stream, and set the enabled state of the audio track.. This method does not control.<br/>
     * MediaStreamTrack remote enabled state of the audio data. <br/>
     *　The index, it is possible to set the more than 0 index.
     *
     * @param trackNo index of track
     * @param value Track is set to enabled state
     */
    public void setEnableAudioTrack(int trackNo, boolean value)
    {
        nativeSetEnableAudioTrack(trackNo, value);
    }

    /**
     * %!P{isJa} このメディアストリーム内にある境界線を指定したindexの映像トラックに対して、有効状態を設定します。<br/>
     * MediaStreamTrackがremoteの場合、このメソッドは映像データの有効状態を制御しません、<br/>
     * indexには、0以上のindexを設定する事ができます。<br/>
     * Boundary lines specified in this media stream, and set the enabled state of the video track. This method does not control.<br/>
     * MediaStreamTrack remote enabled state of the video data. <br/>
     *　The index, it is possible to set the more than 0 index.
     *
     * @param trackNo index of track
     * @param value is set to enabled state
     */
    public void setEnableVideoTrack(int trackNo, boolean value)
    {
        nativeSetEnableVideoTrack(trackNo, value);
    }

    /**
     * (Obsoleted) Set the video capture device <br/>
     * %!P{isJa} (obsoleted)　画像データキャプチャーを設定します。
     * @param obj Video capture
     * @return the result of set video capture
     */
    public boolean setVideoCapture(Object obj)
    {
        throw new RuntimeException("This method is obsoleted.");
    }

    /**
     * (Obsoleted) Set the video source <br/>
     * %!P{isJa} (obsoleted)　画像データのソースを設定します。
     * @param obj Video resource
     * @return  the result of set video source
     */
    public boolean setVideoSource(VideoSource obj)
    {
        throw new RuntimeException("This method is obsoleted.");
    }

    /**
     * Switch the camera, front camera or back camera <br/>
     * %!P{isJa} フロント/バックカメラを切り替えます。
     * @return Whether the camera is switched
     */
    public boolean switchCamera() {
        final AtomicBoolean result = new AtomicBoolean(false);
        // Only a camera capturer can switch; a screen-capture stream or one without a capturer
        // returns false.
        if (!(videoCapturer instanceof CameraVideoCapturer)) {
            return result.get();
        }

        final CountDownLatch doneSignal = new CountDownLatch(1);
        final MediaConstraints.CameraPositionEnum newCameraPosition;
        final String deviceName;

        // The target camera is the opposite of cameraPosition. With no name for it, nothing is
        // switched and false is returned.
        if (this.cameraPosition == null) {
            return false;
        }

        switch (this.cameraPosition) {
            case FRONT:
                newCameraPosition = MediaConstraints.CameraPositionEnum.BACK;
                deviceName = this.backCameraName;
                break;

            case BACK:
                newCameraPosition = MediaConstraints.CameraPositionEnum.FRONT;
                deviceName = this.frontCameraName;
                break;

            default:
                newCameraPosition = this.cameraPosition;
                deviceName = null;
                break;
        }

        if (deviceName == null) {
            return false;
        }

        CameraVideoCapturer videoCapturer = (CameraVideoCapturer)this.videoCapturer;
        videoCapturer.switchCamera(new CameraVideoCapturer.CameraSwitchHandler() {
            @Override
            public void onCameraSwitchDone(boolean isFrontCamera) {
                // The handler may run on another thread; the AtomicBoolean and the latch carry its
                // result back to the caller.
                MediaStream.this.cameraPosition = newCameraPosition;
                result.set(true);
                doneSignal.countDown();
            }
            @Override
            public void onCameraSwitchError(String s) {
                doneSignal.countDown();
            }
        }, deviceName);

        try {
            // Waits at most 10 s. If the handler has not finished by then the result is false,
            // though the handler may still update cameraPosition later.
            doneSignal.await(10L, TimeUnit.SECONDS);
        }
        catch (InterruptedException e) {
        }

        return result.get();
    }

    //
    // native method
    //
    private native void nativeClose();
    private native void nativeDispose();

    private native boolean nativeAddVideoRenderer(VideoSink mediaStream,int trackNo);
    private native boolean nativeRemoveVideoRenderer(VideoSink mediaStream,int trackNo);
    private native void nativeFinalize();
    private native void nativeInitialize();

    private native int nativeGetAudioTracks();
    private native int nativeGetVideoTracks();

    private native String nativeGetLabel();
    private native String nativeGetPeerId();

    private native boolean nativeGetEnableAudioTrack(int trackNo);
    private native boolean nativeGetEnableVideoTrack(int trackNo);
    private native void nativeSetEnableAudioTrack(int trackNo, boolean enabled);
    private native void nativeSetEnableVideoTrack(int trackNo, boolean enabled);
}
