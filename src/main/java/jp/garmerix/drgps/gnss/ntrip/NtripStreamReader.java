/*
 * Runs one NTRIP caster connection on its own thread. run repeats attempts until a stop is
 * requested, and the overrides cover the stages of one attempt. beforeConnect waits for a position
 * fix, sendRequest builds and writes the request, handleResponse checks for 200 OK, and readStream
 * scans the stream for frames and passes the accepted ones to the owner's data handler.
 * ggaInterval, useFixedGga, fixedGga and sendVpt on the owner are rewritten here and read again
 * while streaming. A non-empty errorMessage after an attempt is the failure signal that makes run
 * wait before retrying.
 */
package jp.garmerix.drgps.gnss.ntrip;

import android.util.Base64;

import app.bt.ConnectionConfig;

import app.gnss.NmeaUtil;

import net.renvanix.SocketThread;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;

public final class NtripStreamReader extends SocketThread {
    /**
     * Client whose settings, GGA state and data handler every stage reads; it is also passed to
     * SocketThread as the connection.
     */
    public final NtripClient owner;
    /**
     * GGA payload chosen by sendRequest. It is written again after a 200 OK response when
     * ggaInterval is positive, and is empty when no GGA was needed.
     */
    public String ggaRequest;
    /**
     * Set by isFramePreamble for each candidate frame and true only for the 0xB5 framing, which
     * changes how the length is read and where the frame body starts.
     */
    public boolean isRtcm3Framing = false;

    public NtripStreamReader(NtripClient connection, String host, int port) {
        super(connection, host, port);
        this.owner = connection;
    }

    @Override
    public final void run() {
        stopped = false;
        try {
            // With rzsDevice set, the first attempt is delayed by five seconds.
            if (owner.receiverSettings.rzsDevice) Thread.sleep(5000);
            // Reconnects in a loop until a stop is requested; any exception ends the thread. A
            // failed attempt keeps its error and waits the retry delay first.
            do {
                super.run();
                socket.close();
                socket = null;
                // An empty errorMessage means the attempt ended without error, so the next attempt
                // starts at once; state 9 is held during the retry wait.
                if (!stopped && !errorMessage.equals("")) {
                    state = 9;
                    Thread.sleep(owner.getRetryDelay());
                }
            } while (!stopped);
        } catch (Exception ignored) {
        }
    }

    @Override
    public final void beforeConnect() {
        // State 10 marks the wait for a position before the base connect step runs.
        state = 10;
        NtripClient connection = owner;
        ConnectionConfig settings = connection.receiverSettings.receiverState;
        connection.ggaInterval = settings.sendGgaMode;
        // A fixed VRS position needs no live fix; otherwise this spins with no sleep until the
        // handler has a GGA sentence or a stop is requested.
        if (connection.ggaInterval > 0 && !settings.vrsFixPos) {
            while (connection.dataHandler.getGgaSentence().equals(""))
                if (stopped) break;
        }
        // The base connect step runs only when no stop arrived during the wait.
        if (!stopped) super.beforeConnect();
    }

