package io.zenlevik.Peer.Browser;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import org.webrtc.EglBase;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

/**
 * Allows display of a media stream received via a MediaConnection object, providing the ability to assign Media Stream objects as the source to be displayed.
 */
public class Canvas extends FrameLayout implements RendererCommon.RendererEvents {
    /**
     * Platform and WebRTC calls on a Canvas are meant for the UI thread, except the sink, which
     * takes frames from any thread.
     */
    private static final String TAG = "ZenleVikAndroid_Canvas";

    // Enum
    /**
     * Scaling type of Canvas
     */
    public enum ScalingEnum{
        ASPECT_FIT,
        ASPECT_FILL,
        FILL
    }

    //
    // Public property
    //

    /**
     * Determines whether to flip the source video horizontally.
     *
     */
    public boolean mirror;
    /**
     * Scaling type of Canvas
     *
     */
    public ScalingEnum scaling;

    //
    // Constructor
    //
    /**
     * Constructor of Canvas
     * @param context context that this Canvas is running in
     */
    public Canvas(Context context)
    {
        super(context);

        this.initDefaults();
    }

    /**
     * Constructor of Canvas
     * @param context context that this Canvas is running in
     * @param attrs attributes which are set to the Canvas
     */
    public Canvas(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        this.initDefaults();
    }

    /**
     * Constructor of Canvas
     * @param context context that this Canvas is running in
     * @param attrs attributes which are set to the Canvas
     * @param defStyleAttr Default style attributes
     */
    public Canvas(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        this.initDefaults();
    }

    //
    // Internal method
    //
    private RendererCommon.ScalingType getScalingType(ScalingEnum scaling)
    {
        RendererCommon.ScalingType sct;

        switch (scaling)
        {
            case ASPECT_FILL:
                sct = RendererCommon.ScalingType.SCALE_ASPECT_FILL;
                break;
            case ASPECT_FIT:
                sct = RendererCommon.ScalingType.SCALE_ASPECT_FIT;
                break;
            case FILL:
                sct = RendererCommon.ScalingType.SCALE_ASPECT_FILL;
                break;
            default:
                sct = RendererCommon.ScalingType.SCALE_ASPECT_FIT;
                break;
        }

        return sct;
    }

    private void initDefaults()
    {
        this.mirror = false;
        // Defaults apply to the renderer only once startRendering or requestLayout runs; changing
        // the fields alone does nothing until then.
        this.scaling = ScalingEnum.ASPECT_FILL;
    }

    //
    // Internal property
    //
    private SurfaceViewRenderer viewRenderer;
    /**
     * Created once and final, so the sink handed to the native side stays the same object, while
     * the renderer behind it can be attached or cleared with setTarget.
     */
    private final ProxyVideoSink proxyVideoSink = new ProxyVideoSink();

    //
    // Public method
    //

    /**
     * Sets a media stream. %!P{isJa} 表示すべきメディアストリームを設定します。
     * @param mediaStream MediaStream container
     * @param trackIndex The index of video track to be drawn
     */
    public void addSrc(MediaStream mediaStream,int trackIndex)
    {
        mediaStream.addVideoRenderer(this,trackIndex);
    }

    /**
     * Resource release of Canvas
     */
    public void dispose()
    {
        // The target is cleared before the renderer is released. setTarget and onFrame lock the
        // same proxy, so once this returns no frame is still being passed to the old renderer.
        proxyVideoSink.setTarget(null);

        // The null check makes dispose a no-op before init and on a second call.
        if (viewRenderer != null) {
            viewRenderer.release();
            removeView(viewRenderer);
            viewRenderer = null;
        }
    }

    /**
     * ProxyVideoSync::getVideoSink<br/>
     * Video source which is currently drawing <br/>
     * %!P{isJa} 現在描画しているビデオソースを返します
     * @return Video source
     */
    public VideoSink getVideoSink() {
        return this.proxyVideoSink;
    }

    /**
     * Initialize SurfaceViewRenderer
     * @param context Render Context
     */
    public void init(EglBase.Context context)
    {
        viewRenderer = new SurfaceViewRenderer(getContext());
        // This Canvas becomes the RendererEvents listener; the EGL context comes from the caller.
        viewRenderer.init(context,this);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams
                (FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        this.addView(viewRenderer,lp);
        viewRenderer.requestLayout();

        // The target is set only after the renderer is initialised and attached, so frames never
        // reach a half-built renderer.
        proxyVideoSink.setTarget(viewRenderer);
    }

    /**
     * %!P{isJa} 最初のフレーム描画時に生成されます
     *
     * RendererEvents::onFirstFrameRendered
     */
    public void onFirstFrameRendered()
    {
    }

    /**
     * %!P{isJa} フレームの縦横が変化した際に生成されます
     *
     * RendererEvents::onFrameResolutionChanged
     * @param videoWidth Width of video frame
     * @param videoHeight Height of video frame
     * @param rotation Rotation of video frame
     */
    public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation)
    {
    }

    /**
     * Remove MediaStream
     * @param mediaStream Media stream which is currently displayed
     * @param trackIndex the index of video track to be displayed
     */
    public void removeSrc(MediaStream mediaStream, int trackIndex)
    {
        mediaStream.removeVideoRenderer(this, trackIndex);
    }

    /**
     * Re-Layout
     */
    public void requestLayout()
    {
        super.requestLayout();

        // requestLayout can run before init, so the renderer may still be null; once it exists,
        // each call re-applies the current mirror and scaling fields.
        if (viewRenderer != null)
        {
            viewRenderer.setMirror(this.mirror);

            RendererCommon.ScalingType st = this.getScalingType(this.scaling);
            viewRenderer.setScalingType(st);
        }
    }

    /**
     * SurfaceViewRenderer::setZOrderMediaOverlay
     * @param isMediaOverlay true is Overray
     */
    public void setZOrderMediaOverlay(boolean isMediaOverlay)
    {
        // Before init, or after dispose, z-order requests are dropped.
        if (this.viewRenderer == null)
            return;

        this.viewRenderer.setZOrderMediaOverlay(isMediaOverlay);
    }

    /**
     * SurfaceViewRenderer::setZOrderOnTop
     * @param onTop true is on Top
     */
    public void setZOrderOnTop(boolean onTop)
    {
        if (this.viewRenderer == null)
            return;

        this.viewRenderer.setZOrderOnTop(onTop);
    }

    /**
     * Start Rendering Canvas
     * @return Video source of drawing
     */
    public VideoSink startRendering()
    {
        // Requires init to have run first; viewRenderer is used here without a null check.
        RendererCommon.ScalingType st = this.getScalingType(this.scaling);
        viewRenderer.setScalingType(st);
        viewRenderer.setMirror(this.mirror);
        return this.proxyVideoSink;
    }

    /**
     * Stop Rendering Canvas
     */
    public void stopRendering()
    {
    }

    //
    // Public class
    //

    /**
     * Forwards received video frames to the current target sink
     */
    public static class ProxyVideoSink implements VideoSink {

        private VideoSink target;

        /**
         * Private, so only Canvas creates a proxy.
         */
        private ProxyVideoSink() {
        }

        /**
         * Callback when the frame arrives
         * @param frame Video frame arriving
         */
        @Override
        synchronized public void onFrame(VideoFrame frame) {
            // Frames that arrive with no target are dropped.
            if (target == null) {
                return;
            }

            target.onFrame(frame);
        }

        /**
         * TragetSink connects to another VideoSync and it will get video feeds
         * @param target Sink that receives the video frames
         */
        synchronized public void setTarget(VideoSink target) {
            this.target = target;
        }
    }
}
