// Stands in for the GNSS receiver on the Bluetooth serial link (a device that can't be had here): it streams
// NMEA computed from the position and time it is given and records what the app writes to it.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public final class StandInReceiver implements Runnable {
    public volatile double latitude;
    public volatile double longitude;
    public volatile double altitude;
    /** GGA fix quality: 1 GNSS, 2 DGNSS, 4 RTK fixed, 5 RTK float. */
    public volatile int quality = 1;
    /** Satellites in view, numbered from 1; each is reported as used. */
    public volatile int satellites = 8;
    /** Milliseconds between epochs. */
    public volatile long interval = 1000;
    /** How many times faster than real time the epochs follow each other (their times still step by the interval). */
    public volatile int speed = 1;
    /** While false the receiver stays connected but sends nothing. */
    public volatile boolean sending = true;
    /** The UTC time of the next epoch; it advances by the interval. */
    public volatile long time = System.currentTimeMillis();

    /** Answers what the app writes, as a receiver family would (null: a plain NMEA receiver answers nothing). */
    public interface Responder {
        /** The bytes to send back for a chunk the app wrote (empty for none). */
        byte[] answer(byte[] fromApp);
    }

    public volatile Responder responder;

    private final InputStream fromApp;
    private final OutputStream toApp;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private volatile boolean stopped;

    public StandInReceiver(InputStream fromApp, OutputStream toApp, double latitude, double longitude, double altitude) {
        this.fromApp = fromApp;
        this.toApp = toApp;
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
    }

    public Thread start() {
        Thread thread = new Thread(this, "StandInReceiver");
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    public void stop() {
        stopped = true;
    }

    /** Everything the app has written to the receiver so far. */
    public synchronized byte[] received() {
        return received.toByteArray();
    }

    @Override
    public void run() {
        try {
            while (!stopped) {
                if (sending) {
                    toApp.write(epoch().getBytes(StandardCharsets.US_ASCII));
                    toApp.flush();
                    time += interval;
                }
                long end = System.currentTimeMillis() + interval / speed;
                do {
                    drain();
                    Thread.sleep(Math.max(1, Math.min(20, interval / speed)));
                } while (System.currentTimeMillis() < end && !stopped);
            }
        } catch (IOException | InterruptedException e) {
            stopped = true;
        }
    }

    private void drain() throws IOException {
        int n = fromApp.available();
        if (n > 0) {
            byte[] buffer = new byte[n];
            n = fromApp.read(buffer);
            synchronized (this) {
                received.write(buffer, 0, n);
            }
            Responder r = responder;
            if (r != null) {
                byte[] reply = r.answer(java.util.Arrays.copyOf(buffer, n));
                if (reply.length > 0) {
                    toApp.write(reply);
                    toApp.flush();
                }
            }
        }
    }

    /** GGA, RMC, GSA and GSV sentences for the current position and time. */
    public String epoch() {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.US);
        utc.setTimeInMillis(time);
        String hms = String.format(Locale.US, "%02d%02d%02d.%02d", utc.get(Calendar.HOUR_OF_DAY),
                utc.get(Calendar.MINUTE), utc.get(Calendar.SECOND), utc.get(Calendar.MILLISECOND) / 10);
        String date = String.format(Locale.US, "%02d%02d%02d", utc.get(Calendar.DAY_OF_MONTH),
                utc.get(Calendar.MONTH) + 1, utc.get(Calendar.YEAR) % 100);
        String lat = angle(Math.abs(latitude), 2) + (latitude < 0 ? ",S" : ",N");
        String lon = angle(Math.abs(longitude), 3) + (longitude < 0 ? ",W" : ",E");
        int used = Math.min(satellites, 12);
        StringBuilder out = new StringBuilder();
        // Dilution of precision (here and in GSA) and geoid separation are fixed values, where a
        // real receiver derives them from the satellites' geometry and its geoid model.
        out.append(sentence(String.format(Locale.US, "GPGGA,%s,%s,%s,%d,%02d,0.9,%.3f,M,0.000,M,,", hms, lat, lon,
                quality, used, altitude)));
        out.append(sentence(String.format(Locale.US, "GPRMC,%s,A,%s,%s,0.00,0.00,%s,,,A", hms, lat, lon, date)));
        StringBuilder gsa = new StringBuilder("GPGSA,A,3");
        for (int i = 1; i <= 12; i++) {
            gsa.append(',').append(i <= used ? String.format(Locale.US, "%02d", i) : "");
        }
        out.append(sentence(gsa.append(",1.6,0.9,1.3").toString()));
        int messages = Math.max(1, (satellites + 3) / 4);
        for (int m = 0; m < messages; m++) {
            StringBuilder gsv = new StringBuilder(String.format(Locale.US, "GPGSV,%d,%d,%02d", messages, m + 1, satellites));
            for (int i = m * 4 + 1; i <= Math.min(satellites, m * 4 + 4); i++) {
                // Elevation, azimuth and SNR are made up from the satellite number, not taken from
                // any orbit.
                gsv.append(String.format(Locale.US, ",%02d,%02d,%03d,%02d", i, 10 + (i * 7) % 80, (i * 40) % 360, 30 + i % 20));
            }
            out.append(sentence(gsv.toString()));
        }
        return out.toString();
    }

    /** ddmm.mmmmm (or dddmm.mmmmm) of an angle in degrees. */
    private static String angle(double degrees, int width) {
        int whole = (int) degrees;
        return String.format(Locale.US, "%0" + width + "d%08.5f", whole, (degrees - whole) * 60.0);
    }

    /** $body*CS with the NMEA checksum (XOR of the body's bytes) and CR LF. */
    public static String sentence(String body) {
        int sum = 0;
        for (int i = 0; i < body.length(); i++) {
            sum ^= body.charAt(i);
        }
        return String.format(Locale.US, "$%s*%02X\r\n", body, sum);
    }
}
