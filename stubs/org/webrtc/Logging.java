// Stands in for org.webrtc.Logging (WebRTC is not served): the native log level switch; nothing native logs here.
package org.webrtc;

public final class Logging {
    public enum Severity {
        LS_VERBOSE,
        LS_INFO,
        LS_WARNING,
        LS_ERROR,
        LS_NONE
    }

    public static Severity minSeverity = Severity.LS_NONE;

    public static synchronized void enableLogToDebugOutput(Severity severity) {
        minSeverity = severity;
    }
}
