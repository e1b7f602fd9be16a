/*
 * Estimates a heading by blending a gyroscope-integrated device angle with the GPS bearing, and
 * writes the result back into a GpsFix. onSensorChanged integrates uncalibrated gyroscope readings
 * into AttitudeData.gyroAngle. computeHeading takes a snapshot of that angle, turns it into
 * degrees and runs the HeadingState filter. The filter learns the offset between gyro and GPS
 * headings while the bearing is good, and carries the heading on the gyro when it is not. release
 * saves the last heading in shared preferences, and computeHeading reads it back to seed the
 * offset until the filter first locks.
 */
package app.bt;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;

import app.gnss.GpsFix;
import app.sensor.AttitudeData;

public final class HeadingSensor implements SensorEventListener
{
    /**
     * With both flags off, computeHeading passes the GPS bearing through, only wrapped to 0..360;
     * either flag turns the filter on.
     */
    public boolean smoothingEnabled;
    public boolean gyroEnabled;
    public static HeadingSensor instance;
    public AttitudeData orientationData;
    public SensorManager sensorManager;

    public int refCount;
    public Context context;
    public HeadingState headingState;

    /** The one sensor-fusion object of the app, made on first use with the application context. */
    public static synchronized HeadingSensor getInstance(final Context context) {
        if (instance == null) {
            final HeadingSensor sensor = new HeadingSensor();
            sensor.context = context;
            sensor.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            // HeadingState keeps a back reference so it can read these flags and the context.
            sensor.headingState = new HeadingState(sensor);
            sensor.orientationData = new AttitudeData(context);
            instance = sensor;
        }
        return instance;
    }

