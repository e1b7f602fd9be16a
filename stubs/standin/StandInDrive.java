// Stands in for Google Drive's v3 REST API (a server that can't be had here), as an HTTP server on 127.0.0.1 that
// keeps files and folders in memory: files.list with a q of terms joined by "and" (name = '...', mimeType = '...',
// trashed = true|false, '<id>' in parents), files.create of metadata, files.get by id (404 with Google's error body
// for an unknown id), and the resumable media upload of files.create (POST) and files.update (PATCH, or POST with
// X-HTTP-Method-Override): the first request gives the session URL in Location, a PUT there takes the bytes. Answers
// hold the fields that the fields parameter asks for. A request whose bearer token StandInSignIn did not issue with
// the drive.file scope is refused with 401.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.zip.GZIPInputStream;

public final class StandInDrive implements Closeable {
    public static final String SCOPE = "https://www.googleapis.com/auth/drive.file";
    public static final String FOLDER = "application/vnd.google-apps.folder";

    /** A file or folder on the stand-in Drive. */
    public static final class Item {
        public final String id = UUID.randomUUID().toString().replace("-", "");
        public String name = "Untitled";
        public String mimeType = "application/octet-stream";
        public List<String> parents = new ArrayList<>();
        public boolean trashed;
        public volatile byte[] content;
        /** How many times content was uploaded to this item. */
        public volatile int uploads;
    }

    /** Every item by id; a test may remove one as if deleted on Drive. */
    public final Map<String, Item> files = Collections.synchronizedMap(new LinkedHashMap<String, Item>());
    /** Method and path of every request received, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    /** A resumable upload under way: the item's metadata, the file updated (null: a new one) and the bytes so far. */
    private static final class Upload {
        JsonObject metadata;
        String fileId;
        String fields;
        String type;
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    }

    private final Map<String, Upload> uploads = new HashMap<>();
    private final StandInSignIn signIn;
    private final ServerSocket server;

    /** Listens on a free port of 127.0.0.1, taking the tokens that signIn issued. */
    public StandInDrive(StandInSignIn signIn) throws IOException {
        this.signIn = signIn;
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        daemon(() -> {
            try {
                while (true) {
                    Socket socket = server.accept();
                    daemon(() -> {
                        try (Socket s = socket) {
                            serve(s);
                        } catch (IOException e) {
                            // the peer ended the connection
                        }
                    });
                }
            } catch (IOException e) {
                // closed
            }
        });
    }

