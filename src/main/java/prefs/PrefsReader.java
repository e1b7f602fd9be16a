package prefs;

import android.content.SharedPreferences;
import android.text.InputType;

import androidx.preference.EditTextPreference;

import app.tiles.NumberParser;

import java.util.Set;

/**
 * Reads the app's settings and sets up the edit fields of the settings screens.
 *
 * ListPreference and EditTextPreference store every value as a String, so the number readers
 * parse the stored text: a missing key gives the default, text that is not a number gives the
 * default (int) or 0 (double). The callers use several names for the same reading; each name
 * below is one of them.
 */
public final class PrefsReader {

    /**
     * The text DecimalTextWatcher last wrote back into its field. Its own setText call fires the
     * watcher again; an unchanged text ends that round.
     */
    public static String lastText = "";

    public static String getString(SharedPreferences sp, String key, String def) {
        try {
            // A key stored with another type throws ClassCastException; the default is returned
            // instead.
            return sp.getString(key, def);
        } catch (ClassCastException e) {
            return def;
        }
    }

    public static String readString(SharedPreferences sp, String key, String def) {
        return getString(sp, key, def);
    }

    public static String getStringPref(SharedPreferences sp, String key, String def) {
        return getString(sp, key, def);
    }

    public static boolean getBoolean(SharedPreferences sp, String key, boolean def) {
        try {
            return sp.getBoolean(key, def);
        } catch (ClassCastException e) {
            return def;
        }
    }

    public static boolean readBoolean(SharedPreferences sp, String key, boolean def) {
        return getBoolean(sp, key, def);
    }

    public static int getInt(SharedPreferences sp, String key, int def) {
        // A null default lets a missing key be told apart from stored text.
        String text = getString(sp, key, null);
        if (text == null) {
            return def;
        }
        try {
            // Surrounding spaces are allowed: " 12 " gives 12. A decimal such as "1.5" or an
            // out-of-int-range value gives def.
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static int readInt(SharedPreferences sp, String key, int def) {
        return getInt(sp, key, def);
    }

    public static int getIntPref(SharedPreferences sp, String key, int def) {
        return getInt(sp, key, def);
    }

    /** The stored text as a number; 0 when the key is missing or the text is not a number. */
    public static double getDouble(SharedPreferences sp, String key) {
        // A missing key reads as "0", so it gives 0.
        return NumberParser.parseDouble(getString(sp, key, "0"));
    }

    public static double readDouble(SharedPreferences sp, String key) {
        return getDouble(sp, key);
    }

    /**
     * A message multi-select stores one bit value per chosen message, as decimal text. The bits
     * are OR-ed together; the low 32 bits are the first mask, the high 32 bits the second.
     */
    private static long readMask(SharedPreferences sp, String key) {
        // Example: values {"1", "4", "4294967296"} give 0x1_0000_0005, so the first mask is 5 and
        // the second is 1.
        long mask = 0;
        Set<String> values;
        try {
            // A key holding something other than a string set selects no messages.
            values = sp.getStringSet(key, null);
        } catch (ClassCastException e) {
            values = null;
        }
        if (values != null) {
            for (String value : values) {
                try {
                    mask |= Long.parseLong(value.trim());
                } catch (NumberFormatException e) {
                    // a value that is not a bit value selects nothing
                }
            }
        }
        return mask;
    }

    public static int readFirstMask(SharedPreferences sp, String key) {
        // The cast keeps the low 32 bits only.
        return (int) readMask(sp, key);
    }

    public static int readSecondMask(SharedPreferences sp, String key) {
        // The unsigned shift moves the high 32 bits down without bringing in the sign bit.
        return (int) (readMask(sp, key) >>> 32);
    }

    // Edit fields of the settings screens: each sets the keyboard of the preference's edit dialog.

    private static void setInputType(EditTextPreference preference, int inputType) {
        // The listener runs each time the dialog binds its field, so the keyboard type holds on
        // every open.
        preference.setOnBindEditTextListener(editText -> editText.setInputType(inputType));
    }

    private static final int TEXT = InputType.TYPE_CLASS_TEXT;
    /**
     * The URI variation gives a keyboard suited to host names and addresses.
     */
    private static final int HOST = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
    private static final int INTEGER = InputType.TYPE_CLASS_NUMBER;
    /**
     * The signed flag is needed for negative coordinates and offsets; the decimal flag allows the
     * point.
     */
    private static final int DECIMAL = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
            | InputType.TYPE_NUMBER_FLAG_SIGNED;

    public static void setupTextField(EditTextPreference preference) {
        setInputType(preference, TEXT);
    }

    public static void setTextInput(EditTextPreference preference) {
        setInputType(preference, TEXT);
    }

    public static void setupTextInput(EditTextPreference preference) {
        setInputType(preference, TEXT);
    }

    public static void setupTextPreference(EditTextPreference preference) {
        setInputType(preference, TEXT);
    }

    public static void setupHostPreference(EditTextPreference preference) {
        setInputType(preference, HOST);
    }

    public static void setupIntegerField(EditTextPreference preference) {
        setInputType(preference, INTEGER);
    }

    public static void setNumberInput(EditTextPreference preference) {
        setInputType(preference, INTEGER);
    }

    public static void setupPortPreference(EditTextPreference preference) {
        setInputType(preference, INTEGER);
    }

    public static void configureNumericPreference(EditTextPreference preference) {
        setInputType(preference, INTEGER);
    }

    /** The app launch delay, in whole seconds. */
    public static void setupSummary(EditTextPreference preference) {
        setInputType(preference, INTEGER);
    }

    /** Coordinates, heights and angle offsets: signed decimals. */
    public static void setupDecimalField(EditTextPreference preference) {
        setInputType(preference, DECIMAL);
    }

    public static void setDecimalInput(EditTextPreference preference) {
        setInputType(preference, DECIMAL);
    }

    public static void setupNumberInput(EditTextPreference preference) {
        setInputType(preference, DECIMAL);
    }
}
