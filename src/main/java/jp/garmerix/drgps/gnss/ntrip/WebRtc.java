/*
 * Wraps one peer-to-peer Peer and at most one DataConnection for exchanging byte data. init
 * creates the Peer with the key and domain and registers PeerCallback objects whose codes tell one
 * callback class which event fired: 0–3 for peer events, 4 for the peer list, 5–7 for
 * data-connection events. connect does not open the connection itself; it hands the remote id to
 * PeerConnectTask on a separate thread through wait/notify. close detaches the callbacks, tears
 * down the Peer and moves the listener session to state 6 or 7.
 */
package jp.garmerix.drgps.gnss.ntrip;

import android.content.Context;

import androidx.annotation.Keep;

import io.zenlevik.Peer.DataConnection;
import io.zenlevik.Peer.Peer;
import io.zenlevik.Peer.PeerOption;

@Keep
public class WebRtc {
    protected static final int CONNECT_NO_PEER = 1;
    private static final String API_KEY = "YOUR_ZENLEVIK_API_KEY";   // Please enter ZenleVik API Key
    private static final String DOMAIN = "peer-server.example";
    Peer m_peer;
    DataConnection m_dataConnection = null;
    String m_myId = "";
    /**
     * Gates send; closeDataConnection clears it.
     */
    boolean m_isConnected = false;

    private Context m_c;
    StateListener m_webRtcEventLister = null;
    /**
     * Shared with the connect thread; its monitor guards connectRequested and carries the notify.
     */
    private PeerConnectTask m_connectRunnable = new PeerConnectTask(this);
    /**
     * Created on the first connect and reused for later requests.
     */
    private Thread m_RtcConnectThread = null;

    public void close() {
        closeDataConnection();
        try {
            if (m_peer != null) {
                unsetPeerCallback();
                if (!m_peer.isDisconnected()) m_peer.disconnect();
                if (!m_peer.isDestroyed()) m_peer.destroy();
                m_peer = null;
            }
            if (m_webRtcEventLister != null) {
                // The listener must be a WebRtcSession; any other type throws here and the catch
                // below swallows it, leaving the state unchanged.
                WebRtcSession session = (WebRtcSession) m_webRtcEventLister;
                // A stopped session goes to state 6. Otherwise it goes to state 7, and sessions
                // other than WebRtcRoverSession also call postConnect(10000).
                if ( session.stopped )
                    session.state = 6;
                else {
                    session.state = 7;
                    if ( !(session instanceof WebRtcRoverSession) )
                        session.postConnect(10000);
                }
            }
        } catch (Exception ignore) {
        }
    }

    public int connect(String remote_peer_id) {
        // Returns 0 without queuing while a request is still pending, and returns 1 only when no
        // Peer exists.
        if (m_connectRunnable.connectRequested) return 0;
        if (m_peer == null) {
            return CONNECT_NO_PEER;
        }
        // The old connection's callbacks are detached before closing, so its CLOSE event reaches
        // no callback.
        if (m_dataConnection != null) {
            unsetDataCallbacks();
            m_dataConnection.close();
        }
        try {
            // The thread is started once. An OutOfMemoryError from creating or starting it is
            // caught, and 0 is still returned.
            if (m_RtcConnectThread == null) {
                m_RtcConnectThread = new Thread(m_connectRunnable, "WebRtcConnect");
                m_RtcConnectThread.start();
            }
            // peerId is written before the synchronized block, whose flag and notify wake the task
            // waiting on the same monitor.
            m_connectRunnable.peerId = remote_peer_id;
            synchronized (m_connectRunnable) {
                m_connectRunnable.connectRequested = true;
                m_connectRunnable.notify();
            }
        } catch (OutOfMemoryError e) {
        }
        return 0;
    }

    public WebRtc(Context c, String s) {
        m_c = c;
        init(s);
    }

    private void init(String permId) {
        PeerOption option = new PeerOption();
        option.key = API_KEY;
        option.domain = DOMAIN;
        m_peer = new Peer(m_c, permId, option);
        m_peer.on(Peer.PeerEventEnum.OPEN, new PeerCallback(this, 0));
        m_peer.on(Peer.PeerEventEnum.CONNECTION, new PeerCallback(this, 1));
        m_peer.on(Peer.PeerEventEnum.CLOSE, new PeerCallback(this, 2));
        m_peer.on(Peer.PeerEventEnum.DISCONNECTED, new PeerCallback(this, 3));
        m_peer.on(Peer.PeerEventEnum.ERROR, new PeerErrorCallback(this));
    }

    void setDataCallbacks() {
        m_dataConnection.on(DataConnection.DataEventEnum.OPEN, new PeerCallback(this, 5));
        m_dataConnection.on(DataConnection.DataEventEnum.CLOSE, new PeerCallback(this, 6));
        m_dataConnection.on(DataConnection.DataEventEnum.DATA, new PeerCallback(this, 7));
        m_dataConnection.on(DataConnection.DataEventEnum.ERROR, new ErrorCallback(this));
    }

    void unsetDataCallbacks() {
        if (m_dataConnection == null) return;
        m_dataConnection.on(DataConnection.DataEventEnum.OPEN, null);
        m_dataConnection.on(DataConnection.DataEventEnum.CLOSE, null);
        m_dataConnection.on(DataConnection.DataEventEnum.DATA, null);
        m_dataConnection.on(DataConnection.DataEventEnum.ERROR, null);
    }

    private void unsetPeerCallback() {
        if (m_peer == null) return;
        m_peer.on(Peer.PeerEventEnum.OPEN, null);
        m_peer.on(Peer.PeerEventEnum.CONNECTION, null);
        // CALL is cleared too, although init registers no callback for it.
        m_peer.on(Peer.PeerEventEnum.CALL, null);
        m_peer.on(Peer.PeerEventEnum.CLOSE, null);
        m_peer.on(Peer.PeerEventEnum.DISCONNECTED, null);
        m_peer.on(Peer.PeerEventEnum.ERROR, null);
    }

    public void closeDataConnection() {
        try {
            if (m_dataConnection != null) {
                // Only an open connection is closed, but the flag and callbacks are reset either
                // way.
                if(m_dataConnection.isOpen()) m_dataConnection.close();
                m_isConnected = false;
                unsetDataCallbacks();
            }
        } catch ( Exception ignore ) {
        }
    }

    public boolean isConnected(){
        return m_isConnected;
    }

    public boolean isConnectedToServer(){
        if ( m_peer == null ) return false;
        return !m_peer.isDisconnected();
    }

    public void listAllPeers() {
        m_peer.listAllPeers(new PeerCallback(this, 4));
    }

    public boolean send(byte[] data, int len) {
        synchronized (this) {
            // Serializes sends on this object. A missing connection, a cleared flag or any
            // exception all read as a failed send.
            if ((m_dataConnection == null) || (!m_isConnected)) {
                return false;
            }
            try {
                // Copies the first len bytes because the library's send takes a whole array.
                byte[] sendData = new byte[len];
                System.arraycopy(data, 0, sendData, 0, len);
                return m_dataConnection.send(sendData);
            } catch (Exception e) {
                return false;
            }
        }
    }

    public void setWebRtcEventLister(StateListener webRtcEventLister) {
        m_webRtcEventLister = webRtcEventLister;
    }

}
