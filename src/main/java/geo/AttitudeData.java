package geo;

/**
 * Angle helpers for the EXIF position of a photo.
 */
public final class AttitudeData {
    private AttitudeData() {
    }

    /**
     * Degrees from an EXIF GPSLatitude or GPSLongitude value, three rationals
     * "degrees/1,minutes/1,seconds/100"; 0 when the value is missing or malformed. The sign of the
     * hemisphere is in the separate reference tag and is not applied.
     */
    public static double toDecimal(String value) {
        if (value == null) {
            return 0;
        }
        try {
            String[] parts = value.split(",");
            double result = 0;
            double unit = 1;
            for (int i = 0; i < parts.length && i < 3; i++) {
                String[] fraction = parts[i].trim().split("/");
                double number = Double.parseDouble(fraction[0]);
                if (fraction.length > 1) {
                    number /= Double.parseDouble(fraction[1]);
                }
                result += number / unit;
                unit *= 60;
            }
            return result;
        } catch (Exception e) {
            return 0;
        }
    }
}
