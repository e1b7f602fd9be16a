/*
 * Collects several helpers in one class. Static methods match a package's single signing
 * certificate against CertificateRegistry, read waypoint records from a Shift-JIS track file into
 * a GpxDocument, and create a named class by reflection. Instance methods use the stored context:
 * build returns a ContextLoader whose variant depends on mode, and a() loads a shared override
 * object once under a class lock. load starts a one-thread executor for emoji metadata, and
 * convertToSim writes a GPX file out as a .sim record file. getInstance keeps one shared instance
 * in the static field.
 */
package app.verify;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.os.UserManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.internal.auth.w_2;
import com.google.android.gms.internal.auth.x_2;
import com.google.android.gms.internal.auth.y_2;
import com.google.android.gms.internal.auth.z_2;

import androidx.collection.ArrayMap;
import app.coords.GeoPoint;
import app.waypoint2.CoordinateConfig;
import app.waypoint2.GaussKruger;
import app.waypoint2.GeoidGrid;
import gpx.GpxDocument;
import gpx.Waypoint;
import loader.ContextLoader;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import app.misc.DispatchHolder;
import app.tiles.NumberParser;
import tasks.TaskRunnable;
import com.google.android.gms.common.internal.Preconditions;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Implements several unrelated callbacks; mode picks the behaviour for build, while
 * getInstance always builds mode 0.
 */
public final class PackageVerifier implements androidx.emoji2.text.EmojiCompat.MetadataRepoLoader, ModelLoaderFactory, z_2 {

    /**
     * Shared instance, set by getInstance under the class lock.
     */
    public static PackageVerifier instance;

    public final int mode;
    /**
     * Context used by build, a() and convertToSim; which kind it is depends on the constructor
     * used.
     */
    public Context context;

    /**
     * This constructor stores the application context in every mode, so a passed Activity or
     * Service is not retained.
     */
    public PackageVerifier(Context context, int i) {
        this.mode = i;
        if (i != 2) {
            this.context = context.getApplicationContext();
        } else {
            this.context = context.getApplicationContext();
        }
    }

    public static PackageVerifier getInstance(Context context) {
        // A null context fails here, before the lock is taken.
        Preconditions.checkNotNull(context);
        synchronized (PackageVerifier.class) {
            // The null check runs inside the lock, so concurrent first calls run Certificates.init
            // and construction only once. Later calls return the same object and ignore their
            // context.
            if (instance == null) {
                Certificates.init(context);
                instance = new PackageVerifier(context, 0);
            }
        }
        return instance;
    }

    /**
     * Resolves the class by name and invokes its no-argument constructor. A missing class becomes
     * IllegalArgumentException, and each reflective failure becomes a RuntimeException via
     * rethrowInstantiation.
     */
    public static void instantiateGlideModule(String moduleName) {
        Class clazz;
        try {
            clazz = Class.forName(moduleName);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("Unable to find GlideModule implementation", e);
        }

        Object object;
        try {
            object = clazz.getDeclaredConstructor(new Class[0]).newInstance(new Object[0]);
        } catch (InstantiationException e) {
            rethrowInstantiation(clazz, e);
            throw null;
        } catch (IllegalAccessException e) {
            rethrowInstantiation(clazz, e);
            throw null;
        } catch (NoSuchMethodException e) {
            rethrowInstantiation(clazz, e);
            throw null;
        } catch (InvocationTargetException e) {
            rethrowInstantiation(clazz, e);
            throw null;
        }

        throw new RuntimeException("Expected instanceof GlideModule, but found: " + object);
    }

    /**
     * Always throws, wrapping the cause in a RuntimeException that names the class.
     */
    public static void rethrowInstantiation(Class clazz, ReflectiveOperationException cause) {
        throw new RuntimeException("Unable to instantiate GlideModule implementation for " + clazz, cause);
    }

