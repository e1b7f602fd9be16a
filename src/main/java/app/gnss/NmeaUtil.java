package app.gnss;

import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;


public abstract class NmeaUtil {

    public static final long WEEK_NANOS = TimeUnit.DAYS.toNanos(7L);
    /**
     * Offset in days between the Unix epoch and the GPS epoch, converted to nanoseconds.
     */
    public static final long GPS_EPOCH_NANOS = TimeUnit.SECONDS.toNanos(TimeUnit.DAYS.toSeconds(3657L));
    public static final int MODE_NONE = 0;

    // Compute NMEA checksum and append
    public static String withChecksum(int length, String sentence) {

        int checksum = 0;

        for (int i = 1; i < length; i++) {
            checksum ^= sentence.charAt(i);
        }

        String prefix = new StringBuilder(sentence.substring(0, length))
                .append(String.format("*%02X\r\n", checksum))
                .toString();

        return prefix;
    }

    // Convert GPS week + ms to Unix epoch ms
    public static long toUnixMillis(int week, long millis) {

        // Whole seconds go through nanoseconds; the sub-second remainder is added back in
        // milliseconds.
        long seconds = millis / 1000;
        long weekNanos = ((long) week * WEEK_NANOS) + GPS_EPOCH_NANOS;
        long secondNanos = TimeUnit.SECONDS.toNanos(seconds);
        long totalNanos = weekNanos + secondNanos;
        long totalMs = TimeUnit.NANOSECONDS.toMillis(totalNanos);
        // A fixed 18000 ms (18 s) is subtracted from every result.
        return totalMs + (millis - seconds * 1000) + -18000 + 0;
    }


    // Replace a field of an RMC or VTG sentence held in the buffer and update the frame length
    public static void patchSpeed(FrameHeader frame, ByteBuffer buffer, float speedKnots) {

        byte[] bufArr = buffer.array();
        byte nmeaTypeByte = bufArr[3];

        // Bytes 82 and 86 are 'R' and 'V' at index 3, as in "$GPRMC" or "$GPVTG".
        if (nmeaTypeByte == (byte) 82 || nmeaTypeByte == (byte) 86) {

            int index = 0;
            String sentence = new String(buffer.array(), 0, frame.dataLength);

            String sub;
            if (sentence.length() >= 6) {
                sub = sentence.substring(0, 6);
            } else {
                sub = "$-----";
            }

            String result = "";
            // Speed is field 8 in RMC and field 1 in VTG.
            if (sub.substring(3).equals("RMC")) {
                result = setSentenceField(sentence, 8, speedKnots);
            }
            if (sub.substring(3).equals("VTG")) {
                result = setSentenceField(sentence, 1, speedKnots);
            }

            // The result overwrites the buffer from index 0; when neither type matches, result is
            // empty and dataLength becomes 0.
            while (index < result.length()) {
                bufArr[index] = (byte) result.charAt(index);
                index++;
            }

            frame.dataLength = (short) index;
        }
    }

    // Parse NMEA date (DDMMYY) and time (HHMMSS.ss) into epoch ms
    public static long parseDateTime(
            Calendar cal,
            String date,
            String time
    ) {

        if (date.length() < 5) return 0;
        if (time.length() < 7) return 0;

        int year = parseIntSafe(date.substring(4, 6)) + 2000;
        int month = parseIntSafe(date.substring(2, 4)) - 1;
        int day = parseIntSafe(date.substring(0, 2));

        int hour = parseIntSafe(time.substring(0, 2));
        int minute = parseIntSafe(time.substring(2, 4));
        int second = parseIntSafe(time.substring(4, 6));
        // The separator and all fraction digits: "123519.25" gives ".25", so 0.25 s = 250 ms.
        String fraction = time.substring(6);

        double fractionSeconds = 0;
        if (fraction != null) {
            try {
                if (!fraction.equals("")) fractionSeconds = Double.parseDouble(fraction);
            } catch (Exception e) {
                fractionSeconds = 0;
            }
        }

        int fractionMillis = (int) (1000 * fractionSeconds);
        // The calendar's time zone carries into the result; its old milliseconds do not.
        cal.set(year, month, day, hour, minute, second);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis() + fractionMillis;
    }