    @Override
    public final boolean sendRequest() {
        String username;
        NtripClient connection = owner;
        // Reset first so the simple-client return leaves ggaInterval at 0, which turns off both
        // the GGA sent after the response and the periodic GGA while streaming.
        connection.ggaInterval = 0;
        ConnectionConfig settings = connection.receiverSettings.receiverState;
        // A simple client sends no request at all and reports success.
        if (settings.ntripSimpleClient) return true;
        // The local password carries the GGA payload, not a credential; starting empty, it also
        // serves as the empty authorization line.
        String password = "";
        if (settings.ntripUsername.equals("") && settings.ntripPassword.equals("")) {
            username = password;
        } else {
            // Base64 flag 2 (NO_WRAP) keeps the encoded user:password on one header line, ended by
            // CRLF.
            username = "Authorization: Basic " + Base64.encodeToString((settings.ntripUsername + ":" + settings.ntripPassword).getBytes(), 2) + "\r\n";
        }
        connection.ggaInterval = settings.sendGgaMode;
        // VPT mode needs both sendVpt and a fixed VRS position. In that case useFixedGga is
        // cleared and VPT plus position sentences are built on each loop pass; otherwise sendVpt
        // is cleared. For example, sendVpt true with vrsFixPos false leaves both false.
        boolean useFixedGga = connection.useFixedGga = settings.vrsFixPos;
        if (!connection.sendVpt || !useFixedGga) {
            connection.sendVpt = false;
        } else {
            connection.useFixedGga = false;
        }
        if (connection.useFixedGga) {
            connection.fixedGga = NtripClient.buildPositionSentence(settings, false);
        }
        // Polls every 100 ms until a payload exists or a stop is requested; after a stop the
        // payload may stay empty and the request is still written.
        if (connection.ggaInterval > 0) {
            state = 10;
            while (true) {
                if (connection.useFixedGga) {
                    password = connection.fixedGga;
                } else {
                    password = connection.dataHandler.getGgaSentence();
                }
                if (connection.sendVpt) {
                    String gga = NtripClient.buildPositionSentence(settings, true);
                    String vpt = gga.replace("GGA", "VPT");
                    // The VPT sentence gets its checksum from NmeaUtil, and the built position
                    // sentence and the current live GGA follow it.
                    password = NmeaUtil.withChecksum(vpt.length(), vpt) + gga + password;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ignored) {
                }
                if (!password.equals("")) break;
                if (stopped) break;
            }
        }
        // Kept so handleResponse can write the same payload again after a 200 OK.
        ggaRequest = password;
        String req;
        // Through a proxy the request is HTTP/1.1 with an absolute URI and NTRIP 2.0 headers, with
        // the GGA in the Ntrip-GGA header. The direct form is HTTP/1.0, with the GGA appended
        // after the blank line that ends the headers.
        if (settings.proxyEnabled) {
            req = String.format("host: %s:%d\r\nNtrip-Version: Ntrip/2.0\r\n", settings.ntripHost, settings.ntripPort) + "Ntrip-GGA: " + password + "\r\n";
            req = String.format("GET http://%s:%d/", settings.ntripHost, settings.ntripPort) + settings.ntripMountpoint + " HTTP/1.1\r\nUser-Agent: NTRIP Drogger-GPS/" + connection.clientId + "\r\nAccept: */*\r\nConnection: close\r\n" + username + req + "\r\n\r\n";
        } else {
            req = new StringBuilder("GET /").append(settings.ntripMountpoint).append(" HTTP/1.0\r\nUser-Agent: NTRIP Drogger-GPS/").append(connection.clientId).append("\r\nAccept: */*\r\nConnection: close\r\n").append(username).append("\r\n\r\n").append(password).toString();
        }
        try {
            OutputStream out = socket.getOutputStream();
            out.write(req.getBytes());
            out.flush();
            // The result of awaitResponse becomes the attempt's result.
            return awaitResponse();
        } catch (Exception e) {
            String msg = e.getMessage();
            // getMessage can be null; toString keeps errorMessage non-empty so run still waits
            // before retrying.
            if (msg == null) msg = e.toString();
            errorMessage = msg;
            return false;
        }
    }

    @Override
    public final boolean handleResponse(byte[] buffer, int buflen) {
        String response = new String(buffer, 0, buflen);
        boolean ok = false;
        // Any "200 OK" substring counts, so both the "ICY 200 OK" and the "HTTP/1.1 200 OK" status
        // lines are accepted.
        if (response.indexOf("200 OK") != -1) ok = true;

        if (!ok) {
            errorMessage = "Ntrip response error:";
            // A caster answers an unknown mount point with its source table, which is reported as
            // a missing mount point; any other reply is appended whole.
            if (response.indexOf("SOURCETABLE") != -1)
                errorMessage = errorMessage + "Missing mount point";
            else
                errorMessage += response;
        } else if (owner.ggaInterval > 0) {
            // On success the saved GGA is written again, so the direct form sends it twice; a
            // write failure here is ignored and does not change the result.
            try {
                OutputStream out = socket.getOutputStream();
                out.write(ggaRequest.getBytes());
                out.flush();
            } catch (Exception ignored) {
            }
        }
        return ok;
    }

