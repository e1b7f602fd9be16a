/*
 * Passes every listener call to each child in the children list, in list order, and never stops
 * early. process and start report true when at least one child returned true. isOpen and isStopped
 * need every child to agree, so an empty list gives false for the first pair and true for the
 * second. children starts null and must be assigned before any call.
 */
package net.renvanix;

import app.bt.NtripSession;

import app.gnss.FrameHeader;

import java.util.ArrayList;

public final class CompositeStream
implements SessionListener {
    public ArrayList children = null;

    @Override
    public boolean process(byte[] byArray, FrameHeader frameHeader, NtripSession ntripSession) {
        int n = 0;
        int n2 = 0;
        while (n2 < this.children.size()) {
            n += ((SessionListener) this.children.get(n2)).process(byArray, frameHeader, ntripSession) ? 1 : 0;
            ++n2;
        }
        return n > 0;
    }

    @Override
    public boolean start() {
        int n = 0;
        int n2 = 0;
        while (n2 < this.children.size()) {
            n += ((SessionListener) this.children.get(n2)).start() ? 1 : 0;
            ++n2;
        }
        return n > 0;
    }

    @Override
    public void stop() {
        int n = 0;
        while (n < this.children.size()) {
            ((SessionListener) this.children.get(n)).stop();
            ++n;
        }
    }

    @Override
    public int getState() {
        // State and error are not gathered from the children; these two always return 0 and null.
        return 0;
    }

    @Override
    public boolean isOpen() {
        int n = 0;
        int n2 = 0;
        while (n2 < this.children.size()) {
            n += ((SessionListener) this.children.get(n2)).isOpen() != false ? 1 : 0;
            ++n2;
        }
        return n == this.children.size();
    }

    @Override
    public String getError() {
        return null;
    }

    @Override
    public boolean isStopped() {
        int n = 0;
        int n2 = 0;
        while (n2 < this.children.size()) {
            n += ((SessionListener) this.children.get(n2)).isStopped() != false ? 1 : 0;
            ++n2;
        }
        return n == this.children.size();
    }
}
