/*
 * Runs on its own thread and performs peer data connections when asked, using the monitor of this
 * task as the signal. A requester sets peerId and connectRequested, then notifies the task while
 * holding its lock. The loop connects with the label "rtk", stores the connection on webRtc and
 * attaches its callbacks only when the connection is non-null.
 */
package jp.garmerix.drgps.gnss.ntrip;

import io.zenlevik.Peer.ConnectOption;

public final class PeerConnectTask implements Runnable{
    public final WebRtc webRtc;
    public final ConnectOption connectOption;
    public String peerId;
    public boolean connectRequested;

    public PeerConnectTask(WebRtc webRtc) {
        this.webRtc = webRtc;
        connectOption = new ConnectOption();
        this.connectRequested = false;
    }

    // Waits to be notified and connects to peerId whenever a connection has been requested.
    @Override
    public final void run() {
        while (true) {
            try {
                synchronized (this) {
                    // The flag is checked before waiting, so a request made before the first wait
                    // is still served.
                    if (connectRequested) {
                        connectOption.label = "rtk";
                        webRtc.m_dataConnection = webRtc.m_peer.connect(peerId, connectOption);
                        if (webRtc.m_dataConnection != null) {
                            webRtc.setDataCallbacks();
                        }
                        connectRequested = false;
                    }
                    // Waiting releases the lock, letting requesters set the fields and notify.
                    this.wait();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A failed connect or an interrupted wait drops the pending request, and the loop
                // carries on.
                connectRequested = false;
            }
        }
    }
}