    @Override
    public final void readStream() {
        try {
            long lastGgaTime = System.currentTimeMillis();
            // A read that waits 20 s without data throws SocketTimeoutException, which ends the
            // stream as "Ntrip timeout".
            socket.setSoTimeout(20000);
            InputStream input = socket.getInputStream();
            // One 1024-byte buffer holds each frame from its first byte, so frames whose size
            // reaches 1024 are not read as frames.
            byte[] header = new byte[1024];
            // Becomes false when the data handler rejects a frame, which ends the loop.
            boolean lastDataSent = true;
            while (true) {
                if (stopped || !lastDataSent) break;
                // Bytes are read one at a time until a preamble appears, and other bytes are
                // dropped.
                if (input.read(header, 0, 1) == -1) break;
                if (isFramePreamble(header[0])) {
                    // The two length bytes may arrive in two reads, so a one-byte read is followed
                    // by one more; end of stream ends the loop.
                    int remaining = input.read(header, 1, 2);
                    if (remaining == -1 || (remaining == 1 && input.read(header, 2, 1) == -1)) {
                        break;
                    }
                    int frameLen = readFrameLength(input, header);
                    if (frameLen > 0) {
                        // Bytes already in the buffer: three for 0xD3 frames and six for the 0xB5
                        // framing, whose header is six bytes long.
                        int totalRead = isRtcm3Framing ? 6 : 3;
                        while (totalRead < frameLen) {
                            int read = input.read(header, totalRead, frameLen - totalRead);
                            // End of stream stops the filling, and the frame is dispatched with
                            // the bytes read so far.
                            if (read == -1) {
                                break;
                            }
                            totalRead += read;
                        }
                        if (owner.dataHandler != null) {
                            // RTCM3 message number is the 12 bits after the header. For example,
                            // bytes D3 00 13 3E D0 give 0x3ED0 >> 4 = 1005.
                            int type = (((header[3] & 255) << 8) | (header[4] & 240)) >> 4;
                            String.format("Ntrip read RTCM %d len=%d", (isRtcm3Framing ? 10403 : type), frameLen);
                            // 0xB5 frames pass unfiltered. RTCM3 frames pass only for types
                            // 1001–1013, 1033, 1230, 4072, and the MSM4, MSM5 and MSM7 messages of
                            // GPS, GLONASS, Galileo, QZSS and BeiDou.
                            if (isRtcm3Framing || type == 1033 || type == 1230 || (type >= 1001 && type <= 1013)
                                    || type == 1074 || type == 1075 || type == 1077 || type == 1087
                                    || type == 1084 || type == 1085 || type == 1097 || type == 1094
                                    || type == 1095 || type == 1117 || type == 1114 || type == 1115
                                    || type == 1127 || type == 1124 || type == 1125 || type == 4072) {

                                // Frames are forwarded only while neither this thread nor the
                                // owner is stopped; a skipped frame leaves lastDataSent unchanged.
                                if (!stopped && !owner.stopped) {
                                    lastDataSent = owner.dataHandler.onData(header, frameLen);
                                }
                                // A ggaInterval above 1 resends GGA once (ggaInterval − 1) seconds
                                // have passed, checked only when an accepted frame arrives; for
                                // example, 10 gives at least 9000 ms between sends. An interval of
                                // 1 sends GGA only with the request.
                                if (owner.ggaInterval > 1) {
                                    long now = System.currentTimeMillis();
                                    if (now - lastGgaTime >= (owner.ggaInterval - 1) * 1000) {
                                        String ggaSentence = owner.useFixedGga ? owner.fixedGga : owner.dataHandler.getGgaSentence();
                                        if (!(ggaSentence.equals("")) && !stopped) {
                                            OutputStream out = socket.getOutputStream();
                                            out.write(ggaSentence.getBytes());
                                            out.flush();
                                        }
                                        // The timer restarts even when no sentence was available
                                        // to send.
                                        lastGgaTime = now;
                                    }
                                }
                            }
                        }
                    }
                }
                try {
                    // A 1 ms pause follows every byte or frame.
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            input.close();
        } catch (SocketTimeoutException e) {
            // SocketTimeoutException is caught ahead of IOException, its superclass, so timeouts
            // get their own message.
            String msg = e.getMessage();
            errorMessage = "Ntrip timeout " + (msg != null ? msg : "");
        } catch (IOException e) {
            String msg = e.getMessage();
            errorMessage = "Ntrip IOException " + (msg != null ? msg : "");
        }
    }

    public final boolean isFramePreamble(byte b) {
        isRtcm3Framing = false;
        // -45 is 0xD3, the RTCM3 preamble; -75 is 0xB5, which is accepted only when ntripSrvOnWifi
        // is set.
        if (b == -45) return true;
        if (owner.receiverSettings.ntripSrvOnWifi && b == -75) {
            isRtcm3Framing = true;
            return true;
        }
        return false;
    }

    public final int readFrameLength(InputStream input, byte[] buffer) throws IOException {
        if (!owner.receiverSettings.ntripSrvOnWifi || !isRtcm3Framing) {
            // The RTCM3 length is the low 2 bits of byte 1 followed by byte 2, and adding 3 header
            // and 3 CRC bytes gives the frame size: D3 00 13 → 19 + 6 = 25. A zero length, or any
            // length of 1018 or more, returns 0.
            int frameLen = (buffer[1] & 3) << 8 | buffer[2] & 255;
            if (frameLen > 0) {
                frameLen += 6;
                if (frameLen < buffer.length) return frameLen;
            }
            return 0;
        }
        // Only a second byte of 98 (0x62) triggers the extra read; in both cases the length is
        // taken from bytes 4 and 5.
        if (buffer[1] == 98) {
            // read the three bytes following the sync header into buffer[3..5]
            int read = 0;
            while (read < 3) {
                int n = input.read(buffer, 3 + read, 3 - read);
                if (n == -1) return 0;
                read += n;
            }
        }
        // Little-endian length in bytes 4–5 plus 8 bytes of overhead, so 10 00 → 16 + 8 = 24; a
        // zero length, or a total of 1024 or more, returns 0.
        int len = (buffer[5] & 255) << 8 | buffer[4] & 255;
        if (len > 0) {
            len += 8;
            if (len < buffer.length) return len;
        }
        return 0;
    }

}
