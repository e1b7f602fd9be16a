/*
 * Shared machinery for log files: subclasses supply the header, footer, point format and
 * extension, and this class names files, picks the storage directory, prunes old logs and counts
 * output. start copies the receiver settings and calls open, which creates a time-stamped file,
 * writes the header and resets the cycle counter. writeIfDue or writeSentence then append data on
 * every writeCycle-th fix or GGA epoch, and write rolls over to a new file once the size limit is
 * reached. finish appends the footer and closes the file. The static files list and directory
 * cache are shared by all writers.
 */
package app.bt;

import android.content.Context;
import android.os.Environment;

import app.gnss.GpsFix;
import app.upload.FileEvents;
import sorting.FileDateComparator;
import model.FileEntry;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * Base class for writing log files.
 */

public abstract class LogWriter
{
    /**
     * Non-null only while a log is open; open returns at once when it is set.
     */
    public FileOutputStream stream = null;
    public OutputStreamWriter writer = null;
    /**
     * Scratch buffer reused by open, finish, write and writeIfDue; each clears it with
     * setLength(0) before appending.
     */
    public final StringBuilder buffer = new StringBuilder();
    // Write point on every cycle pass.
    public int writeCycle = 1;
    /**
     * Counts fixes or GGA sentences since the last write; a write is due when it equals
     * writeCycle.
     */
    public int currentCycle = 0;
    // Log file maximum size in megabytes.
    public int logSizeLimitMb = 0;
    // Storage size limit in megabytes.
    public int storageLimitMb = 0;
    // Minimum speed, m/s
    public float minSpeed = 0;
    /**
     * Characters written to the current file, compared against logSizeLimitMb scaled to bytes.
     */
    public long bytesWritten;
    public final Context context;
    public String currentFile = "";
    /**
     * Bit mask read by subclasses: 1 speed, 2 bearing or course, 4 fix status, 8 speed and bearing
     * accuracy.
     */
    public int fieldFlags = 0;
    /**
     * 0 while closed or before the header, 1 once open has produced the header; TrackWriter's
     * footer also tests for 2.
     */
    public int phase = 0;
    public String errorMessage = "";
    /**
     * Date and formatter reused for each point's timestamp: date, T, time with milliseconds, and a
     * zone offset.
     */
    public final Date date = new Date();
    public final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ", Locale.getDefault());
    /**
     * Set while finish runs, so that write does not roll over to a new file while the footer goes
     * out.
     */
    public boolean finishing = false;
    /**
     * Paths of log files currently open, shared by all writers; open adds to it and closeStreams
     * removes from it.
     */
    public static final ArrayList files = new ArrayList<>();
    /**
     * Cached result of getLogDirectory; empty until the first call resolves it.
     */
    public static String directory = "";
    public static final String TAG = "LogWriter";

    public LogWriter(Context ctx)
    {
        // Pads the buffer with 1024 NUL characters, which is why every user clears it first.
        buffer.setLength(1024);
        context = ctx;
    }

    public static String createLogFileName(Context c, String ext)
    {
        java.sql.Date date = new java.sql.Date(System.currentTimeMillis());
        Time time = new Time(date.getTime());
        // java.sql.Date prints year-month-day and Time prints hours:minutes:seconds; colons become
        // hyphens, so names are unique only to the second.
        String file = (date.toString() + "_" + time.toString() + "." + ext).replace(":", "-");

        return getLogDirectory(c) + file;
    }

    public static String createUbxFileName(Context c, String ext)
    {
        Date date = new java.sql.Date(System.currentTimeMillis());
        Time time = new Time(date.getTime());
        // Unlike createLogFileName, this name is ext, an underscore and the time only, with no
        // date, always ending in .ubx.
        String file = new StringBuilder().append(ext).append("_").append(time.toString()).append(".ubx")
            .toString().replace(":", "-");

        return getLogDirectory(c) + file;
    }

