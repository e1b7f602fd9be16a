/*
 * Rebuilds a file sent as numbered packets into the app's log directory. Packet 1 names the file
 * and gives its total size, packets 2 and up each carry a block written at offset (count - 2) *
 * 987, and packet 0 closes the file. writeInOrder handles the first pass and records skipped
 * packet numbers in missingPackets. writeOutOfOrder handles resends, reopening the file without a
 * reset and crossing numbers off that list. Both return 1 while receiving and 2 on error with
 * errorMessage set; on close they return 0 when nothing is missing, otherwise 4.
 */
package app.bt;

import android.content.Context;

import app.upload.FileEvents;
import app.gnss.ListPacket;
import app.gnss.NameEntry;
import app.ui2.ActivityTimerTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Timer;

public final class DataFileWriter {
    public final Context context;
    public RandomAccessFile file;
    public int totalSize;
    public int packetSize;
    /**
     * Last packet number taken in order; the gap loop starts just after it.
     */
    public int lastPacket;
    public final ArrayList missingPackets;
    /**
     * Daemon timer. It is cancelled and set to null once a transfer closes with no gaps.
     */
    public Timer timer;
    public boolean timedOut;
    public boolean receiving;
    public String errorMessage;
    public String fileName;
    public String filePath;
    public ActivityTimerTask timerTask;

    public DataFileWriter(final Context context) {
        this.file = null;
        this.totalSize = 0;
        this.packetSize = 0;
        this.missingPackets = new ArrayList();
        this.timer = new Timer(true);
        this.timedOut = false;
        this.receiving = false;
        this.errorMessage = "";
        this.fileName = "";
        this.timerTask = null;
        this.context = context;
    }

    /**
     * b true starts a new transfer: any old file is deleted, totalSize comes from the name entry's
     * id, and the byte count, gap list and error text are reset. b false resumes, keeping all of
     * these and only reopening the file. A name that resolves outside the log directory, e.g.
     * "../x", throws FileNotFoundException.
     */
    public final void openFile(final ListPacket listPacket, final boolean b) throws FileNotFoundException {
        final File file = new File(LogWriter.getLogDirectory(this.context));
        if (!file.exists()) {
            file.mkdirs();
        }
        final String fileName = ((NameEntry)listPacket.entries.get(0)).getName();
        final String filePath = LogWriter.getLogDirectory(this.context) + fileName;
        if (!isInsideDirectory(file, new File(filePath))) {
            throw new FileNotFoundException(fileName);
        }
        this.fileName = fileName;
        this.filePath = filePath;
        // Only packet 1 reaches here, so lastPacket becomes 1 and gaps are counted from packet 2.
        this.lastPacket = listPacket.count;
        if (b) {
            final File file2 = new File(this.filePath);
            if (file2.exists()) {
                file2.delete();
            }
            this.totalSize = ((NameEntry)listPacket.entries.get(0)).id;
            this.packetSize = 0;
        }
        // Mode "rw" creates the file if absent and keeps existing contents, which a resume relies
        // on.
        this.file = new RandomAccessFile(this.filePath, "rw");
        if (b) {
            this.missingPackets.clear();
            this.errorMessage = "";
        }
    }

    /**
     * Compares canonical paths, so ".." and links are resolved. The added separator keeps a
     * sibling such as "logs2" from passing as inside "logs". An IOException counts as outside.
     */
    private static boolean isInsideDirectory(final File dir, final File target) {
        try {
            final String base = dir.getCanonicalPath();
            final String path = target.getCanonicalPath();
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        }
        catch (IOException ex) {
            return false;
        }
    }

