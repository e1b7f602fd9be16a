package jp.garmerix.drgps.gnss.ntrip;

/**
 * The caster table entry of the NTRIP server's mount point. ReceiverSettings.createNtripMountInfo
 * fills it from the receiver settings, and NtripHandshake sends it after the SOURCE line.
 */
public final class NtripMountInfo {
    public String host;
    public String mountpoint;
    public String rtcmVersion;
    public String messageSet;
    /** Carrier phase field of the entry: "1" single frequency, "2" dual frequency. */
    public String ntripVersion;
    public String gnssList;
    public String country;
    public String latPos;
    public String lonPos;
    public String userName;
    public String password;
    public String agent;
    public String authType;
    public String nmeaSend;
    public String useTls;
    public String extra;
    public String posInfo;

    /**
     * The "STR:" header line of an NTRIP 1.0 SOURCE request, with the fields in caster-table
     * order (mount point, identifier, format, details, carrier, systems, network, country,
     * latitude, longitude, nmea, solution, generator, compression, authentication, fee, bitrate,
     * misc). The request ends with the blank line after it.
     */
    public final String getPasswordLine() {
        // Position in the line, not the field name, sets the meaning: extra fills the network
        // field, the two fixed 0s are nmea and solution, agent to useTls fill generator to fee,
        // and the last fixed 0 is the bitrate. A null field is written as "null".
        return "STR: STR;" + mountpoint + ";" + host + ";" + rtcmVersion + ";" + messageSet + ";" + ntripVersion + ";" + gnssList + ";" + extra + ";" + country + ";" + latPos + ";" + lonPos + ";0;0;" + agent + ";" + authType + ";" + nmeaSend + ";" + useTls + ";0;" + posInfo + "\r\n";
    }
}
