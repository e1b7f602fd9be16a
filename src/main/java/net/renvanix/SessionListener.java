/*
 * Contract for a frame consumer with a start/stop lifecycle that reports its state, openness, stop
 * status and last error.
 */
package net.renvanix;

import app.bt.NtripSession;

import app.gnss.FrameHeader;

public interface SessionListener {
    public boolean process(byte[] bytes, FrameHeader header, NtripSession session);

    public boolean start();

    public void stop();

    public int getState();

    public boolean isOpen();

    public String getError();

    public boolean isStopped();
}
