/*
 * Callback through which the NTRIP reader hands over correction frames and obtains the current GGA
 * sentence.
 */
package jp.garmerix.drgps.gnss.ntrip;

public interface NtripDataHandler {
    public boolean onData( byte[] data, int len );
    public String getGgaSentence();
}
