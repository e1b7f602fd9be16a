package app.extra;

import android.content.Context;
import android.os.Bundle;

import androidx.lifecycle.MutableLiveData;

import app.bt.DataFileWriter;
import app.gnss.ListPacket;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Files on the receiver's SD card as the session gets them (UBX 06-B1 list packets). The elements
 * are the list, delete and delete-all replies in the order they came, for the whole session: a
 * listing comes in pages of up to 10 files, and an observer keeps its own count of the packets it
 * has taken. Extras carry the code posted with each change: CODE1 206, CODE2 the packet kind (0
 * list, 2 delete, 4 delete all, 1 or 8 download); a download also gives Name, Total and Current
 * (bytes), and a failed one CODE1 207 with ErrorMsg. File data goes to a DataFileWriter in the log
 * directory.
 */
public final class ExtraDataSource extends ArrayList<Object> {
    public final Bundle extras = new Bundle();
    public MutableLiveData liveData;
    public DataFileWriter writer;
    private boolean failed;

    private void post(int code, int kind) {
        this.extras.putInt("jp.garmerix.KEY_EXTRA_CODE1", code);
        this.extras.putInt("jp.garmerix.KEY_EXTRA_CODE2", kind);
        if (this.liveData != null) {
            // The list itself is posted; extras hold only the codes of the latest change, so an
            // observer reads them when it is told.
            this.liveData.postValue(this);
        }
    }

    /**
     * Takes one list packet. Returns 1 when the receiver must be asked again (a download ended
     * with gaps), else 0.
     */
    public synchronized int append(ByteBuffer payload, Context context) {
        ListPacket packet = new ListPacket();
        packet.read(payload);
        int result = 0;
        // Download packets, kind 1 in order and kind 8 resent blocks, go to the file writer and
        // are not added to the list.
        if (packet.kind == 1 || packet.kind == 8) {
            if (this.writer == null) {
                // Created on the first download packet and kept for later downloads of the
                // session.
                this.writer = new DataFileWriter(context);
            }
            int written = packet.kind == 1 ? this.writer.writeInOrder(packet) : this.writer.writeOutOfOrder(packet);
            // A write result of 2 or any error text ends the packet with 207 and no 206; hasError
            // then reports true once.
            if (written == 2 || !this.writer.errorMessage.equals("")) {
                this.failed = true;
                this.extras.putString("ErrorMsg", this.writer.errorMessage);
                post(207, packet.kind);
                return 0;
            }
            this.extras.putString("Name", this.writer.fileName);
            this.extras.putInt("Total", this.writer.totalSize);
            this.extras.putInt("Current", this.writer.packetSize);
            // A result of 4 means the download ended with gaps, so the caller asks the receiver
            // again.
            result = written == 4 ? 1 : 0;
        } else {
            // List, delete and delete-all replies are kept in arrival order.
            add(packet);
        }
        post(206, packet.kind);
        return result;
    }

    /** True once after a file write failed. */
    public boolean hasError() {
        // Reading clears the flag, so a second call returns false until another write fails.
        boolean failed = this.failed;
        this.failed = false;
        return failed;
    }

    /** The session ends: pending lists are posted. */
    public void flush() {
        if (this.liveData != null && !isEmpty()) {
            this.liveData.postValue(this);
        }
    }
}
