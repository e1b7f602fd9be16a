package app.tiles;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Lenient number parsing, text splitting and file-name helpers used across the app. Numbers read
 * from settings, XML files and text fields: null, blank or malformed text reads as 0.
 */
public final class NumberParser {

    /**
     * Null text throws on trim() and is caught, like "1.5", blanks or values outside the int
     * range, so all of these read 0.
     */
    public static int parseInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /**
     * Double.parseDouble also accepts "NaN", "Infinity" and a trailing "d" or "f"; these are not
     * turned into 0.
     */
    public static double parseDouble(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (RuntimeException e) {
            return 0.0D;
        }
    }

    public static float parseFloat(String text) {
        // Narrowing loses digits, and values beyond the float range become infinity.
        return (float) parseDouble(text);
    }

    public static short parseShort(String text) {
        // The cast keeps the low 16 bits: "40000" becomes -25536.
        return (short) parseInt(text);
    }

    public static int toInt(String text) {
        return parseInt(text);
    }

    public static int parse(String text) {
        return parseInt(text);
    }

    public static int parseCount(String text) {
        return parseInt(text);
    }

    public static int parseNumber(String text) {
        return parseInt(text);
    }

    public static short parseIntValue(String text) {
        return parseShort(text);
    }

    public static double toDouble(String text) {
        return parseDouble(text);
    }

    public static double parseDecimal(String text) {
        return parseDouble(text);
    }

    public static double parseValue(String text) {
        return parseDouble(text);
    }

    /** Rounds a grid coordinate in metres to the millimetre. */
    public static double normalize(double metres) {
        // For example, 123.45678 m becomes 123.457 m.
        return Math.round(metres * 1000.0D) / 1000.0D;
    }

    /** Full-width letters and digits typed on a Japanese keyboard become their ASCII forms. */
    public static String normalize(String text) {
        // NFKC maps compatibility forms, so "ＡＢ１２" becomes "AB12", and half-width katakana become
        // full-width.
        return Normalizer.normalize(text, Normalizer.Form.NFKC);
    }

    public static String normalizeText(String text) {
        return normalize(text);
    }

    /** The leading digits, e.g. "54" of the UTM zone "54S". */
    public static String zonePrefix(String text) {
        // Text without a leading digit gives "".
        int end = 0;
        while (end < text.length() && Character.isDigit(text.charAt(end))) {
            end++;
        }
        return text.substring(0, end);
    }

    public static String extractPrefix(String text) {
        return zonePrefix(text);
    }

    /** Splits at every {@code separator}, keeping empty fields, so field positions hold. */
    public static String[] split(int separator, String text) {
        ArrayList<String> fields = new ArrayList<>();
        int start = 0;
        // separator is a char code. Unlike String.split, trailing empty fields are kept: ',' on
        // "a,,b," gives "a", "", "b", "". Empty text gives one empty field.
        for (int end = text.indexOf(separator); end >= 0; end = text.indexOf(separator, start)) {
            fields.add(text.substring(start, end));
            start = end + 1;
        }
        fields.add(text.substring(start));
        return fields.toArray(new String[0]);
    }

    public static String[] splitOn(int separator, String text) {
        return split(separator, text);
    }

    public static String[] splitByCharCode(int separator, String text) {
        return split(separator, text);
    }

    /** One element of a string set as the settings file holds it. */
    public static String parseItem(String text) {
        return text;
    }

    /** The last path segment: the file name of a path. */
    public static String getFileName(String path) {
        // A path without '/' is returned whole; a path ending in '/' gives "".
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static String fileNameOf(String path) {
        return getFileName(path);
    }

    public static String formatName(String path) {
        return getFileName(path);
    }

    public static String lastSegment(String path) {
        return getFileName(path);
    }

    /** The extension after the file name's last dot, without the dot; "" when there is none. */
    public static String getExtension(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        // A name starting with a dot counts that dot: ".hidden" gives "hidden". "a.tar.gz" gives
        // "gz".
        return dot >= 0 ? name.substring(dot + 1) : "";
    }

    public static String extension(String path) {
        return getExtension(path);
    }

    /** The path without the file name's extension. */
    public static String removeExtension(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        // The cut is made only inside the file name, so a dot in a folder name is kept. For
        // "/log/x.gpx" (10 chars, name 5, dot at 1) this gives substring(0, 6), "/log/x".
        return dot >= 0 ? path.substring(0, path.length() - name.length() + dot) : path;
    }

    /** The file name without its folder and extension. */
    public static String getBaseName(String path) {
        return removeExtension(getFileName(path));
    }

    public static String baseName(String path) {
        return getBaseName(path);
    }

    /** A "yyyy-MM-dd" date, as log file names begin; null when the text is no such date. */
    public static Calendar parseDate(String text) {
        // A new format is made on each call because SimpleDateFormat is not thread-safe.
        // Non-lenient parsing rejects a day past the month's end. parse(String) ignores text after
        // the date, so a whole log file name is accepted.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setLenient(false);
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(format.parse(text));
            return calendar;
        } catch (ParseException e) {
            return null;
        }
    }

    /** Writes the text to the file as UTF-8, replacing what it held. */
    public static void writeText(String path, String text) throws IOException {
        // FileOutputStream truncates an existing file, and a missing folder throws. The writer is
        // closed even when the write fails.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(new File(path)), StandardCharsets.UTF_8)) {
            writer.write(text);
        }
    }

    public static void writeFile(String path, String text) throws IOException {
        writeText(path, text);
    }
}