    /** The port the server listens on. */
    public int port() {
        return server.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    /** The item that is not trashed at the path of names from a top folder ("a/b/c"); null when there is none. */
    public Item file(String path) {
        Item found = null;
        for (String name : path.split("/")) {
            String parent = found == null ? null : found.id;
            found = null;
            synchronized (files) {
                for (Item item : files.values()) {
                    if (!item.trashed && item.name.equals(name)
                            && (parent == null ? item.parents.isEmpty() : item.parents.contains(parent))) {
                        found = item;
                        break;
                    }
                }
            }
            if (found == null) return null;
        }
        return found;
    }

    private void serve(Socket socket) throws IOException {
        InputStream in = new BufferedInputStream(socket.getInputStream());
        String head = line(in);
        Map<String, String> headers = new HashMap<>();
        for (String line = line(in); !line.isEmpty(); line = line(in)) {
            int colon = line.indexOf(':');
            headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
        }
        byte[] body = body(in, headers);
        String[] first = head.split(" ");
        String method = headers.getOrDefault("x-http-method-override", first[0]);
        String path = first[1].replaceFirst("\\?.*", "");
        Map<String, String> query = new HashMap<>();
        if (first[1].contains("?")) {
            for (String pair : first[1].substring(first[1].indexOf('?') + 1).split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        requests.add(method + " " + path);
        OutputStream out = socket.getOutputStream();
        String auth = headers.getOrDefault("authorization", "");
        if (!auth.startsWith("Bearer ") || !signIn.grants(auth.substring(7), SCOPE)) {
            error(out, 401, "authError", "Invalid Credentials");
            return;
        }
        try {
            answer(out, method, path, query, headers, body);
        } catch (RuntimeException e) {
            error(out, 400, "invalid", "Invalid Value");
        }
    }

    private void answer(OutputStream out, String method, String path, Map<String, String> query,
            Map<String, String> headers, byte[] body) throws IOException {
        String fields = query.get("fields");
        String id = path.matches("/(upload/)?drive/v3/files/[^/]+") ? path.substring(path.lastIndexOf('/') + 1) : null;
        Item item = id == null ? null : files.get(id);
        if (id != null && item == null && !query.containsKey("upload_id")) {
            error(out, 404, "notFound", "File not found: " + id + ".");
        } else if (method.equals("GET") && path.equals("/drive/v3/files")) {
            JsonArray list = new JsonArray();
            Predicate<Item> q = query(query.getOrDefault("q", ""));
            synchronized (files) {
                for (Item each : files.values()) {
                    if (q.test(each)) list.add(select(each, sub(fields, "files")));
                }
            }
            // Every match comes back in this one answer, with no nextPageToken and pageSize
            // ignored, where Drive pages its list.
            JsonObject result = new JsonObject();
            result.add("files", list);
            reply(out, 200, result, "");
        } else if (method.equals("GET") && id != null) {
            // The alt parameter is ignored, so alt=media gets the metadata here, where Drive would
            // send the file's content.
            reply(out, 200, select(item, fields), "");
        } else if (method.equals("POST") && path.equals("/drive/v3/files")) {
            // Without parents the new item keeps an empty list, where Drive would put it in the
            // user's root folder.
            Item created = new Item();
            apply(created, JsonParser.parseString(utf8(body)).getAsJsonObject(), null);
            files.put(created.id, created);
            reply(out, 200, select(created, fields), "");
        } else if ("resumable".equals(query.get("uploadType")) && !query.containsKey("upload_id")
                && (method.equals("POST") && id == null || method.equals("PATCH") && id != null)) {
            Upload upload = new Upload();
            upload.metadata = body.length == 0 ? new JsonObject() : JsonParser.parseString(utf8(body)).getAsJsonObject();
            upload.fileId = id;
            upload.fields = fields;
            upload.type = headers.get("x-upload-content-type");
            String session = UUID.randomUUID().toString();
            synchronized (uploads) {
                uploads.put(session, upload);
            }
            reply(out, 200, null, "Location: http://" + headers.get("host") + path + "?uploadType=resumable&upload_id="
                    + session + "\r\n");
        } else if (method.equals("PUT") && query.containsKey("upload_id")) {
            Upload upload;
            synchronized (uploads) {
                upload = uploads.get(query.get("upload_id"));
            }
            if (upload == null) {
                error(out, 404, "notFound", "Upload session not found.");
                return;
            }
            // Chunks of any size are taken, where Drive wants every chunk but the last to be a
            // multiple of 256 KiB.
            upload.bytes.write(body);
            String total = headers.getOrDefault("content-range", "*/*").replaceFirst(".*/", "");
            if (total.equals("*") || upload.bytes.size() < Long.parseLong(total)) {
                // Before any byte has come this sends "bytes=0--1", where Drive leaves the Range
                // header out.
                reply(out, 308, null, "Range: bytes=0-" + (upload.bytes.size() - 1) + "\r\n");
                return;
            }
            synchronized (uploads) {
                uploads.remove(query.get("upload_id"));
            }
            Item target = upload.fileId == null ? new Item() : files.get(upload.fileId);
            if (target == null) {
                error(out, 404, "notFound", "File not found: " + upload.fileId + ".");
                return;
            }
            apply(target, upload.metadata, upload.type);
            target.content = upload.bytes.toByteArray();
            target.uploads++;
            files.put(target.id, target);
            reply(out, 200, select(target, upload.fields), "");
        } else {
            // A PATCH without uploadType, Drive's metadata-only files.update (as used for
            // trashing), is refused here.
            error(out, 400, "badRequest", "Unsupported request " + method + " " + path);
        }
    }

    /** Sets the metadata's name, mimeType (else the upload's type) and parents on the item. */
    private static void apply(Item item, JsonObject metadata, String type) {
        if (metadata.has("name")) item.name = metadata.get("name").getAsString();
        if (metadata.has("mimeType")) item.mimeType = metadata.get("mimeType").getAsString();
        else if (type != null) item.mimeType = type;
        if (metadata.has("parents")) {
            item.parents = new ArrayList<>();
            for (JsonElement parent : metadata.getAsJsonArray("parents")) item.parents.add(parent.getAsString());
        }
    }

    /** The item's fields named in a selection such as "id" or "trashed, name, parents" (Drive's default: kind, id, name, mimeType). */
    private static JsonObject select(Item item, String fields) {
        JsonObject json = new JsonObject();
        for (String field : (fields == null ? "kind,id,name,mimeType" : fields).split(",")) {
            switch (field.trim()) {
                case "kind": json.addProperty("kind", "drive#file"); break;
                case "id": json.addProperty("id", item.id); break;
                case "name": json.addProperty("name", item.name); break;
                case "mimeType": json.addProperty("mimeType", item.mimeType); break;
                case "trashed": json.addProperty("trashed", item.trashed); break;
                case "parents":
                    JsonArray parents = new JsonArray();
                    item.parents.forEach(parents::add);
                    json.add("parents", parents);
                    break;
                // A field that Drive has but this stub lacks, such as size or modifiedTime, gives
                // 400 here too.
                default: throw new IllegalArgumentException("Invalid field selection " + field);
            }
        }
        return json;
    }

    /** The sub-selection of a list field: "id, name" of "files(id, name)"; null (the default) when none is given. */
    private static String sub(String fields, String name) {
        if (fields == null) return null;
        int at = fields.indexOf(name + "(");
        return at < 0 ? null : fields.substring(at + name.length() + 1, fields.indexOf(')', at));
    }

    /** The q expression as a test on items. */
    private static Predicate<Item> query(String q) {
        List<String> tokens = new ArrayList<>();
        for (int i = 0; i < q.length(); ) {
            char c = q.charAt(i);
            if (c == ' ') {
                i++;
            } else if (c == '\'') {
                StringBuilder literal = new StringBuilder("'");
                for (i++; q.charAt(i) != '\''; i++) literal.append(q.charAt(i) == '\\' ? q.charAt(++i) : q.charAt(i));
                tokens.add(literal.toString());
                i++;
            } else if (c == '=') {
                tokens.add("=");
                i++;
            } else {
                int end = i;
                while (end < q.length() && " ='".indexOf(q.charAt(end)) < 0) end++;
                tokens.add(q.substring(i, end));
                i = end;
            }
        }
        // Only terms joined by and are taken; or, not, parentheses and other operators such as
        // contains give 400, where Drive accepts them.
        Predicate<Item> all = item -> true;
        for (int i = 0; i < tokens.size(); i += 4) {
            if (i > 0 && !tokens.get(i - 1).equals("and")) throw new IllegalArgumentException(tokens.get(i - 1));
            String a = tokens.get(i), op = tokens.get(i + 1), b = tokens.get(i + 2);
            Predicate<Item> term;
            if (op.equals("in") && b.equals("parents") && a.startsWith("'")) {
                term = item -> item.parents.contains(a.substring(1));
            } else if (op.equals("=") && a.equals("name") && b.startsWith("'")) {
                term = item -> item.name.equals(b.substring(1));
            } else if (op.equals("=") && a.equals("mimeType") && b.startsWith("'")) {
                term = item -> item.mimeType.equals(b.substring(1));
            } else if (op.equals("=") && a.equals("trashed") && b.matches("true|false")) {
                term = item -> item.trashed == Boolean.parseBoolean(b);
            } else {
                throw new IllegalArgumentException(a + " " + op + " " + b);
            }
            all = all.and(term);
        }
        return all;
    }

    private static void error(OutputStream out, int code, String reason, String message) throws IOException {
        JsonObject detail = new JsonObject();
        detail.addProperty("domain", "global");
        detail.addProperty("reason", reason);
        detail.addProperty("message", message);
        JsonArray errors = new JsonArray();
        errors.add(detail);
        JsonObject error = new JsonObject();
        error.add("errors", errors);
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonObject body = new JsonObject();
        body.add("error", error);
        reply(out, code, body, "");
    }

    private static void reply(OutputStream out, int code, JsonObject json, String extraHeaders) throws IOException {
        byte[] body = json == null ? new byte[0] : json.toString().getBytes(StandardCharsets.UTF_8);
        String status = code == 200 ? "OK" : code == 308 ? "Resume Incomplete" : code == 401 ? "Unauthorized"
                : code == 404 ? "Not Found" : "Bad Request";
        out.write(("HTTP/1.1 " + code + " " + status + "\r\nContent-Type: application/json; charset=UTF-8\r\n"
                + "Content-Length: " + body.length + "\r\nConnection: close\r\n" + extraHeaders + "\r\n")
                .getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }

    /** The request body: Content-Length bytes or chunks, gunzipped when so encoded. */
    private static byte[] body(InputStream in, Map<String, String> headers) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            for (int size = Integer.parseInt(line(in).replaceFirst(";.*", "").trim(), 16); size > 0;
                    size = Integer.parseInt(line(in).replaceFirst(";.*", "").trim(), 16)) {
                bytes.write(in.readNBytes(size));
                line(in);
            }
            while (!line(in).isEmpty()) {
                // trailers
            }
        } else {
            bytes.write(in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0"))));
        }
        if ("gzip".equalsIgnoreCase(headers.get("content-encoding"))) {
            return new GZIPInputStream(new ByteArrayInputStream(bytes.toByteArray())).readAllBytes();
        }
        return bytes.toByteArray();
    }

    /** One CRLF-ended line, without the CRLF. */
    private static String line(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int b = in.read(); b != '\n'; b = in.read()) {
            if (b < 0) throw new IOException("connection closed");
            if (b != '\r') line.append((char) b);
        }
        return line.toString();
    }

    private static String utf8(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static void daemon(Runnable body) {
        Thread thread = new Thread(body, "StandInDrive");
        thread.setDaemon(true);
        thread.start();
    }
}
