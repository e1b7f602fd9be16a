/*
 * Static helpers: argument and index checks that throw readable messages with trimmed stack
 * traces, point-to-segment projection, class boxing, and the save and load cycle for named
 * preference profiles. A profile goes from the default SharedPreferences through toXml and
 * Blowfish encryption into a .pref file in the log directory (savePreferences). It comes back
 * through decryption, parsePreferencesXml and clearPreferences (loadPreferencesFile).
 * CURRENT_PREF_NAME and CURRENT_PREF_REV in the default preferences are the shared state that
 * links saving, loading, revision bumps and getPreferenceFileName.
 */
package app.util3;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.os.Environment;
import android.preference.PreferenceManager;

import app.bt.LogWriter;
import app.compat.SuppressedCompat;
import app.context.ContextElement;
import app.context.ContextKey;
import app.jvm.JavaClassHolder;
import app.platform.PlatformVersion;
import app.reflection.ClassReference;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import com.google.common.base.Strings;
import app.tiles.NumberParser;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import app.upload.FileEvents;
import app.waypoint2.GeoidGrid;

public abstract class SettingsUtil {
    /**
     * Attaches exception to throwable as suppressed, and does nothing when both are the same
     * object. When PlatformVersion.apiLevel is null or at least 19, it calls
     * Throwable.addSuppressed directly. Otherwise it invokes the reflective
     * SuppressedCompat.addSuppressedMethod, and skips the step without a word when that method is
     * null.
     */
    public static void addSuppressedCompat(Throwable throwable, Throwable exception) {
        try {
            checkParameterNotNull(throwable, "<this>");
            checkParameterNotNull(exception, "exception");
            if (throwable != exception) {
                Integer apiLevel = PlatformVersion.apiLevel;
                if (apiLevel == null || apiLevel >= 19) {
                    throwable.addSuppressed(exception);
                    return;
                }

                Method addSuppressed = SuppressedCompat.addSuppressedMethod;
                if (addSuppressed != null) {
                    addSuppressed.invoke(throwable, exception);
                    return;
                }
            }

        } catch (Throwable e) {
            // Whatever is caught, including a null-argument exception or the
            // InvocationTargetException from the reflective call, is rethrown as is through
            // rethrow, without wrapping.
            throw rethrow(e);
        }
    }
    /**
     * Null-tolerant equality: two nulls are equal, a null never equals a non-null, and otherwise
     * the first argument's equals decides.
     */
    public static boolean areEqual(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }
    /**
     * Returns the app folder inside the public DCIM directory, creating DCIM and then the folder
     * when missing; the mkdirs results are not checked, so the caller gets the File whether or not
     * creation worked.
     */
    public static File getGeoWalkerDirectory() {
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        if (!dcim.exists()) {
            dcim.mkdirs();
        }
        File folder = new File(dcim, "GeoWalker");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder;
    }

    /**
     * Checks a negative index first. A negative size then throws IllegalArgumentException instead
     * of returning a message; otherwise the index exceeded size. Example: "index", 7, 5 gives
     * "index (7) must not be greater than size (5)".
     */
    public static String badPositionMessage(String desc, int index, int size) {
        if (index < 0) {
            return Strings.lenientFormat("%s (%s) must not be negative", desc, index);
        } else if (size < 0) {
            throw new IllegalArgumentException((new StringBuilder(26)).append("negative size: ").append(size).toString());
        } else {
            return Strings.lenientFormat("%s (%s) must not be greater than size (%s)", desc, index, size);
        }
    }

    /**
     * Returns element itself when its key equals key and null otherwise; key must be non-null,
     * while element is dereferenced without a check.
     */
    public static ContextElement getEntryByKey(ContextElement element, ContextKey key) {
        SettingsUtil.checkParameterNotNull(key, "key");
        if (!areEqual(element.getKey(), key)) return null;
        return element;
    }

