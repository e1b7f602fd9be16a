// Stands in for CameraX extensions' Version (CameraX is not served): a "major.minor.patch[-description]" version.
package app.extension;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ExtensionVersion {
    public static final Pattern VERSION_PATTERN = Pattern.compile("(\\d+)(?:\\.(\\d+))(?:\\.(\\d+))(?:-(.+))?");

    public final int major;
    public final int minor;
    public final int patch;
    public final String description;

    public ExtensionVersion(int major, int minor, int patch, String description) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
        this.description = description;
    }

    /** The version in text, or null when text is null or not a version. */
    public static ExtensionVersion parse(String text) {
        if (text == null) {
            return null;
        }
        Matcher matcher = VERSION_PATTERN.matcher(text);
        if (!matcher.matches()) {
            return null;
        }
        return new ExtensionVersion(Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2)), Integer.parseInt(matcher.group(3)), matcher.group(4) != null ? matcher.group(4) : "");
    }

    public int getMajor() {
        return major;
    }

    /** Compares major.minor only: negative, 0 or positive as this is older, the same or newer. */
    public int compareTo(int otherMajor, int otherMinor) {
        return major != otherMajor ? Integer.compare(major, otherMajor) : Integer.compare(minor, otherMinor);
    }

    public String toVersionString() {
        return major + "." + minor + "." + patch;
    }

    @Override
    public String toString() {
        return toVersionString() + (description.isEmpty() ? "" : "-" + description);
    }
}
