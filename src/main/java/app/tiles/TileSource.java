/*
 * Base class for tile sources that pairs static helpers with a block reader. The helpers check
 * instantiability, floor doubles, convert WGS84 geodetic coordinates to ECEF, format the app
 * version and route coroutine failures. readFrom parses a little-endian header and hands the
 * buffer to the subclass's readBlock.
 */
package app.tiles;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;

import coroutines.ExceptionHandler;
import coroutines.HandlerKey;
import handlers.HandlerImpl;
import graph.Edge;
import graph.Graph;
import graph.Vertex;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.TimeUnit;
import timing.Timer;
import tasks.TaskContext;

public abstract class TileSource {
    /**
     * Interfaces also carry the abstract modifier, so the interface test must come first to get
     * its own message.
     */
    static public void checkInstantiable(Class cls) {
        int modifiers = cls.getModifiers();
        if (Modifier.isInterface(modifiers)) {
            throw new UnsupportedOperationException("Interface can't be instantiated! Interface name: " + cls.getName());
        }
        if (Modifier.isAbstract(modifiers)) {
            throw new UnsupportedOperationException("Abstract class can't be instantiated! Class name: " + cls.getName());
        }
    }

    /**
     * The cast truncates toward zero, so negatives step down one: -2.5 casts to -2, which is above
     * -2.5, giving -3; whole values such as -2.0 stay.
     */
    public static int floorToInt(double value) {
        int result = (int) value;
        if (result <= value) {
            return result;
        } else {
            return result - 1;
        }
    }

    // WGS84 geodetic (lat, lon, height) to ECEF coordinates
    public static void toEcef(double[] location, double[] ecefLocation) {
        // Indexes 0 to 2 hold degrees latitude, longitude and height; the outputs overwrite the
        // same indexes of ecefLocation.
        double lat = Math.toRadians(location[0]);
        double lon = Math.toRadians(location[1]);

        double clat = Math.cos(lat);
        double slat = Math.sin(lat);
        double clon = Math.cos(lon);
        double slon = Math.sin(lon);

        // Prime vertical radius of curvature; at latitude 0 the sine term vanishes, so lat 0, lon
        // 0, height 0 yields (6378137, 0, 0).
        double N = 6378137.0 / Math.sqrt(1.0 - 0.0066943799901413165 * slat * slat);

        ecefLocation[0] = (N + location[2]) * clat * clon;
        ecefLocation[1] = (N + location[2]) * clat * slon;
        ecefLocation[2] = (N * 0.9933056200098587 + location[2]) * slat;
    }

    /**
     * Joins versionName and versionCode with a dot, so 1.2 and 5 give 1.2.5; any exception yields
     * an empty string.
     */
    public static String getAppVersion(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.versionName + "." + info.versionCode;
        } catch (Exception ignored) {
            return "";
        }
    }

    /**
     * A handler found in the context takes the exception and ends the call; with none, the
     * thread's uncaught handler gets it. A different failure while handling is wrapped with the
     * original suppressed.
     */
    public static final void handleCoroutineException(TaskContext taskContext, Throwable th) {
        Throwable handlerTh;
        try {
            ExceptionHandler coroutineExceptionHandler = (ExceptionHandler) taskContext.get(HandlerKey.INSTANCE);
            if (coroutineExceptionHandler != null) {
                ((HandlerImpl) coroutineExceptionHandler).handleException(taskContext, th);
                return;
            }
        } catch (Throwable th2) {
            if (th != th2) {
                RuntimeException runtimeException = new RuntimeException("Exception while trying to handle coroutine exception", th2);
                runtimeException.addSuppressed(th);
                handlerTh = runtimeException;
            } else {
                handlerTh = th;
            }
            Thread.currentThread().getUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), handlerTh);
            return;
        }
        Thread.currentThread().getUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), th);
    }


    // Merged library kinds override these; the SBF blocks do not, as in the merged bytecode.
    public boolean addObject(Graph graph, Object obj, Object obj2) { throw new AbstractMethodError(); }

    /**
     * These default bodies let subclasses compile without overriding them, and they throw
     * AbstractMethodError only when such a method is called.
     */
    public boolean addEdge(Graph graph, Edge edge, Edge edge2) { throw new AbstractMethodError(); }

    public boolean addSegment(Graph graph, Vertex vertex, Vertex vertex2) { throw new AbstractMethodError(); }

    public long getCreatedAt() { throw new AbstractMethodError(); }

    public long getLastModified() { throw new AbstractMethodError(); }

    public Location getLocation() { throw new AbstractMethodError(); }

    public void setBounds(Edge edge, Edge edge2) { throw new AbstractMethodError(); }

    public Timer getTimer(TimeUnit timeUnit) { throw new AbstractMethodError(); }

    public Object instantiate(Class cls) throws IllegalAccessException, InvocationTargetException { throw new AbstractMethodError(); }

    public void sendToThread(Edge edge, Thread thread) { throw new AbstractMethodError(); }

    public abstract void readBlock(int i, ByteBuffer byteBuffer);

    /**
     * Sets little-endian order on the caller's buffer, reads the 16-bit value at offset 6 and
     * leaves the position at 8 for readBlock; a null buffer returns null.
     */
    public TileSource readFrom(ByteBuffer bb) {
        if (bb != null) {
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.rewind();
            bb.position(6);
            short blockLength = bb.getShort();
            // The short is widened, reduced by 8 and cast back, so 16 gives 8 and -32768 wraps to
            // 32760.
            short blockType = (short) (blockLength - 8);
            readBlock(blockType, bb);
            return this;
        }
        return null;
    }
}
