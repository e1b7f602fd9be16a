package app.gnss;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * UBX NAV-ATT (01-05): vehicle attitude in 1e-5 degrees (roll, pitch, heading) with their
 * accuracies. decode reads a whole frame (payload at offset 6).
 */
public final class OrientationMessage extends ObservableSource {
    public int timeOfWeek;
    public int roll;
    public int pitch;
    public int heading;
    public int rollAccuracy;
    public int pitchAccuracy;
    public int headingAccuracy;

    public static boolean matches(FrameHeader header) {
        return header.type == 2 && header.lengthLow == 1 && header.lengthHigh == 5;
    }

    public void decode(ByteBuffer frame) {
        frame.order(ByteOrder.LITTLE_ENDIAN);
        this.timeOfWeek = frame.getInt(6);
        this.roll = frame.getInt(14);
        this.pitch = frame.getInt(18);
        this.heading = frame.getInt(22);
        this.rollAccuracy = frame.getInt(26);
        this.pitchAccuracy = frame.getInt(30);
        this.headingAccuracy = frame.getInt(34);
    }
}