    /**
     * Nothing is read as a waypoint before a line starting with A00. Reading stops at the first
     * line starting with A99 or at end of input. In between, only lines starting with A01 become
     * waypoints, added in file order.
     */
    public static GpxDocument readTrackFile(InputStream is, boolean subtractGeoid, DispatchHolder holder, String utmZone, String zone) throws Exception {
        GpxDocument gpx = new GpxDocument();
        // The holder is kept on the document and also supplies the coordinate config and the geoid
        // values used below.
        gpx.copyright = holder;
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "Shift-JIS"));
        boolean insideTrack = false;
        while (true) {
            String line = reader.readLine();
            if (line == null) {
                break;
            }
            if (line.indexOf("A00") == 0) {
                insideTrack = true;
            }
            if (line.indexOf("A99") == 0) {
                break;
            }
            if (!insideTrack || line.indexOf("A01") != 0) {
                continue;
            }
            Waypoint wpt = new Waypoint();
            // Field 2 is the name, fields 3 and 4 the coordinate pair, and field 5 the elevation;
            // shorter records leave those waypoint fields unset.
            String[] parts = NumberParser.split(44, line);
            if (parts.length > 2) {
                wpt.name = parts[2];
            }
            if (parts.length > 4) {
                wpt.coordGeneration = zone;
                double x = NumberParser.parseDouble(parts[3]);
                double y = NumberParser.parseDouble(parts[4]);
                // The config's coordType decides how the pair is read. A value outside 0 to 3
                // leaves lat and lon unset, while the waypoint is still added.
                CoordinateConfig config = (CoordinateConfig) holder.fourth;
                switch (config.coordType) {
                    case 1:
                        // Values are packed degrees-minutes-seconds, so the bounds are 90 and 180
                        // degrees scaled by 10000, checked before conversion.
                        if (x < -900000.0 || x > 900000.0 || y > 1800000.0 || y < -1800000.0) {
                            throw new Exception("Invalid Coordinate or value.");
                        }
                        wpt.lat = DispatchHolder.dmsToDegrees(x);
                        wpt.lon = DispatchHolder.dmsToDegrees(y);
                        wpt.coordType = 1;
                        break;
                    case 2:
                        GeoPoint coord = new GeoPoint();
                        // zonePrefix gives the leading part of utmZone, which is parsed as the
                        // zone number, and the first char after it is the band. If zonePrefix
                        // returns the digits, 54S splits into 54 and 'S'.
                        String zonePrefix = NumberParser.zonePrefix(utmZone);
                        String band = utmZone.substring(zonePrefix.length());
                        int zoneNumber = NumberParser.parseInt(zonePrefix);
                        coord.setUtm(zoneNumber, band.charAt(0), x, y);
                        wpt.lat = coord.latitude;
                        wpt.lon = coord.longitude;
                        wpt.coordType = 2;
                        wpt.utmZone = utmZone;
                        wpt.gridX = x;
                        wpt.gridY = y;
                        break;
                    case 3:
                        // Grid x and y are kept beside the projected lat and lon, and the config's
                        // zone is recorded as coordSystem.
                        GeoPoint coord2 = GaussKruger.inverseProject(x, y, config.getZone());
                        wpt.lat = coord2.latitude;
                        wpt.lon = coord2.longitude;
                        wpt.coordType = 3;
                        wpt.coordSystem = (short) ((CoordinateConfig) holder.fourth).getZone();
                        wpt.gridX = x;
                        wpt.gridY = y;
                        break;
                    case 0:
                        // Plain decimal degrees: fields [A01, 1, P1, 35.5, 139.7] give lat 35.5
                        // and lon 139.7, while 95.0 for x would throw.
                        if (x < -90.0 || x > 90.0 || y > 180.0 || y < -180.0) {
                            throw new Exception("Invalid Coordinate or value.");
                        }
                        wpt.lat = x;
                        wpt.lon = y;
                        wpt.coordType = 0;
                        break;
                }
            }
            if (parts.length > 5) {
                wpt.ele = NumberParser.parseDouble(parts[5]);
                // distanceTo is called with the waypoint position and its result is stored as the
                // geoid height. A result of 999.0 skips the subtraction and is stored as 0.
                wpt.geoidHeight = holder.distanceTo(wpt.lat, wpt.lon);
                if (subtractGeoid && wpt.geoidHeight != 999.0) {
                    // Example: elevation 50.0 with geoid 36.7 and subtractGeoid true becomes 13.3,
                    // and the geoid dataset name is recorded.
                    wpt.ele -= wpt.geoidHeight;
                    wpt.geoidSystem = GeoidGrid.getDatasetName();
                } else {
                    if (wpt.geoidHeight == 999.0) {
                        wpt.geoidHeight = 0.0;
                    }
                }
            }
            gpx.add(wpt);
        }
        reader.close();
        return gpx;
    }

    /**
     * Only packages with exactly one signature are checked. Its bytes become a ByteCertificate,
     * and the first given certificate equal to it is returned. A signature shorter than 25 bytes
     * is zero-padded by copyOfRange for the hash prefix. Null signatures, or a count other than
     * one, give null.
     */
    public static final GoogleCertificate matchCertificate(PackageInfo packageInfo, GoogleCertificate... certificates) {
        Signature[] sigs = packageInfo.signatures;
        if (sigs == null) {
            return null;
        }
        if (sigs.length != 1) {
            Log.w("GoogleSignatureVerifier", "Package has more than one signature.");
            return null;
        }
        ByteCertificate candidate = new ByteCertificate(sigs[0].toByteArray());
        for (int i = 0; i < certificates.length; i++) {
            if (certificates[i].equals(candidate)) {
                return certificates[i];
            }
        }
        return null;
    }

    /**
     * Returns false for a null package or null signatures. When divideAttr is true for one of the
     * two named packages, the whole registry is tried only if the app flags hit the mask. For
     * example, such a package lacking both flag bits tries just CERTIFICATES[0], while divideAttr
     * true for any other package tries both. With divideAttr false, only CERTIFICATES[0] is tried.
     */
    public static final boolean isGoogleSigned(PackageInfo packageInfo, boolean divideAttr) {
        boolean enforceDivide = divideAttr;
        if (divideAttr && packageInfo != null
                && ("com.android.vending".equals(packageInfo.packageName) || "com.google.android.gms".equals(packageInfo.packageName))) {
            ApplicationInfo appInfo = packageInfo.applicationInfo;
            // system or updated-system apps only
            enforceDivide = appInfo != null && (appInfo.flags & 0x81) != 0;
        }
        return packageInfo != null
                && packageInfo.signatures != null
                && (enforceDivide ? matchCertificate(packageInfo, CertificateRegistry.CERTIFICATES) : matchCertificate(packageInfo, CertificateRegistry.CERTIFICATES[0])) != null;
    }

    /**
     * Keeps the context exactly as passed, unlike the two-argument constructor.
     */
    public PackageVerifier(Context context, int mode, int unused) {
        this.mode = mode;
        this.context = context;
    }

    @Override
    public final ModelLoader build(MultiModelLoaderFactory registry) {
        switch (mode) {
            case 0 -> {return new ContextLoader(context, 2);}
            case 1 -> {return new ContextLoader(context, 2);}
            case 2 -> {return new ContextLoader(context, 2);}
            case 3 -> {return new ContextLoader(context, 0);}
            case 4 -> {return new ContextLoader(context, 1);}
            default -> {return new ContextLoader(context, 2);}
        }
    }

    @Override
    public final void teardown() {
    }

    @Override
    public final Object a() {
        x_2 override;
        Context context = this.context;
        Object obj = com.google.android.gms.internal.auth.u_2.f;
        synchronized (com.google.android.gms.internal.auth.n_2.class) {
            override = com.google.android.gms.internal.auth.n_2.a;
            if (override == null) {
                String buildType = Build.TYPE;
                String buildTags = Build.TAGS;
                // Only eng or userdebug builds whose tags contain dev-keys or test-keys look for
                // an override file; all others store w_2.h.
                if (!buildType.equals("eng") && !buildType.equals("userdebug") || (!buildTags.contains("dev-keys") && !buildTags.contains("test-keys"))) {
                    override = w_2.h;
                } else {
                    UserManager um = com.google.android.gms.internal.auth.i_2.a;
                    // From API 24 the file is looked up in device-protected storage, which is
                    // available before the user unlocks the device.
                    if (Build.VERSION.SDK_INT >= 24 && !context.isDeviceProtectedStorage()) {
                        context = context.createDeviceProtectedStorageContext();
                    }
                    // Disk reads and writes are allowed for this thread only during the lookup;
                    // the finally block restores the previous policy even when parsing throws.
                    StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskReads();
                    try {
                        StrictMode.allowThreadDiskWrites();
                        File dataDir;
                        try {
                            // A getDir failure is logged and treated as no file.
                            dataDir = new File(context.getDir("phenotype_hermetic", 0), "overrides.txt");
                        } catch (RuntimeException e) {
                            Log.e("HermeticFileOverrides", "no data dir", e);
                            dataDir = null;
                        }
                        if (dataDir != null && dataDir.exists()) {
                            override = new y_2(dataDir);
                        } else {
                            override = w_2.h;
                        }
                        // When b() is true, the value from a() is cast to the File to parse;
                        // otherwise w_2.h is stored.
                        if (override.b()) {
                            File file = (File)override.a();
                            com.google.android.gms.internal.auth.l_2 parsed;
                            try {
                                BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
                                try {
                                    ArrayMap map = new ArrayMap();
                                    HashMap<String, String> interned = new HashMap();
                                    while (true) {
                                        String line = reader.readLine();
                                        if (line == null)
                                            break;
                                        // Each line splits at the first two spaces into package,
                                        // name and value, so the value may itself contain spaces.
                                        // Lines with fewer parts are logged and skipped. Example:
                                        // 'pkg a%20b x%2Fy' gives package pkg, name 'a b' and
                                        // value 'x/y'.
                                        String[] parts = line.split(" ", 3);
                                        if (parts.length != 3) {
                                            Log.e("HermeticFileOverrides", "Invalid: " + line);
                                        } else {
                                            String pkg = new String(parts[0]);
                                            String name = Uri.decode(new String(parts[1]));
                                            // Decoded values are memoized by their encoded form. A
                                            // value is cached only if its decoded length is under
                                            // 1024 or the decode returned the same object.
                                            String val = (String)interned.get(parts[2]);
                                            if (val == null) {
                                                String raw = new String(parts[2]);
                                                val = Uri.decode(raw);
                                                if (val.length() < 1024 || val == raw)
                                                    interned.put(raw, val);
                                            }
                                            // Properties are grouped per package; a name repeated
                                            // within one package keeps the last value read.
                                            ArrayMap props = (ArrayMap) map.getOrDefault(pkg, null);
                                            if (!map.containsKey(pkg)) {
                                                props = new ArrayMap();
                                                map.put(pkg, props);
                                            }
                                            props.put(name, val);
                                        }
                                    }
                                    Log.w("HermeticFileOverrides", "Parsed " + file.toString() + " for Android package " + context.getPackageName());
                                    parsed = new com.google.android.gms.internal.auth.l_2(map);
                                } catch (Throwable t) {
                                    // On any failure the reader is closed, a close failure is
                                    // attached as suppressed via reflection, and the original
                                    // throwable is rethrown.
                                    try {
                                        reader.close();
                                    } catch (Throwable t2) {
                                        try {
                                            Throwable.class.getDeclaredMethod("addSuppressed", new Class[] { Throwable.class })
                                                    .invoke(t, new Object[] { t2 });
                                        } catch (Exception e) {}
                                    }
                                    throw t;
                                }
                                reader.close();
                            } catch (IOException e) {
                                // IO failures during reading or closing surface as
                                // RuntimeException.
                                throw new RuntimeException(e);
                            }
                            override = new y_2(parsed);
                        } else {
                            override = w_2.h;
                        }
                    } finally {
                        StrictMode.setThreadPolicy(policy);
                    }
                }
                // Stored while the lock is still held, so only one thread computes the value.
                com.google.android.gms.internal.auth.n_2.a = override;
            }
        }
        return override;
    }

    @Override
    public final void load(androidx.emoji2.text.EmojiCompat.MetadataRepoLoaderCallback context) {
        androidx.emoji2.text.a_2 threadFactory = new androidx.emoji2.text.a_2("EmojiCompatInitializer");
        // A pool with no core threads, at most one thread and core timeout enabled lets the thread
        // end after 15 idle seconds. The task receives this loader, the callback and the executor.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, 15, TimeUnit.SECONDS, new LinkedBlockingDeque(), threadFactory);
        executor.allowCoreThreadTimeOut(true);
        executor.execute(new TaskRunnable((Object)this,  context,  executor, 19));
    }

    /**
     * Packs degrees as DDDMMSS.ssss in one number, with the sign applied to the whole. For
     * example, 35.5 gives 353000.0. Seconds are rounded to four decimals and carried: 1.99999999
     * rounds its seconds to 60, which rolls over to 60 minutes, then to 2 degrees, giving 20000.0.
     */
    private static double degreesToDms(double deg) {
        double abs = Math.abs(deg);
        int d = (int) abs;
        double m = (abs - d) * 60.0;
        int mi = (int) m;
        double s = Math.round((m - mi) * 60.0 * 10000.0) / 10000.0;
        if (s >= 60.0) {
            s -= 60.0;
            mi++;
        }
        if (mi >= 60) {
            mi -= 60;
            d++;
        }
        double packed = d * 10000.0 + mi * 100.0 + s;
        return deg < 0 ? -packed : packed;
    }

    /**
     * Writes a .sim file beside the source by replacing the text after the last dot, so track.gpx
     * becomes track.sim. With no dot it returns null and writes nothing. Otherwise the GPX is
     * loaded, then a header, one A01 record per waypoint and a footer are written.
     */
    public final File convertToSim(File gpxFile) throws IOException, ParseException, ParserConfigurationException, SAXException {
        String srcName = gpxFile.getPath();
        int index = srcName.lastIndexOf('.');
        if (index != -1) {
            File simFile = null;
            String srcPath = srcName;
            // Decimal places for coordType 3 grid values come from the PREF_SIMA_DECIMALS
            // preference, default 3.
            int decimals = NumberParser.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("PREF_SIMA_DECIMALS", "3"));
            String srcBase = srcName.substring(0, index);
            srcName = String.valueOf(srcBase) + ".sim";
            GpxDocument gpx = new GpxDocument();
            OutputStream to = new FileOutputStream(srcName);
            gpx.load(srcPath, false);
            // Header and footer use the platform default charset; records use Shift_JIS.
            to.write("G00,04,,\r\nA00,\r\n".getBytes());
            // Record numbers start at 1, are padded to width 5, and advance only when a record is
            // written, so waypoints of other coordTypes leave no gaps.
            int line = 0;
            for (int i = 0; i < gpx.size(); i++) {
                Waypoint w = (Waypoint)gpx.get(i);
                // The written elevation is ele minus antennaHeightNote; for example, 12.5 and 1.5
                // give 11.000.
                double refEle = w.ele - w.antennaHeightNote;
                switch (w.coordType) {
                    case 0:
                        to.write(String.format(Locale.US, "A01,%5d,%s,%.9f,%.9f,%.3f,\r\n", new Object[] {Integer.valueOf(++line),  w.name, Double.valueOf(w.lat), Double.valueOf(w.lon), Double.valueOf(refEle) }).getBytes(Charset.forName("Shift_JIS")));
                        break;
                    case 1:
                        // Coordinates are packed via degreesToDms into the form that
                        // readTrackFile's coordType 1 branch accepts.
                        to.write(String.format(Locale.US, "A01,%5d,%s,%.4f,%.4f,%.3f,\r\n", new Object[] {Integer.valueOf(++line),  w.name, Double.valueOf(degreesToDms(w.lat)), Double.valueOf(degreesToDms(w.lon)), Double.valueOf(refEle) }).getBytes(Charset.forName("Shift_JIS")));
                        break;
                    case 2:
                        to.write(String.format(Locale.US, "A01,%5d,%s,%.4f,%.4f,%.3f,\r\n", new Object[] {Integer.valueOf(++line),  w.name, Double.valueOf(w.gridX), Double.valueOf(w.gridY), Double.valueOf(refEle) }).getBytes(Charset.forName("Shift_JIS")));
                        break;
                    case 3:
                        // The format string is built from decimals, so a setting of 3 gives %.3f
                        // for both grid values.
                        to.write(String.format(Locale.US, "A01,%5d,%s,%." + decimals + "f,%." + decimals + "f,%.3f,\n", new Object[] {Integer.valueOf(++line),  w.name, Double.valueOf(w.gridX), Double.valueOf(w.gridY), Double.valueOf(refEle) }).getBytes(Charset.forName("Shift_JIS")));
                        break;
                }
            }
            to.write("A99,\r\nG99,\r\n".getBytes());
            to.flush();
            to.close();
            simFile = new File(srcName);
            return simFile;
        }
        return null;
    }
}