    public static String getLogDirectory(Context c)
    {
        String path = "";

        try
        {
            // After the first resolution the cached directory is returned without probing again.
            if (!directory.equals(""))
            {
                return directory;
            }

            Environment.isExternalStorageRemovable();
            // Prefers the parent of the app's external files directory; if this throws, path stays
            // empty.
            path = c.getApplicationContext().getExternalFilesDir(null).getParent() + "/";
        }
        catch (Exception e)
        {
        }

        // Check access to external storage
        try
        {
            // Probes write access by creating an AccessTest file; on any failure the external
            // files directory itself is used and cached instead.
            new FileOutputStream(path + "AccessTest").close();
            directory = path;
        }
        catch (Exception e)
        {
            directory = c.getApplicationContext().getExternalFilesDir(null) + "/";
        }

        return directory;
    }

    public abstract void writeHeader(StringBuilder buf);

    public abstract void writeFooter(StringBuilder buf);

    public abstract void writePoint(GpsFix fix, StringBuilder buf);

    public abstract String getExtension();

    /**
     * True when fileName occurs in a listed path at an index above 0, as it does after a directory
     * prefix; a match at the very start does not count.
     */
    public static boolean isFileListed(String fileName)
    {
        for (int i = 0; i < files.size(); i++)
        {
            if (((String) files.get(i)).indexOf(fileName) > 0)
            {
                return true;
            }
        }

        return false;
    }

