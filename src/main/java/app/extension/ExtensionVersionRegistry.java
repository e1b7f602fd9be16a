/*
 * Eagerly created singleton holding the library's own extension version, parsed once from "1.4.0".
 * It checks whether that version is at least a requested major.minor.
 */
package app.extension;

public final class ExtensionVersionRegistry {

    public static final ExtensionVersionRegistry instance = new ExtensionVersionRegistry();
    public final ExtensionVersion version = ExtensionVersion.parse("1.4.0");


    public static ExtensionVersionRegistry getInstance() {
        return instance;
    }

    public final ExtensionVersion getVersion() {
        return this.version;
    }

    public final String getVersionName() {
        return this.version.toVersionString();
    }

    public static boolean isSupported(ExtensionVersion version) {
        ExtensionVersionRegistry extenderVersionRegistry = instance;
        // Only the argument's major and minor are passed on, so its patch level plays no part in
        // the check.
        return extenderVersionRegistry.getVersion().compareTo(version.major, version.minor) >= 0;
    }
}
