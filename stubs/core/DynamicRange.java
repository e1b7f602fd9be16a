// Stands in for CameraX's DynamicRange (CameraX is not served).
package core;

public final class DynamicRange {
    public static final int ENCODING_SDR = 1;
    public static final int ENCODING_HDR_UNSPECIFIED = 2;
    public static final DynamicRange SDR = new DynamicRange(ENCODING_SDR, 8);
    public static final DynamicRange HDR_UNSPECIFIED = new DynamicRange(ENCODING_HDR_UNSPECIFIED, 0);

    public final int encoding;
    public final int bitDepth;

    public DynamicRange(int encoding, int bitDepth) {
        this.encoding = encoding;
        this.bitDepth = bitDepth;
    }

    public boolean isHdr() {
        return encoding != ENCODING_SDR;
    }
}