    // Packet 1 opens the file, packet 0 closes it, the others carry 987-byte blocks at (count - 2)
    public final int writeInOrder(final ListPacket listPacket) {
        final int n = 0;
        try {
            // The activity timer is scheduled once per writer, first after 1 s and then every 3 s,
            // and timedOut is cleared with it.
            if (this.timerTask == null) {
                this.timedOut = false;
                this.timerTask = new ActivityTimerTask(this);
                this.timer.schedule(this.timerTask, 1000L, 3000L);
            }
            this.receiving = true;
            if (listPacket.count == 1) {
                this.openFile(listPacket, true);
            }
            else {
                final ArrayList missingPackets = this.missingPackets;
                if (listPacket.count == 0) {
                    if (missingPackets.size() == 0) {
                        try {
                            this.timer.cancel();
                            this.timer = null;
                        }
                        catch (Exception ex2) {}
                    }
                    int n2 = n;
                    if (missingPackets.size() != 0) {
                        n2 = 4;
                    }
                    final long length = this.file.length();
                    // The file is registered only when both its length and the bytes counted equal
                    // the announced size. Example: 2000 bytes come as packets 2, 3 and 4, at
                    // offsets 0, 987 and 1974, with 987, 987 and 26 bytes.
                    if (length == this.totalSize && this.packetSize == this.totalSize) {
                        FileEvents.upsertFile(this.filePath);
                    }
                    else {
                        this.file.length();
                    }
                    this.file.close();
                    this.file = null;
                    return n2;
                }
                final RandomAccessFile file = this.file;
                // A data packet with no file open is dropped but still answered with 1.
                if (file != null) {
                    file.seek((listPacket.count - 2) * 987);
                    this.file.write(listPacket.rawData, 0, listPacket.dataLength);
                    this.packetSize += listPacket.dataLength;
                    int lastPacket;
                    // Every number between the last packet and this one is recorded as missing.
                    // Example: lastPacket 3 and count 6 add 4 and 5. A count at or below
                    // lastPacket adds nothing but still moves lastPacket back.
                    for (lastPacket = this.lastPacket, ++ lastPacket; lastPacket < listPacket.count; ++ lastPacket) {
                        missingPackets.add(lastPacket);
                    }
                    this.lastPacket = listPacket.count;
                }
            }
            return 1;
        }
        catch (Exception ex) {
            // Any failure lands here, including a bad name from openFile or an I/O error.
            this.errorMessage = "SD Data error " + ex.getMessage();
            return 2;
        }
    }

    // Resends fill in packets that were recorded as missing
    public final int writeOutOfOrder(final ListPacket listPacket) {
        final int n = 0;
        try {
            if (this.timerTask == null) {
                this.timedOut = false;
                this.timerTask = new ActivityTimerTask(this);
                this.timer.schedule(this.timerTask, 1000L, 3000L);
            }
            this.receiving = true;
            if (listPacket.count == 1) {
                // On a resend, packet 1 only reopens the file; the totals and gap list from the
                // first pass stay.
                this.openFile(listPacket, false);
            }
            else {
                final ArrayList missingPackets = this.missingPackets;
                if (listPacket.count == 0) {
                    if (missingPackets.size() == 0) {
                        try {
                            this.timer.cancel();
                            this.timer = null;
                        }
                        catch (Exception ex2) {}
                    }
                    int n2 = n;
                    if (missingPackets.size() != 0) {
                        n2 = 4;
                    }
                    final long length = this.file.length();
                    if (length != this.totalSize || this.packetSize != this.totalSize) {
                        this.file.length();
                    }
                    else {
                        FileEvents.upsertFile(this.filePath);
                    }
                    this.file.close();
                    this.file = null;
                    return n2;
                }
                final RandomAccessFile file = this.file;
                if (file != null) {
                    file.seek((listPacket.count - 2) * 987);
                    this.file.write(listPacket.rawData, 0, listPacket.dataLength);
                    this.packetSize += listPacket.dataLength;
                    int n3 = n;
                    // Every entry equal to this number is removed; scanning from the end keeps the
                    // remaining indexes valid while removing.
                    for (int n4 = missingPackets.size() - 1; n4 >= 0; --n4) {
                        if (((Integer)missingPackets.get(n4)).intValue() == listPacket.count) {
                            missingPackets.remove(n4);
                            n3 = 1;
                        }
                    }
                    // A block that was never recorded as missing gives an error return of 2. By
                    // then it has already been written and counted in packetSize.
                    if (n3 == 0) {
                        throw new Exception("Bad sequence error!");
                    }
                }
            }
            return 1;
        }
        catch (Exception ex) {
            this.errorMessage = "SD Data error " + ex.getMessage();
            return 2;
        }
    }
}