    // Parse NMEA lat/lon (DDDmm.mmmm) with hemisphere (N/S/E/W)
    public static double parseCoordinate(String value, String hemisphere) {
        double raw = 0;
        try {
            if (value != null && !value.equals("")) {
                raw = Double.parseDouble(value);
            }
        } catch (Exception e) {
            raw = 0;
        }
        // Example: "4807.038" gives 48 + 7.038 / 60 = 48.1173, truncated toward zero at 9
        // decimals.
        long degrees = (long) (raw / 100.0d);

        double decimal = degrees + ((raw - (degrees * 100)) / 60.0d);
        double scaled = (decimal * 1.0E9d) + 0.0d;
        long truncated = (long) (scaled);
        double rounded = (truncated / 1.0E9d) + 0.0d;

        // Any hemisphere other than S or W stays positive.
        if (hemisphere.equals("S") || hemisphere.equals("W")) {
            return -rounded;
        }
        return rounded;
    }

    // Parse NMEA time (HHMMSS.ss) into milliseconds since midnight
    public static long parseTime(String time) {

        // Example: "123519.25" gives 12 h + 35 min + 19 s = 45319000, plus 25 × 10 = 45319250.
        if (time.length() < 9) return 0L;

        long upToHours = Long.parseLong(time.substring(0, 2)) * 3600000L;
        long upToMinutes = Long.parseLong(time.substring(2, 4)) * 60000L + upToHours;
        long upToSeconds = Long.parseLong(time.substring(4, 6)) * 1000L + upToMinutes;

        return Long.parseLong(time.substring(7, 9)) * 10L + upToSeconds;
    }

    // Replace the Nth field in an NMEA sentence and recompute checksum
    public static String setSentenceField(
            String sentence,
            int fieldIndex,
            float value
    ) {

        // The old checksum is dropped; limit −1 keeps empty trailing fields so field positions
        // hold.
        String trimmed = sentence.split(Pattern.quote("*"), -1)[0];
        String[] fields = trimmed.split(",", -1);
        // Truncated toward zero at two decimals, e.g. 12.349 gives 12.34; a field index past the
        // end throws.
        fields[fieldIndex] = Float.toString((int) (value * 100.0F) / 100.0F);
        StringBuffer stringBuffer = new StringBuffer();

        for (int n = 0; n < fields.length; n++) {
            stringBuffer.append(fields[n]).append(",");
        }

        String prefix = stringBuffer.substring(0, stringBuffer.length() - 1);
        int checksum = 0;

        // Same XOR as withChecksum, skipping the leading '$'.
        for (int n = 1; n < prefix.length(); n++) {
            checksum ^= prefix.charAt(n);
        }

        String prefix2 = new StringBuilder(prefix).append("*")
                .append(String.format("%02X\r\n", checksum))
                .toString();
        return prefix2;
    }

    // Safe integer parse (returns 0 on error)
    public static int parseIntSafe(String s) {
        int i = 0;
        try {
            // Null, empty or non-numeric input yields 0.
            if (s != null && !s.equals("")) i = Integer.parseInt(s);
        } catch (Exception e) {
        }
        return i;
    }

    // Decimal degrees to NMEA ddmm.mmmm format
    public static double toNmeaDegrees(double degrees) {
        // The sign is dropped; the caller supplies the hemisphere, e.g. 48.1173 gives about
        // 4807.038.
        if (degrees < 0) {
            degrees = 0 - degrees;
        }
        int degInt = (int) degrees;
        return (degrees - degInt) * 60 + (degInt * 100);
    }

    // Map fix flags to a fix quality (0-6)
    public static int classifyFix(int flags) {

        int and = flags & 128;

        // Checked in priority order: 128 with 1024 must win over 128 alone.
        if (and > 0 && (flags & 1024) > 0) return 6;
        if (and > 0) return 4;
        if ((flags & 64) > 0) return 5;
        if ((flags & 2) > 0) return 2;
        if ((flags & 768) > 0) return 1;

        return 0;
    }


    // Map a numeric id to its code (0 when the id is not known)
    public static int toSystemType(String value, boolean alternate) {

        int id = parseIntSafe(value);
        int code = 0;

        if (id != 0) {
            if (id == 1) {
                code = 769;
            } else if (id == 2) {
                code = 771;
            } else if (id != 3 && (id != 5 || !alternate)) {
                if (id == 4) {
                    code = 899;
                } else if (id == 5) {
                    code = 835;
                } else if (id == 6) {
                    code = 1025;
                }
            } else {
                code = 775;
            }
        }

        // Nonzero codes get 458752 ORed in; unknown ids stay 0.
        return code > 0 ? code | 458752 : code;
    }

}
