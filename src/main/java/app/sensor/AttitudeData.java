package app.sensor;

import android.content.Context;

/**
 * Gyro attitude of the phone: gyroAngle integrates the rotation rate (rad), angle is the value
 * taken for the current fix, headingDegrees that angle as a screen heading.
 */
public final class AttitudeData {
    public final Context context;
    public float angle;
    /**
     * Radians; angle is taken from it, and headingDegrees turns that angle into screen degrees.
     */
    public float gyroAngle;
    public float headingDegrees;
    public long lastTimestamp;

    public AttitudeData(Context context) {
        this.context = context;
    }
}