    // Fills the list with the log files, newest first.
    public static void listLogFiles(Context c, ArrayList list, FileFilter filter)
    {
        // Any exception is swallowed, leaving the list as far as it had been filled.
        try
        {
            list.clear();
            File logDir = new File(getLogDirectory(c));

            if (logDir.exists())
            {
                File[] fileList = logDir.listFiles(filter);

                if (fileList != null)
                {
                    // Inserting each sorted entry at index 0 reverses the comparator's order in
                    // the list.
                    Arrays.sort(fileList, new FileDateComparator(9));

                    for (int i = 0; i < fileList.length; i++)
                    {
                        FileEntry entry = new FileEntry();
                        entry.file = fileList[i];
                        // File sizes are truncated to int.
                        entry.size = (int) entry.file.length();
                        list.add(0, entry);
                    }
                }
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Deletes files from position onward, one per recursion level, until the remaining files plus
     * room for one full log fit the storage limit. Example: files of 3 MB and 2 MB, logSizeLimitMb
     * 2, storageLimitMb 6: 5 + 2 = 7 exceeds 6.1, so the 3 MB file is deleted; then 2 + 2 = 4 fits
     * and recursion stops.
     */
    public final void removeOldFiles(final File[] fileList, final int position)
    {
        double totalSize = 0;

        if (fileList == null || position >= fileList.length)
        {
            return;
        }

        // Get total log directory size.
        for (int i = position; i < fileList.length; i++)
        {
            if (fileList[i] != null)
            {
                if (fileList[i].isFile())
                {
                    totalSize += fileList[i].length();
                    fileList[i].getName();
                }
            }
        }

        // A total up to 0.1 MB above storageLimitMb is tolerated without deleting.
        if (((totalSize / (1024 * 1024)) + logSizeLimitMb) > storageLimitMb + 0.1)
        {
            // Delete some old file.
            if (fileList[position] != null)
            {
                if (fileList[position].isFile())
                    if (fileList[position].exists())
                    {
                        String fn = fileList[position].getName();
                        // FileEvents is told about the deletion before the file is removed from
                        // disk.
                        FileEvents.deleteFile(fn);
                        fileList[position].delete();
                    }
            }

            fileList[position] = null;
            // Only files from position + 1 onward enter the next sum, and recursion depth grows by
            // one per deleted file.
            removeOldFiles(fileList, position + 1);
        }
    }

    public final void closeStreams()
    {
        // The path is unregistered first, so isFileListed stops reporting it even if closing
        // fails.
        files.remove(currentFile);

        try
        {
            if (writer != null)
            {
                // Closing the writer flushes its buffered characters to the stream.
                writer.close();
            }
        }
        catch (IOException e)
        {
        }
        finally
        {
            // The stream is closed and both references dropped even if the writer failed.
            try
            {
                // FileEvents is notified of the finished file before the stream is closed.
                FileEvents.upsertFile(currentFile);

                if (stream != null)
                {
                    stream.close();
                }
            }
            catch (IOException e)
            {
            }

            writer = null;
            stream = null;
        }
    }

    /**
     * Opens the logger. This should have no effect when already open.
     */
    public boolean open()
    {
        final StringBuilder buf = buffer;

        // An open log is kept, and no new file is created.
        if (stream != null)
        {
            return true;
        }

        final String extension = getExtension();
        final Context c = context;
        // The name is stored in currentFile before anything is written, so closeStreams and
        // TrackWriter's GPX header use it.
        final String logFile = currentFile = createLogFileName(c, extension);

        files.add(logFile);

        final File logDir = new File(getLogDirectory(c));

        if (logDir.exists())
        {
            // Remove obsolete(old) log files.
            File[] fileList = logDir.listFiles(new LogFileFilter(false));

            if (fileList != null)
            {
                // Oldest first: removeOldFiles deletes from the front of the array.
                Arrays.sort(fileList, new FileDateComparator(9));
                // Pruning runs on a separate thread, and open continues without waiting for it.
                Thread t = new Thread(() -> removeOldFiles(fileList, 0));
                t.setName("LogRemoveThread");
                t.start();
            }
        }
        else
        {
            // A missing directory is created, and nothing is pruned.
            logDir.mkdirs();
        }

        bytesWritten = 0;
        // Counters restart for the new file; writeInitial later sets currentCycle to 0.
        currentCycle = writeCycle;
        phase = 0;

        try
        {
            stream = new FileOutputStream(logFile);
            writer = new OutputStreamWriter(stream, "UTF-8");

            buf.setLength(0);
            // The subclass header goes into the cleared buffer and is passed to writeInitial,
            // which also checks the size limit.
            writeHeader(buf);

            phase = 1;

            return writeInitial(buf.toString());
        }
        catch (FileNotFoundException exception)
        {
            if (exception.getMessage() != null)
            {
                errorMessage = exception.getMessage();
            }

            // On failure the partly opened streams are closed, the file is unregistered and phase
            // returns to 0.
            closeStreams();
            phase = 0;

            return false;
        }
        catch (UnsupportedEncodingException exception)
        {
            if (exception.getMessage() != null)
            {
                errorMessage = exception.getMessage();
            }

            closeStreams();
            phase = 0;

            return false;
        }
    }

    /**
     * Copies the logging settings from the ReceiverStats fields onto this writer and opens a log;
     * returns false with errorMessage set if anything throws.
     */
    public final boolean start(ReceiverStats stats)
    {
        try
        {
            writeCycle = stats.fixed;
            currentCycle = writeCycle;
            logSizeLimitMb = stats.floating;
            fieldFlags = stats.satellites;
            storageLimitMb = stats.lost;
            // Converts km/h to m/s: a setting of 18 gives 5 m/s.
            minSpeed = stats.ratio / 3.6F;
            errorMessage = "";

            return open();
        }
        catch (Exception e)
        {
            if (e.getMessage() != null)
            {
                errorMessage = e.getMessage();
            }
            return false;
        }
    }

    /**
     * Writes the footer and closes the logger.
     */
    public final void finish()
    {
        if (!finishing)
        {
            String string;

            finishing = true;
            final StringBuilder builder = buffer;
            builder.setLength(0);
            writeFooter(builder);

            string = builder.toString();
            // The footer goes through write, with the rollover check suppressed by finishing.
            write(string);
            phase = 0;

            closeStreams();
            finishing = false;
        }
    }

    /**
     * Appends string to the open file. Once bytesWritten reaches logSizeLimitMb MiB, it writes the
     * footer, closes the file and opens a new one. Example: a limit of 2 gives 2,097,152, and the
     * write that reaches it triggers the rollover. Returns false if no file is open or on an I/O
     * error.
     */
    public final boolean write(String string)
    {
        try
        {
            if (writer != null)
            {
                if (string.length() > 0)
                {
                    writer.write(string);
                    // Counts characters, not encoded UTF-8 bytes.
                    bytesWritten += string.length();
                }

                final StringBuilder buf = buffer;

                if (!finishing && bytesWritten >= logSizeLimitMb * 1024L * 1024L)
                {
                    buf.setLength(0);
                    writeFooter(buf);

                    string = buf.toString();
                    // The footer is written directly, not through write, so it cannot trigger
                    // another rollover.
                    writer.write(string);
                    closeStreams();
                    phase = 0;

                    // The result reports whether the next file opened.
                    return open();
                }

                return true;
            }
        }
        catch (IOException e)
        {
            if (e.getMessage() != null)
            {
                errorMessage = e.getMessage();
            }
        }

        return false;
    }

    /**
     * Like write but without rollover: if the header alone reaches the limit, logging stops with
     * an error, so a logSizeLimitMb of 0 always fails here.
     */
    public final boolean writeInitial(String str)
    {
        try
        {
            if (writer != null)
            {
                if (str.length() > 0)
                {
                    writer.write(str);
                    bytesWritten += str.length();
                }

                if (bytesWritten >= logSizeLimitMb * 1024L * 1024L)
                {
                    closeStreams();
                    errorMessage = "Logging start error !\nLog space is full.";
                    return false;
                }

                // Resets the cycle so that counting restarts from 1 on the first fix or GGA after
                // opening.
                currentCycle = 0;

                return true;
            }
        }
        catch (IOException e)
        {
            if (e.getMessage() != null)
            {
                errorMessage = e.getMessage();
            }
        }

        return false;
    }

    /**
     * Writes sentences only during every writeCycle-th epoch, where each GGA sentence starts an
     * epoch.
     */
    public final void writeSentence(String nmeaSentence)
    {
        // Cycles are counted on GGA sentences.
        if (nmeaSentence.length() > 6)
        {
            // Characters 3 to 5 hold the sentence type; for example "$GPGGA,..." gives "GGA".
            if (nmeaSentence.substring(3, 6).equals("GGA"))
            {
                currentCycle++;
            }
        }

        // With writeCycle 3 the count runs 1, 2, 3, 1, ..., so one epoch in three is written;
        // sentences before the first GGA, at count 0, are skipped.
        if (currentCycle > writeCycle)
        {
            currentCycle = 1;
        }

        if (writeCycle == currentCycle)
        {
            try
            {
                write(nmeaSentence);
            }
            catch (Exception e)
            {
                if (e.getMessage() != null)
                {
                    errorMessage = e.getMessage();
                }
            }
        }
    }

    /**
     * Called once per fix; every writeCycle-th call formats the fix and writes it if the speed
     * filter passes. Example: with writeCycle 5 after writeInitial, calls 5, 10 and 15 write. A
     * due fix that is too slow still resets the counter and returns true.
     */
    public final boolean writeIfDue(GpsFix fix)
    {
        final StringBuilder buf = buffer;
        String.format("m_writeCycle=%d m_currentCycle=%d", writeCycle, currentCycle);

        boolean writeDue = (writeCycle == ++currentCycle);

        if (writeDue)
        {
            try
            {
                currentCycle = 0;

                boolean noMinSpeed = (minSpeed == 0);
                // Speed must strictly exceed minSpeed; a minSpeed of 0 disables the filter.
                boolean fastEnough = (fix.speed > minSpeed);

                if ((noMinSpeed || fastEnough))
                {
                    buf.setLength(0);
                    writePoint(fix, buf);

                    return write(buf.toString());
                }
            }
            catch (Exception e)
            {
                if (e.getMessage() != null)
                {
                    errorMessage = e.getMessage();
                }

                return false;
            }
        }

        return true;
    }
}
