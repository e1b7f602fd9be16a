package app.wifi;

/**
 * A Wi-Fi link (PREF_WIFI_* and PREF_NETWORK_TYPE): the receiver's own Wi-Fi, and the network
 * the phone joins for NTRIP over Wi-Fi.
 */
public final class WifiSettings {
    public String ssid = "";
    public String password = "";
    public boolean dhcp = true;
    public String ipAddress = "";
    public String ipMask = "";
    public String gateway = "";
    public boolean apMode;
    public boolean clientMode;
    /** The ModeState this belongs to. */
    public Object owner;
}
