/*
 * Records selected frames to a log file. start creates the log directory, picks a file name, adds
 * the path to LogWriter.files, opens the stream and writes the encoded header frame first. process
 * then appends frames that pass its filter. stop closes the stream, reports the file through
 * FileEvents and removes the path. isOpen and isStopped both depend only on whether the stream is
 * held.
 */
package net.renvanix;

import android.content.Context;

import app.bt.LogWriter;
import app.bt.NtripSession;

import app.gnss.FrameHeader;
import app.gnss.RawLogHeader;

import app.upload.FileEvents;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public final class FileRecorder
implements SessionListener {
    public Context context;
    public String filePath;
    public FileOutputStream output;
    public boolean stopped;
    public String error;
    public RawLogHeader frame;

    @Override
    public boolean process(byte[] byArray, FrameHeader frameHeader, NtripSession ntripSession) {
        if (!this.stopped) {
            // A frame passes at once when it is type 2 with lengthLow 2 and lengthHigh 21, 19 or
            // 115, or when the header reports itself valid; failing that, a type 4 frame passes
            // when its length is in a fixed set of values and ranges.
            boolean bl = frameHeader.type == 2 && frameHeader.lengthLow == 2 && (frameHeader.lengthHigh == 21 || frameHeader.lengthHigh == 19 || frameHeader.lengthHigh == 115);
            if (!bl) {
                boolean bl2 = frameHeader.isValid();
                if (!bl2) {
                    if (frameHeader.type == 4) {
                        short s = frameHeader.getLength();
                        bl = s == 4026 || s == 4047 || s == 4093 || s == 4242 || s == 4218 || s == 4219 || (s >= 4017 && s <= 4024 || s >= 4066 && s <= 4068);
                    }
                    if (!(bl || frameHeader.type == 4 && frameHeader.getLength() == 4069)) {
                        // Type 2 frames with lengthLow/lengthHigh 1/20 or 13/3 are written and set
                        // the header's valid flag; a 1/7 frame is written only when that flag is
                        // already set, and anything else is dropped.
                        boolean bl5 = frameHeader.type == 2 && (frameHeader.lengthLow == 1 && frameHeader.lengthHigh == 20 || frameHeader.lengthLow == 13 && frameHeader.lengthHigh == 3);
                        if (bl5) {
                            frameHeader.valid = true;
                        } else if (!(frameHeader.valid && frameHeader.lengthLow == 1 && frameHeader.lengthHigh == 7)) {
                            return false;
                        }
                    }
                }
            }
            try {
                // The write covers header plus payload, 8 header bytes for type 4 and 6 otherwise,
                // so a type 4 frame with dataLength 100 writes 108 bytes; failures are only
                // printed and every call returns false.
                int n = (frameHeader.type == 4 ? 8 : 6) + frameHeader.dataLength;
                this.output.write(byArray, 0, n);
                return false;
            }
            catch (IOException iOException) {
                iOException.printStackTrace();
                return false;
            }
        }
        return false;
    }

    @Override
    public boolean start() {
        this.stopped = false;
        this.error = "";
        try {
            File file = new File(LogWriter.getLogDirectory(this.context));
            if (!file.exists()) {
                file.mkdirs();
            }
            // Named from the header frame's session and point number when a frame with a non-blank
            // session exists; otherwise a generic "ubx" log name is used.
            String path = this.frame == null || new String(this.frame.session).trim().equals("") ? LogWriter.createLogFileName(this.context, "ubx") : LogWriter.createUbxFileName(this.context, new String(this.frame.session).trim() + "-" + new String(this.frame.pointNumber).trim());
            this.filePath = path;
            LogWriter.files.add(this.filePath);
            this.output = new FileOutputStream(this.filePath);
            // The header frame is encoded into a 512-byte buffer, and its first payloadLength + 8
            // bytes go out before any data frame.
            if (this.frame != null) {
                ByteBuffer buffer = ByteBuffer.wrap(new byte[512]);
                this.frame.encode(buffer, false);
                this.output.write(buffer.array(), 0, this.frame.payloadLength + 8);
            }
        }
        catch (FileNotFoundException fileNotFoundException) {
            // When the file cannot be opened, output stays null, so start returns false and
            // getError gives the message, or "" if there is none.
            if (fileNotFoundException.getMessage() != null) {
                this.error = fileNotFoundException.getMessage();
            }
        }
        catch (IOException iOException) {
            iOException.printStackTrace();
        }
        return this.output != null;
    }

    @Override
    public void stop() {
        this.stopped = true;
        try {
            if (this.output != null) {
                this.output.close();
            }
            this.output = null;
        }
        catch (IOException iOException) {
            // closing is retried below
        }
        finally {
            try {
                if (this.output != null) {
                    this.output.close();
                }
                // Runs on both paths, after the stream has been closed, so the file is reported
                // only in its final state.
                FileEvents.upsertFile(this.filePath);
            }
            catch (IOException iOException) {
            }
            this.output = null;
        }
        LogWriter.files.remove(this.filePath);
    }

    @Override
    public int getState() {
        return 0;
    }

    @Override
    public boolean isOpen() {
        return this.output != null;
    }

    @Override
    public String getError() {
        return this.error;
    }

    @Override
    public boolean isStopped() {
        return this.output == null;
    }
}