    /**
     * Throws an IllegalArgumentException without a message when condition is false.
     */
    public static void check(boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Accepts 0 <= index < size. Example: index 5 with size 5 fails with "index (5) must be less
     * than size (5)". A negative index is reported before size is looked at. A negative size with
     * a non-negative index throws IllegalArgumentException instead of IndexOutOfBoundsException.
     */
    public static void checkElementIndex(int index, int size) {
            String message;
            if (index >= 0 && index < size) {

                return;
            } else if (index >= 0) {
                if (size < 0) {
                    throw new IllegalArgumentException("negative size: " + size);
                }
                message = Strings.lenientFormat("%s (%s) must be less than size (%s)", "index", index, size);
            } else {
                message = Strings.lenientFormat("%s (%s) must not be negative", "index", index);
            }

        throw new IndexOutOfBoundsException(message);
    }

    /**
     * The unchecked cast to the type variable T is erased, so any Throwable, checked ones
     * included, escapes without a throws clause at the call site. The RuntimeException return type
     * lets callers write throw rethrow(e) so the compiler sees that path end.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
    /**
     * Throws a NullPointerException without a message for null; like the other checks that call
     * filterStackTrace, it removes this class's frames so the trace starts at the caller.
     */
    public static void checkNotNull(Object value) {
        if (value == null) {
            NullPointerException e = new NullPointerException();
            filterStackTrace(SettingsUtil.class.getName(), e);
            throw e;
        }
    }
    public static void checkNotNullWithMessage(Object value, String message) {
        if (value == null) {
            NullPointerException e = new NullPointerException(message);
            filterStackTrace(SettingsUtil.class.getName(), e);
            throw e;
        }
    }

    /**
     * Unlike its neighbours, this one keeps the full stack trace; a null message becomes the text
     * "null" through String.valueOf.
     */
    public static void requireNotNull(Object value, String message) {
        if (value == null) {
            throw new NullPointerException(String.valueOf(message));
        }
    }
    /**
     * The message is name followed by " must not be null"; name itself must be non-null, or concat
     * throws first.
     */
    public static void checkNotNullMessage(Object value, String name) {
        if (value == null) {
            NullPointerException e = new NullPointerException(name.concat(" must not be null"));
            filterStackTrace(SettingsUtil.class.getName(), e);
            throw e;
        }
    }

    /**
     * On null, the message names the method that passed the null, found by scanning the current
     * thread's stack. All consecutive SettingsUtil frames are skipped, so a null that reaches this
     * through another helper here, such as toJavaClass or addSuppressedCompat, is blamed on that
     * helper's caller.
     */
    public static void checkParameterNotNull(Object value, String paramName) {

        int index;
        if (value == null) {
           StackTraceElement[] statck = Thread.currentThread().getStackTrace();
            String className = SettingsUtil.class.getName();
            index = 0;
            // Frames before the first SettingsUtil frame, such as Thread.getStackTrace itself, are
            // not the caller and are passed over.
            while(!statck[index].getClassName().equals(className)){
                index++;
            }

            // skip the frames of this class to reach the caller
            while(statck[index].getClassName().equals(className)){
                index++;
            }

            StackTraceElement element = statck[index];
            NullPointerException e = new NullPointerException("Parameter specified as non-null is null: method " + element.getClassName() + "." + element.getMethodName() + ", parameter " + paramName);
            filterStackTrace(SettingsUtil.class.getName(), e);
            throw e;
        }

    }
    /**
     * A position may equal size, one past the last element, unlike checkElementIndex; index 5 with
     * size 5 passes.
     */
    public static void checkPositionIndex(int index, int size) {
        if (index < 0 || index > size) {
            throw new IndexOutOfBoundsException(badPositionMessage("index", index, size));
        }
    }

    /**
     * Accepts 0 <= start <= end <= size. The failure message checks start first, then end, and
     * only then their order; start 3, end 2, size 5 gives "end index (2) must not be less than
     * start index (3)".
     */
    public static void checkPositionIndexes(int start, int end, int size) {
       String message;
       if (start >= 0 && end >= start && end <= size) {
           return;
       }
       if (start < 0 || start > size) {
           message = badPositionMessage("start index", start, size);
       } else if (end < 0 || end > size) {
           message = badPositionMessage("end index", end, size);
       } else {
           message = Strings.lenientFormat("end index (%s) must not be less than start index (%s)", end, start);
       }
        throw new IndexOutOfBoundsException(message);
    }

    /**
     * Resets the active profile: every "PREF" key is removed except the receiver type, then the
     * profile is marked unnamed with revision 0 and committed synchronously.
     */
    public static void clearPreferences(SharedPreferences settings) {
        SharedPreferences.Editor editor = settings.edit();
        for (Map.Entry<String, ?> entry : settings.getAll().entrySet()) {
            String key = entry.getKey();
            // The inverted indexOf keeps keys that occur inside "PREF_RECEIVER_TYPE ", so
            // PREF_RECEIVER_TYPE and shorter prefixes of it such as PREF_ survive. Removals take
            // effect only at commit, so iterating getAll meanwhile is unaffected.
            if (key.indexOf("PREF") == 0 && "PREF_RECEIVER_TYPE ".indexOf(key) < 0) {
                editor.remove(key);
            }
        }
        editor.putString("CURRENT_PREF_NAME", "No name");
        editor.putInt("CURRENT_PREF_REV", 0);
        editor.commit();
    }

    /**
     * Builds the display name: the stored name without ".pref", plus "_V<rev>" when the revision
     * is positive. Any name containing "No name" collapses to "No name" and its revision is
     * ignored. Example: "walk.pref" with revision 2 gives "walk_V2".
     */
    public static String getPreferenceFileName(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String name = preferences.getString("CURRENT_PREF_NAME", "No name");
        name = name.replace(".pref", "");
        int revision = 0;
        if (name.indexOf("No name") != -1) {
            name = "No name";
        } else {
            revision = preferences.getInt("CURRENT_PREF_REV", 0);
        }

        return new StringBuilder(name).append(revision > 0 ? String.format("_V%d", revision) : "").toString();
    }
    /**
     * Walks the pull-parser document from its current event to the end and records a default value
     * under each preference's key attribute, both read from the res-auto namespace. The custom
     * switch and checkbox tags become Boolean: true only for the exact text "true", false when it
     * is absent. List, edit-text and image-list tags keep the raw String, which may be null. A
     * later duplicate key overwrites an earlier one.
     */
    public static void readPreferenceDefaults(XmlResourceParser parser, HashMap prefsHashMap) throws IOException, XmlPullParserException {
        while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                if (parser.getName().equals("jp.garmerix.drgps.view.SwitchPreference2")) {
                    String key = parser.getAttributeValue("http://schemas.android.com/apk/res-auto", "key");
                    String defaultValue = parser.getAttributeValue("http://schemas.android.com/apk/res-auto", "defaultValue");
                    boolean check = false;
                    if (defaultValue != null) {
                        check = defaultValue.equals("true");
                    }
                    prefsHashMap.put(key, check);
                } else if (parser.getName().equals("CheckBoxPreference")) {
                    String key = parser.getAttributeValue("http://schemas.android.com/apk/res-auto", "key");
                    String defaultValue = parser.getAttributeValue("http://schemas.android.com/apk/res-auto", "defaultValue");
                    boolean check = false;
                    if (defaultValue != null) {
                        check = defaultValue.equals("true");
                    }
                    prefsHashMap.put(key, check);
                } else if (parser.getName().equals("ListPreference")) {
                    String key = parser.getAttributeValue("http://schemas.android.com/apk/res-auto", "key");
                    String defaultValue = parser.getAttributeValue("http://schemas.android.com/apk/res-auto", "defaultValue");
                    prefsHashMap.put(key, defaultValue);
                } else if (parser.getName().equals("EditTextPreference")) {
                    String key = parser.getAttributeValue("http://schemas.android.com/apk/res-auto", "key");
                    String defaultValue = parser.getAttributeValue("http://schemas.android.com/apk/res-auto", "defaultValue");
                    prefsHashMap.put(key, defaultValue);
                } else if (parser.getName().equals("jp.garmerix.library.pref.ImageList.ImageListPreference")) {
                    String key = parser.getAttributeValue("http://schemas.android.com/apk/res-auto", "key");
                    String defaultValue = parser.getAttributeValue("http://schemas.android.com/apk/res-auto", "defaultValue");
                    prefsHashMap.put(key, defaultValue);
                }
            }
            // Advancing after every event, matched or not, is what moves the loop toward
            // END_DOCUMENT.
            parser.next();
        }
    }

    /**
     * Maps a primitive class to its boxed wrapper, so int gives Integer.class and void gives
     * Void.class; non-primitive classes are returned as they are. classRef must be a
     * JavaClassHolder, or the cast throws ClassCastException.
     */
    public static final Class toJavaClass(ClassReference classRef) {
        checkParameterNotNull(classRef, "<this>");
        Class javaClass = ((JavaClassHolder)classRef).getJavaClass();
        if (!javaClass.isPrimitive()) {
            return javaClass;
        }
        // map primitive types to their wrapper classes
        switch (javaClass.getName()) {
            case "double":
                return (Class)Double.class;
            case "int":
                return (Class)Integer.class;
            case "byte":
                return (Class)Byte.class;
            case "char":
                return (Class)Character.class;
            case "long":
                return (Class)Long.class;
            case "void":
                return (Class)Void.class;
            case "boolean":
                return (Class)Boolean.class;
            case "float":
                return (Class)Float.class;
            case "short":
                return (Class)Short.class;
            default:
                break;
        }

        return javaClass;
    }

    /**
     * Squared Euclidean distance with no square root; (0,0) to (3,4) gives 25.
     */
    public static double squaredDistance(double x1, double y1, double x2, double y2) {
        x1 -= x2;
        y1 -= y2;
        return x1 * x1 + y1 * y1;
    }

    /**
     * Returns where the perpendicular foot of point (px,py) falls along segment (x1,y1)-(x2,y2),
     * as a fraction of its length clamped to [0,1]. It divides the dot product of
     * point-minus-start and the segment direction by the squared length. A zero-length segment
     * yields 0 instead of dividing by zero. Example: segment (0,0)-(10,0) with point (4,3) gives
     * 40/100 = 0.4; point (15,0) gives 1.5, clamped to 1.
     */
    public static double segmentProjectionFraction(double px, double py, double x1, double y1, double x2, double y2) {
        double fraction = 0.0;
        if (x1 != x2 || y1 != y2) {
            fraction = (py - y1) * (y2 - y1) + (px - x1) * (x2 - x1);
            fraction /= squaredDistance(x1, y1, x2, y2);
        }

        double clamped = fraction;
        if (fraction < 0.0) {
            clamped = 0.0;
        }

        fraction = clamped;
        if (clamped > 1.0) {
            fraction = 1.0;
        }

        return fraction;
    }

    /**
     * Loads a profile, either from app assets as UTF-8 or from the log directory, into the default
     * SharedPreferences. A stored file is read in one call and decrypted with Blowfish under the
     * same fixed key savePreferences uses, unless it starts with "<?". clearPreferences commits
     * its removals before the parsed values are written. Any exception returns false.
     */
    public static boolean loadPreferencesFile(Context context, String fileName, boolean assets)  {
        try {
            Reader reader;
            if (assets) {
                reader = new InputStreamReader(context.getAssets().open(fileName), "UTF-8");
            } else {
                String directory = LogWriter.getLogDirectory(context);
                FileInputStream in = new FileInputStream(directory + fileName);
                int length = (int) (new File(directory + fileName)).length();
                // The buffer holds 10 bytes beyond the file length; only the first length bytes
                // are used below.
                byte[] buffer = new byte[length + 10];
                in.read(buffer, 0, length);
                in.close();
                String result;
                // plain XML files start with "<?", anything else is encrypted
                if (buffer.length > 2 && buffer[0] == '<' && buffer[1] == '?')
                    result = new String(buffer, 0, length);
                else {
                    SecretKeySpec sksSpec = new SecretKeySpec("PREF_FILE_KEY_PLACEHOLDER".getBytes(), "Blowfish");
                    Cipher cipher = Cipher.getInstance("Blowfish");
                    cipher.init(Cipher.DECRYPT_MODE, sksSpec);
                    byte[] decrypted = cipher.doFinal(buffer, 0, length);
                    result = new String(decrypted);
                }
                reader = new StringReader(result);
            }

            InputSource inSource = new InputSource(reader);
            HashMap preferencesMap = parsePreferencesXml(inSource);
            Set<Map.Entry> set = preferencesMap.entrySet();
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
            clearPreferences(settings);

            SharedPreferences.Editor editor = settings.edit();


            for (Map.Entry preference : set) {
                String key = (String) preference.getKey();
                // Mirrors the exclusion in clearPreferences: keys that occur inside
                // "PREF_RECEIVER_TYPE " are not imported, so the current receiver type is kept.
                if ("PREF_RECEIVER_TYPE ".indexOf(key) >= 0) continue;
                Object value = preference.getValue();
                // Only String, Boolean and Set values are written; parsePreferencesXml produces
                // only these, so int entries written by toXml are not restored on load.
                if (value instanceof String) {
                    editor.putString(key, (String) value);
                } else if (value instanceof Boolean) {
                    editor.putBoolean(key, (Boolean) value);
                } else if (value instanceof Set) {
                    editor.putStringSet(key, (Set) value);
                }
            }

            // fileName is stored as given, including any ".pref" extension, which
            // getPreferenceFileName strips when building the display name.
            editor.putString("CURRENT_PREF_NAME", fileName);
            editor.putInt("CURRENT_PREF_REV", 0);
            // PREF_USE_JPN_GEOID is forced on whenever GeoidGrid reports an installed grid,
            // overriding the loaded value.
            if (GeoidGrid.isInstalled(context)) editor.putBoolean("PREF_USE_JPN_GEOID", true);
            editor.commit();
            return true;
        } catch (Exception e) {
            e.getMessage();
        }
        return false;
    }



    /**
     * Writes map in the shared-preferences XML layout, keeping only keys that start with "PREF".
     * Each entry becomes a line of the form <type name="key" value="..."/>, with the type chosen
     * from the value's class and the value HTML-encoded from String.valueOf. A Set is written in
     * its toString form, such as "[a, b]", which parsePreferencesXml splits back after stripping
     * the brackets.
     */
    public static String toXml(Map map) {
        StringBuffer output = new StringBuffer("<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\r\n<map>\r\n");
        Set set = map.entrySet();
        Iterator iterator = set.iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String name = (String) entry.getKey();
            if (name.indexOf("PREF") == 0) {
                output.append("\t<");
                Object value = entry.getValue();
                if (value instanceof String) {
                    output.append("string");
                } else if (value instanceof Boolean) {
                    output.append("boolean");
                } else if (value instanceof Integer) {
                    output.append("int");
                } else if (value instanceof Set) {
                    output.append("set");
                }
                output.append(" name=\"");
                output.append(name.concat("\" value=\""));
                output.append(android.text.TextUtils.htmlEncode(String.valueOf(value)));
                output.append("\"/>\r\n");
            } // end for each entry
        } // end for each line
        output.append("</map>\r\n");
        return output.toString();
    }

    /**
     * Cuts the stack trace just below the last frame of className, so [checkNotNull,
     * Lazy.getValue, ...] becomes [Lazy.getValue, ...]; if no frame matches, index stays -1 and
     * the whole trace is kept.
     */
    public static void filterStackTrace(String className, RuntimeException e) {
        StackTraceElement[] stack = e.getStackTrace();
        int index = -1;
        for (int i = 0, I = stack.length; i < I; i++) {
            if (className.equals(stack[i].getClassName())) {
                index = i;
            }
        }
        e.setStackTrace(Arrays.copyOfRange(stack, index + 1, stack.length));
    }

    /**
     * Saves the current "PREF" settings as an encrypted file <log directory><fileName>.pref,
     * replacing any existing file. The file is synced to disk before the profile name and revision
     * 0 are committed and FileEvents is told of the file. An exception before the commit returns
     * false and leaves SharedPreferences unchanged.
     */
    public static boolean savePreferences(Context context, String fileName) {
        try {
            SharedPreferences setOut = PreferenceManager.getDefaultSharedPreferences(context);
            Map map = setOut.getAll();
            String outStr = toXml(map);

            SecretKeySpec skeyspec = new SecretKeySpec("PREF_FILE_KEY_PLACEHOLDER".getBytes(), "Blowfish");
            Cipher cipher = Cipher.getInstance("Blowfish");
            cipher.init(Cipher.ENCRYPT_MODE, skeyspec);
            byte[] encrypted = cipher.doFinal(outStr.getBytes());
            int encrypted_len = encrypted.length;

            // decrypts the result once more; the text is not used
            SecretKeySpec sksSpec = new SecretKeySpec("PREF_FILE_KEY_PLACEHOLDER".getBytes(), "Blowfish");
            Cipher cipher2 = Cipher.getInstance("Blowfish");
            cipher2.init(Cipher.DECRYPT_MODE, sksSpec);
            byte[] decrypted = cipher2.doFinal(encrypted, 0, encrypted_len);
            new String(decrypted);

            String directory = LogWriter.getLogDirectory(context);
            String sourceFile = directory + fileName + ".pref";
            FileOutputStream out = new FileOutputStream(sourceFile, false);
            out.write(encrypted, 0, encrypted.length);
            out.getFD().sync();
            out.close();

            SharedPreferences.Editor editor = setOut.edit();
            editor.putString("CURRENT_PREF_NAME", fileName);
            editor.putInt("CURRENT_PREF_REV", 0);

            editor.commit();
            FileEvents.upsertFile(directory + fileName + ".pref");
            return true;

        } catch (Exception whoops) {
            return false;
        }
    }

    // saves the loaded preference file again or increases its revision number
    public static boolean saveOrBumpRevision(Context context, boolean newVersion) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String prefName = preferences.getString("CURRENT_PREF_NAME", "No name").replace(".pref", "");
        if (prefName.indexOf("No name") != -1) prefName = "No name";
        // Any name containing "No name" has just been set to exactly "No name", so an unnamed
        // profile is never saved or bumped, and false is returned.
        if (prefName.indexOf("No name") == -1) {
            // With newVersion the file is rewritten through savePreferences, which also resets the
            // revision to 0. Otherwise only the stored revision goes up, for example from 2 to 3,
            // and no file is written.
            if (newVersion) {
                if (!savePreferences(context, prefName)) return false;
            } else {
                int rev = preferences.getInt("CURRENT_PREF_REV", 0);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("CURRENT_PREF_REV", rev + 1);
                editor.commit();
            }
            return true;
        }
        return false;
    }

    /**
     * Parses a document whose root is <map>; any other root yields an empty map. Each child with
     * attributes gives name -> value. string keeps the text. boolean is true only for "true" in
     * any letter case. set drops the first and last characters, splits on commas and puts each
     * trimmed item, passed through NumberParser.parseItem, into a HashSet. Other element types,
     * such as int, are skipped.
     */
    public static HashMap parsePreferencesXml(InputSource doc) throws IOException, ParserConfigurationException, SAXException {
        HashMap preferences = new HashMap();
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setExpandEntityReferences(false);
        Document dom = factory.newDocumentBuilder().parse(doc);
        Node root = dom.getDocumentElement();
        if (root != null && root.getNodeName().equals("map")) {
            NodeList nl = root.getChildNodes();
            for (int i = 0; i < nl.getLength(); i++) {
                Node el = nl.item(i);
                NamedNodeMap attributes = el.getAttributes();
                // Text and whitespace nodes have no attributes and are passed over; an element
                // without a name or value attribute throws NullPointerException.
                if (attributes != null) {
                    Node dash = attributes.getNamedItem("name");
                    String key = dash.getNodeValue();
                    Object value;
                    dash = attributes.getNamedItem("value");
                    if (el.getNodeName().equals("string")) {
                        value = dash.getNodeValue();
                    } else if (el.getNodeName().equals("boolean")) {
                        value = Boolean.parseBoolean(dash.getNodeValue());
                    } else if (el.getNodeName().equals("set")) {
                        String objList = dash.getNodeValue();
                        String[] items = NumberParser.split(',', objList.substring(1, objList.length() - 1));
                        for (int j = 0, J = items.length; j < J; j++) {
                            items[j] = NumberParser.parseItem(items[j].trim());
                        }
                        value = new HashSet<String>(Arrays.asList(items));
                    } else {
                        continue;
                    }

                    preferences.put(key, value);
                }
            }
        }
        return preferences;
    }

}
