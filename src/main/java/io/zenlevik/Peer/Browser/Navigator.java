package io.zenlevik.Peer.Browser;

import android.content.Intent;
import android.media.projection.MediaProjection;

import io.zenlevik.Peer.Peer;

/**
 * Enabling access access the available media inputs, by calling the getUserMedia method, <br/>
 * if they resolve the promise they will be passed a stream object one or more tracks of media. <br/>
 * Each track will contain a media block taken from the selected sources. <br/>
 * The set of sources selected will dictate the tracks that become available on the stream. <br/>
 * Sources of the same type will be collated, e.g. there will only ever be a single audio track. <br/>
 * %!P{isJa} マイクやカメラなどメディア機器にアクセスするのに使用。<br/>
 * getUserMediaメソッドを呼び出す事でメディアの入力を行います。<br/>
 * 1つ或いは複数トランスポートを含むメディアがストリーム化され配信されます。<br/>
 * 各トランスポートは選ばれたソースからブロックされたメディアを含んでいます。<br/>
 * ストリームで使用できるトランスポートがソースの数分作られます。<br/>
 * 同種のソースは収束され（例：オーディオは単一トランスポート）すべての有効なトランスポートがMediaStreamに追加されます。
 */
public class Navigator
{
    private static final String TAG = "ZenleVikAndroid_Navigator";

    //
    // Internal constructor
    //
    private Navigator(){
    }

    //
    // Internal property
    //
    private Peer _peer;


    //
    // Static method
    //
    /**
     * Retrieve the local media stream in the built-in microphone, camera and other devices. The media stream will be provided to the application as a MediaStream object. <br/>
     * The getUserMedia basic operation as follows. <br/>
     * (1) request access to the local media equipment <br/>
     * (2) take a local media stream as a MediaStream object <br/>
     * (3) set the MediaStream object to the HTML element (such as audio and video elements) for playback and access <br/>
     * %!P{isJa} カメラやマイクなどのローカルなメディア機器にアクセスする際に使用します。<br/>
     * 処理の流れとしては、以下のようになります。<br/>
     * 1. ローカルのメディア機器にアクセス要求を行います。<br/>
     * 2. ローカルメディアストリームをMediaStreamオブジェクトとして受け取ります。<br/>
     * 3. HTML要素（例:video或いは音声要素）に紐づける事でアクセスを行います。
     * @param constraints MediaConstraints that define things such as Audio and Video inclusion, resolution, max-framerate, etc.
     * @return MediaStream object
     */
    public static MediaStream getUserMedia(MediaConstraints constraints)
    {
        Navigator instance = Navigator.getSharedInstance();
        // Returns null before initialize or after terminate.
        if (null == instance._peer) {
            return null;
        }

        return instance._peer.getUserMedia(constraints);
    }

    /**
     * Retrieve the local media stream in the screen capture devices. The media stream will be provided to the application as a MediaStream object.
     * The getDisplayMedia basic operation as follows. <br/>
     * (1) request access to the local media equipment <br/>
     * (2) take a local media stream as a MediaStream object <br/>
     *
     * @param constraints MediaConstraints that define things such as Audio and Video inclusion, resolution, max-framerate, etc.
     * @param resultData result Intent
     * @param callback callback of MediaProjection
     * @return MediaStream object
     */
    public static MediaStream getDisplayMedia(MediaConstraints constraints, Intent resultData, MediaProjection.Callback callback) {
        Navigator instance = Navigator.getSharedInstance();
        if (null == instance._peer) {
            return null;
        }

        return instance._peer.getDisplayMedia(constraints, resultData, callback);
    }

    /**
     * Initialize 'Navigator' <br/>
     * %!P{isJa} 'Navigator'の初期化
     */
    public static void initialize(Peer peer) {
        Navigator instance = Navigator.getSharedInstance();
        // Only the first peer is kept; later calls are ignored until terminate clears it.
        if (null != instance._peer) {
            return;
        }

        instance._peer = peer;
    }

    /**
     * Terminate the use of 'Navigator' <br/>
     * %!P{isJa} 'Navigator'の終了処理
     */
    public static void terminate() {
        Navigator instance = Navigator.getSharedInstance();
        if (null == instance._peer) {
            return;
        }

        // After this, getUserMedia and getDisplayMedia return null until initialize is called
        // again.
        instance._peer = null;
    }

    private static Navigator getSharedInstance() {
        return InstanceHolder.instance;
    }

    //
    // Public class
    //

    public static final class InstanceHolder {
        /**
         * Holder idiom: the single Navigator is built when InstanceHolder is first used, and the
         * JVM runs that class setup once, on one thread.
         */
        private static final Navigator instance;

        static {
            instance = new Navigator();
        }

        private InstanceHolder() {
        }
    }


    /**
     * Finalizer of Navigator
     */
    @Override
    public void finalize()
    {
        try {
            super.finalize();
        }
        catch (Throwable ex) {
        }
    }

}