    public final void computeHeading(final GpsFix gpsFix) {
        final AttitudeData orientationData = this.orientationData;
        synchronized (orientationData) {
            // Read under the AttitudeData lock that onSensorChanged also holds while changing
            // gyroAngle, so each fix uses one consistent value.
            orientationData.angle = orientationData.gyroAngle;
        }
        int n;
        // Configuration orientation 2 is landscape, which adds a quarter turn below. Example: an
        // angle of 0 rad gives 90 degrees in landscape and 0 otherwise.
        if (orientationData.context.getResources().getConfiguration().orientation == 2) {
            n = 1;
        }
        else {
            n = 0;
        }
        Math.toDegrees(0.0f);
        Math.toDegrees(0.0f);
        orientationData.headingDegrees = (float)(Math.toDegrees(orientationData.angle) + ((n != 0) ? 450 : 360)) % 360.0f;
        final float o = gpsFix.bearing;
        final HeadingState headingState = this.headingState;
        final float b = this.orientationData.headingDegrees;
        headingState.sampleCount++;
        float o2;
        // A negative GPS bearing is moved up by 360, so -20 becomes 340.
        if ((o2 = o) < 0.0f) {
            o2 = o + 360.0f;
        }
        final double n2 = o2;
        // Gain for the final gyro blend: 0.2 with the default window of 5. The smoothing branch
        // may halve it once or twice.
        double smoothedHead = 1.0 / headingState.sampleWindow;
        // A fix counts as good only when fixFlags has both 0x100 and 0x200 set, the bearing
        // accuracy is not 180 and hdop is at most 0.7. Together with the increment above, a good
        // fix raises sampleCount by two and any other fix resets it.
        if ((gpsFix.fixFlags & 0x300) == 0x300) {
            if (gpsFix.bearingAccuracy == 180.0f) {
                n = 1;
            }
            else {
                n = 0;
            }
        }
        else {
            n = 1;
        }
        if (n == 0 && !(gpsFix.hdop > 0.7)) {
            headingState.sampleCount = headingState.sampleCount + 1;
        }
        else {
            headingState.sampleCount = 0;
        }
        if (headingState.sensor.gyroEnabled || headingState.sensor.smoothingEnabled) {
            final double b2 = b;
            final float p3 = gpsFix.bearingAccuracy;
            final double n3 = gpsFix.speed;
            // Exponential average of speed with 20 percent weight on the new value: from 0 with
            // speed 5 it becomes 1.0.
            headingState.smoothedAccel = 0.2 * n3 + 0.8 * headingState.smoothedAccel;
            final int[] history = headingState.history;
            final HeadingChannel channel = headingState.channel;
            int weight;
            double b3;
            // The GPS bearing is used only at a speed of at least 0.09 and an accuracy of at most
            // 100; otherwise the branch below carries the heading on the gyro.
            if (!(n3 < 0.09) && !(p3 > 100.0f)) {
                if (p3 < 70.0f) {
                    double n4;
                    if (headingState.stable) {
                        n4 = headingState.filteredHead;
                    }
                    else {
                        n4 = b2;
                    }
                    final double normalize360 = HeadingState.normalize360(n4 - n2);
                    // Below a speed of 1.4, a GPS bearing more than 90 but less than 270 degrees
                    // off the reference is taken as reversed and turned by 180. Example: reference
                    // 10 and bearing 200 differ by 170, so 20 is used.
                    if (normalize360 > 90.0 && normalize360 < 270.0 && n3 < 1.4) {
                        n = 1;
                    }
                    else {
                        n = 0;
                    }
                    headingState.flipped = (n != 0);
                    double normalize361;
                    if (headingState.flipped) {
                        normalize361 = HeadingState.normalize180(n2 - 180.0);
                    }
                    else {
                        normalize361 = n2;
                    }
                    b3 = normalize361;
                }
                else {
                    // Between accuracies 70 and 100 the bearing is used as is, and flipped keeps
                    // its value from the previous fix.
                    b3 = n2;
                }
                // The offset follows the last gyro drift rate on each fix.
                headingState.headOffset += channel.headingRate;
                int n5 = 0;
                int n8;
                int i;
                // Spread of the recent offsets; slot 0 is not part of it
                for (n8 = 361, i = 1; i < 10; ++i) {
                    final int n5_ = history[i];
                    int n6;
                    if (n5_ > (n6 = n5)) {
                        n6 = n5_;
                    }
                    int n7;
                    if (n5_ < (n7 = n8)) {
                        n7 = n5_;
                    }
                    n5 = n6;
                    n8 = n7;
                }
                final int n9 = n5 - n8;
                // Offset learning needs an unflipped bearing and a small spread in the history.
                // Before the first lock it also needs an accuracy under 5 and a speed over 0.2.
                if (!headingState.flipped && (headingState.stable ? ((p3 < 5.0f && n9 < 5) || (p3 < 20.0f && n9 < 1)) : (p3 < 5.0f && n9 < 5 && n3 > 0.2))) {
                    final double b4 = b2 - b3;
                    final double headOffset = headingState.headOffset;
                    // The offset moves halfway toward the gyro heading minus the GPS heading.
                    // Example: gyro 100, GPS 90 and offset 0 give 5.
                    headingState.headOffset = HeadingState.normalize180(b4 - headOffset) * 0.5 + headOffset;
                    headingState.stable = true;
                }
                // Slower movement takes a smaller step toward the new value below: speed 0.2 gives
                // weight 8, that is 80 percent.
                if (n3 < 0.18) {
                    weight = 7;
                }
                else if (n3 < 0.27) {
                    weight = 8;
                }
                else if (n3 < 0.36) {
                    weight = 9;
                }
                else {
                    weight = 10;
                }
            }
            else {
                // Before the first lock, the offset moves halfway toward the gyro heading minus
                // the heading saved by release, or minus 0 when nothing was saved.
                if (!headingState.stable) {
                    final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(headingState.sensor.context);
                    float lastHead;
                    if (defaultSharedPreferences.contains("DMP_LAST_HEAD")) {
                        lastHead = defaultSharedPreferences.getFloat("DMP_LAST_HEAD", (float)headingState.sensor.headingState.lastHead);
                    }
                    else {
                        lastHead = 0.0f;
                    }
                    final double n10 = b2 - lastHead;
                    final double headOffset2 = headingState.headOffset;
                    headingState.headOffset = HeadingState.normalize180(n10 - headOffset2) * 0.5 + headOffset2;
                }
                else {
                    final double heading = channel.heading;
                    // A heading of 0 marks the first sample, so no rate is derived from it. After
                    // that the rate moves 80 percent toward the latest gyro change, and it is
                    // zeroed when it leaves ±1 degree per fix.
                    if (heading != 0.0) {
                        final double headingRate = channel.headingRate;
                        channel.headingState.getClass();
                        channel.headingRate = HeadingState.normalize180((b2 - heading - headingRate) * 0.8 + headingRate);
                    }
                    if (channel.headingRate > 1.0 || channel.headingRate < -1.0) {
                        channel.headingRate = 0.0;
                    }
                    channel.heading = b2;
                    headingState.headOffset += channel.headingRate;
                }
                weight = 10;
                b3 = n2;
            }
            // Gyro heading corrected by the offset. It goes into the history ring, whose index is
            // raised before writing, so the first sample lands in slot 1.
            final double n11 = b2 - headingState.headOffset;
            ++headingState.historyIndex;
            history[headingState.historyIndex % 10] = (int)HeadingState.normalize360(n11);
            final double smoothedHead2 = headingState.smoothedHead;
            // smoothedHead follows the GPS bearing and filteredHead follows the corrected gyro
            // heading; each steps weight/10 of the shortest angular difference.
            headingState.smoothedHead = smoothedHead2 + HeadingState.normalize180(b3 - smoothedHead2) * weight / 10.0;
            final double filteredHead = headingState.filteredHead;
            headingState.filteredHead = HeadingState.normalize360(filteredHead + HeadingState.normalize180(n11 - filteredHead) * weight / 10.0);
            // Bit 0 of statusByte marks that the bearing came from the filter.
            gpsFix.statusByte |= 0x1;
            double double1 = n2;
            if (headingState.sensor.smoothingEnabled) {
                if (headingState.smoothedAccel < 2.777777671813965) {
                    smoothedHead *= 0.5;
                }
                // Smoothing uses the GPS-following heading only when the averaged speed is above
                // 1.389 and the accuracy is under 5. Otherwise it uses the gyro-based heading and
                // halves the gain again.
                if (headingState.smoothedAccel > 1.3888880014419556 && gpsFix.bearingAccuracy < 5.0f) {
                    double1 = headingState.smoothedHead;
                }
                else {
                    smoothedHead *= 0.5;
                    double1 = HeadingState.normalize180(headingState.filteredHead);
                }
            }
            if (headingState.sensor.gyroEnabled) {
                final double n12 = headingState.lastHead;
                // With the gyro option, the last heading moves only the gain's share toward the
                // chosen value. Example: last 10, chosen 30 and gain 0.2 give 14.
                double1 = n12 + HeadingState.normalize180(double1 - n12) * smoothedHead;
            }
            gpsFix.bearing = (float)double1;
            // The result is wrapped to 0..360 and kept in lastHead for the next blend and for
            // release.
            gpsFix.bearing = (float)(headingState.lastHead = (float)HeadingState.normalize360(gpsFix.bearing));
        }
        else {
            gpsFix.bearing = o2;
        }
        final float b5 = this.orientationData.headingDegrees;
    }
    
