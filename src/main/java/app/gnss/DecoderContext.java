/*
 * Mutable bundle the measurement decoder reads: the text output stream, the epoch used to convert
 * times to timestamps, and optional listener and filter hooks.
 */
package app.gnss;

import app.misc.DispatchHolder;
import java.io.FileOutputStream;
import app.waypoint2.MeshStore;

public final class DecoderContext {
    public String name;
    public FileOutputStream output;
    public UbxMeasurementDecoder decoder;
    public int epochId;
    public MeshStore listener;
    public DispatchHolder filter;
}
