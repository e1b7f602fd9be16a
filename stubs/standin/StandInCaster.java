// Stands in for an NTRIP caster (a server that can't be had here), listening on 127.0.0.1 for the app's NTRIP client
// and NTRIP server. A client's GET is checked against the mount point and Basic credentials and answered with
// ICY 200 OK, a SOURCETABLE 404 or a 401; an accepted client gets every RTCM3 frame handed to send() (earlier ones
// first), and the GGA sentences it sends back are recorded. A server's SOURCE is checked against the password and
// mount point; its stream is split into RTCM3 frames, and those whose CRC-24Q holds are recorded.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

public final class StandInCaster extends LocalServer {
    /** The head (up to the blank line) of every GET request received. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /** Every GGA sentence the clients sent (in the request, its Ntrip-GGA header or later), trimmed. */
    public final List<String> ggas = Collections.synchronizedList(new ArrayList<String>());
    /** The head (up to the blank line) of every SOURCE request received. */
    public final List<String> sources = Collections.synchronizedList(new ArrayList<String>());
    /** Every whole RTCM3 frame (preamble to CRC) with a good CRC received from an accepted source. */
    public final List<byte[]> frames = Collections.synchronizedList(new ArrayList<byte[]>());

    private final String mountPoint;
    private final String user;
    private final String password;
    private final List<OutputStream> clients = new ArrayList<>();
    private final List<byte[]> sent = new ArrayList<>();

    /** Listens on a free port of 127.0.0.1 for the given mount point; empty user and password need no login. */
    public StandInCaster(String mountPoint, String user, String password) throws IOException {
        this.mountPoint = mountPoint;
        this.user = user;
        this.password = password;
        accept("StandInCaster");
    }

    /** Streams data to every accepted client; clients accepted later get it right after their ICY reply. */
    public void send(byte[] data) {
        synchronized (clients) {
            sent.add(data.clone());
            for (OutputStream out : new ArrayList<>(clients)) {
                try {
                    out.write(data);
                    out.flush();
                } catch (IOException e) {
                    clients.remove(out);
                }
            }
        }
    }

    /** The 12-bit message number of an RTCM3 frame (bytes 3 and 4). */
    public static int messageType(byte[] frame) {
        return (frame[3] & 0xFF) << 4 | (frame[4] & 0xFF) >> 4;
    }

    @Override
    void serve(Socket socket) throws IOException {
        InputStream in = socket.getInputStream();
        OutputStream out = socket.getOutputStream();
        StringBuilder head = new StringBuilder();
        int b;
        while (head.length() < 4 || !head.substring(head.length() - 4).equals("\r\n\r\n")) {
            if ((b = in.read()) < 0 || head.length() > 65536) return;
            head.append((char) b);
        }
        String text = head.substring(0, head.length() - 4);
        String[] lines = text.split("\r\n");
        String[] first = lines[0].split(" ", -1);
        if (first[0].equals("GET") && first.length >= 2) {
            requests.add(text);
            String credentials = "";
            for (String line : lines) {
                if (line.regionMatches(true, 0, "Authorization: Basic ", 0, 21)) {
                    try {
                        credentials = new String(Base64.getDecoder().decode(line.substring(21).trim()), StandardCharsets.UTF_8);
                    } catch (IllegalArgumentException e) {
                        credentials = "\n"; // not Base64: matches no user:password
                    }
                }
                gga(line.regionMatches(true, 0, "Ntrip-GGA:", 0, 10) ? line.substring(10) : line);
            }
            if (!mountOf(first[1]).equals(mountPoint)) {
                // An unknown mount point gets an empty SOURCETABLE 404 here, where an NTRIP 1.0
                // caster answers with its source table under SOURCETABLE 200 OK.
                reply(out, "SOURCETABLE 404 Not Found\r\n\r\n");
            } else if (!(user.isEmpty() && password.isEmpty()) && !credentials.equals(user + ":" + password)) {
                reply(out, "HTTP/1.0 401 Unauthorized\r\n\r\n");
            } else {
                synchronized (clients) {
                    reply(out, "ICY 200 OK\r\n\r\n");
                    for (byte[] data : sent) {
                        out.write(data);
                    }
                    out.flush();
                    clients.add(out);
                }
                StringBuilder line = new StringBuilder();
                while ((b = in.read()) >= 0) {
                    if (b == '\n') {
                        gga(line.toString());
                        line.setLength(0);
                    } else {
                        line.append((char) b);
                    }
                }
            }
        } else if (first[0].equals("SOURCE") && first.length >= 3) {
            sources.add(text);
            if (!first[1].equals(password)) {
                reply(out, "ERROR - Bad Password\r\n");
            } else if (!mountOf(first[2]).equals(mountPoint)) {
                reply(out, "ERROR - Bad Mountpoint\r\n");
            } else {
                reply(out, "ICY 200 OK\r\n");
                byte[] buffer = new byte[8192];
                int count = 0;
                int n;
                while ((n = in.read(buffer, count, buffer.length - count)) >= 0) {
                    count += n;
                    int used = split(buffer, count);
                    System.arraycopy(buffer, used, buffer, 0, count - used);
                    count -= used;
                }
            }
        } else {
            reply(out, "HTTP/1.0 400 Bad Request\r\n\r\n");
        }
    }

    /** Records the whole frames at the start of buffer, skipping bytes that start none; returns the bytes used. */
    private int split(byte[] buffer, int count) {
        int at = 0;
        while (at < count) {
            if ((buffer[at] & 0xFF) != 0xD3 || at + 1 < count && (buffer[at + 1] & 0xFC) != 0) {
                at++;
                continue;
            }
            if (at + 3 > count) break;
            int end = at + 3 + ((buffer[at + 1] & 0x03) << 8 | buffer[at + 2] & 0xFF) + 3;
            if (end > count) break;
            int crc = (buffer[end - 3] & 0xFF) << 16 | (buffer[end - 2] & 0xFF) << 8 | buffer[end - 1] & 0xFF;
            if (crc24q(buffer, at, end - 3) == crc) {
                frames.add(Arrays.copyOfRange(buffer, at, end));
                at = end;
            } else {
                at++;
            }
        }
        return at;
    }

    /** CRC-24Q (polynomial 0x1864CFB) of buffer[from..to). */
    private static int crc24q(byte[] buffer, int from, int to) {
        int crc = 0;
        for (int i = from; i < to; i++) {
            crc ^= (buffer[i] & 0xFF) << 16;
            for (int bit = 0; bit < 8; bit++) {
                crc <<= 1;
                if ((crc & 0x1000000) != 0) crc ^= 0x1864CFB;
            }
        }
        return crc & 0xFFFFFF;
    }

    private void gga(String line) {
        String s = line.trim();
        if (s.startsWith("$") && s.contains("GGA")) ggas.add(s);
    }

    private static String mountOf(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static void reply(OutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.US_ASCII));
        out.flush();
    }
}