    /**
     * Each call drops one reference. When none remain, the listener is unregistered, the count is
     * clamped at 0, and lastHead is written with commit, which saves synchronously.
     */
    public final synchronized void release() {
        final int refCount = this.refCount - 1;
        this.refCount = refCount;
        if (refCount <= 0) {
            this.sensorManager.unregisterListener((SensorEventListener)this);
            this.refCount = 0;
            final SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this.context).edit();
            edit.putFloat("DMP_LAST_HEAD", (float)this.headingState.lastHead);
            edit.commit();
        }
    }
    
    @Override
    public final void onAccuracyChanged(final Sensor sensor, final int n) {
    }
    
    @Override
    public final void onSensorChanged(final SensorEvent sensorEvent) {
        // Only uncalibrated gyroscope events move the angle.
        if (sensorEvent.sensor.getType() == Sensor.TYPE_GYROSCOPE_UNCALIBRATED) {
            final AttitudeData orientationData = this.orientationData;
            final long d = orientationData.lastTimestamp;
            float n = 0.0f;
            // The first event has no earlier timestamp and only records its own. Later events turn
            // the rate on axis 1 times the elapsed seconds into an angle step, scaled by 1.9/2.
            // Example: 0.2 rad/s over 0.01 s gives 0.0019.
            if (d != 0L) {
                final float n2 = (sensorEvent.timestamp - d) * 1.0E-9f;
                n = sensorEvent.values[1];
                n = n * n2 / 2.0f * 1.9f;
            }
            orientationData.lastTimestamp = sensorEvent.timestamp;
            final AttitudeData orientationData2 = this.orientationData;
            synchronized (orientationData2) {
                // The step is subtracted under the same lock that computeHeading reads with.
                orientationData2.gyroAngle -= n;
                Math.toDegrees(orientationData2.gyroAngle);
            }
        }
    }
}
