// Stands in for the map tile servers (servers that can't be had here) as an HTTP server on 127.0.0.1: the base map's
// (osmdroid's default source, OpenStreetMap's Mapnik on https://tile.openstreetmap.org/, which the test glue
// routes here) and the servers of the layers that the layer list names (their URL is http://127.0.0.1:port/<layer>/).
// Every <layer>/<z>/<x>/<y><extension> tile is a 256 x 256 PNG of one solid colour that it draws from the layer's
// path ("" for the base map), so a picture of the map tells the layers apart; other paths are answered 404.
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class StandInTiles implements Closeable {
    private static final Pattern TILE = Pattern.compile("/(?:(.*)/)?(\\d+)/(\\d+)/(\\d+)\\.[a-z]+");

    /** The path of every request received, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private final HttpServer server;

    /** Listens on a free port of 127.0.0.1. */
    public StandInTiles() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool(body -> {
            Thread thread = new Thread(body, "StandInTiles");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(path);
            Matcher tile = TILE.matcher(path);
            // Any z, x, y and lowercase extension gets a solid PNG here, even an x or y of 2^z or
            // more, a tile no real server has.
            byte[] body = tile.matches() ? png(colour(tile.group(1) == null ? "" : tile.group(1))) : null;
            exchange.getResponseHeaders().set("Content-Type", body != null ? "image/png" : "text/plain");
            if (body == null) body = "404 Not Found\r\n".getBytes(StandardCharsets.US_ASCII);
            exchange.sendResponseHeaders(tile.matches() ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** The port the server listens on. */
    public int port() {
        return server.getAddress().getPort();
    }

    /** The base URL of a layer's tiles on this server. */
    public String url(String layer) {
        return "http://127.0.0.1:" + port() + "/" + layer + "/";
    }

    /** The opaque colour (ARGB) of a layer's tiles: light grey for the base map, one from the name for a layer. */
    public static int colour(String layer) {
        return layer.isEmpty() ? 0xFFDDDDDD : 0xFF000000 | (layer.hashCode() * 0x9E3779B1) >>> 8;
    }

    /** A 256 x 256 PNG of one colour (8-bit RGB, no filter). */
    static byte[] png(int argb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(raw)) {
            byte[] row = new byte[1 + 256 * 3];
            for (int x = 0; x < 256; x++) {
                row[1 + 3 * x] = (byte) (argb >> 16);
                row[2 + 3 * x] = (byte) (argb >> 8);
                row[3 + 3 * x] = (byte) argb;
            }
            for (int y = 0; y < 256; y++) out.write(row);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(256).putInt(256).put((byte) 8).put((byte) 2).array());
        chunk(png, "IDAT", raw.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        png.write(ByteBuffer.allocate(4).putInt(data.length).array());
        png.write(name);
        png.write(data);
        png.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** Stops listening. */
    @Override
    public void close() {
        server.stop(0);
    }
}
