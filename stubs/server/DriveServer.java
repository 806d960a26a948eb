/*
 * Keeps no file data in memory: every answer reads or writes the id.json and id.data files in the
 * folder, so files survive a restart. Only resumable upload sessions are held in memory, so a
 * restart drops any upload under way, and its next PUT gets 404.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for the Google Drive v3 server (not reachable here), for the calls that the Drive client
 * makes for the backup of the settings: files create (metadata only, or with media by a resumable
 * upload), list (q of name, mimeType, trashed, 'id' in parents and appProperties / properties has
 * { key='k' and value='v' }, joined by and, or, not and brackets; spaces drive or appDataFolder),
 * get (metadata, or the bytes with alt=media, also under /download), update (a patch of the metadata, trashed included)
 * and delete, each answering the fields asked for. A file is kept in the given folder as id.json
 * (its metadata) and id.data (its bytes). A request without a bearer is refused (401); the bearer
 * is taken as given. Started by the tests and the start command on this machine, at the address of
 * the drive_server_url setting.
 */
public class DriveServer {
    private static final String FILES = "/drive/v3/files";
    private static final String UPLOAD = "/upload/drive/v3/files";
    private static final String DOWNLOAD = "/download/drive/v3/files";
    private static final String FOLDER = "application/vnd.google-apps.folder";
    private final HttpServer http;
    private final File folder;
    /** Resumable uploads under way: the session's metadata, by upload id. */
    private final Map<String, JSONObject> uploads = new HashMap<>();

    public DriveServer(File folder, int port) throws IOException {
        this.folder = folder;
        folder.mkdirs();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext(FILES, this::answer);
        http.createContext(UPLOAD, this::answer);
        http.createContext(DOWNLOAD, this::answer);
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    /** An answer other than 200, in the error form that the client reads. */
    private static class Failure extends Exception {
        final int code;
        final String reason;

        Failure(int code, String reason, String message) {
            super(message);
            this.code = code;
            this.reason = reason;
        }
    }

    private void answer(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override");
            if (method == null) method = exchange.getRequestMethod();
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            if (auth == null || !auth.startsWith("Bearer ") || auth.length() == 7) {
                throw new Failure(401, "required", "Request is missing required authentication credential.");
            }
            // The client fetches the bytes of a file (alt=media) under /download.
            String path = exchange.getRequestURI().getPath().replaceFirst("^/download/", "/");
            Map<String, String> query = parameters(exchange.getRequestURI());
            byte[] body = body(exchange);
            // Drive changes an existing file's bytes with a PATCH under the upload path. Here the
            // id after that path is never read, and such a PATCH reaches the session lookup in
            // upload() with no upload_id, so it is answered 404.
            if (path.startsWith(UPLOAD)) {
                upload(exchange, method, query, body);
            } else if (path.equals(FILES) || path.equals(FILES + "/")) {
                if (method.equals("GET")) send(exchange, 200, list(query));
                else if (method.equals("POST")) send(exchange, 200, fields(create(json(body), null, null), query.get("fields"), false));
                else throw new Failure(405, "methodNotAllowed", "Method not allowed.");
            } else {
                String id = path.substring(FILES.length() + 1);
                JSONObject file = load(id);
                if (method.equals("GET") && "media".equals(query.get("alt"))) {
                    byte[] bytes = Files.readAllBytes(new File(folder, id + ".data").toPath());
                    exchange.getResponseHeaders().set("Content-Type", file.optString("mimeType", "application/octet-stream"));
                    exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(bytes);
                    }
                } else if (method.equals("GET")) {
                    send(exchange, 200, fields(file, query.get("fields"), false));
                } else if (method.equals("PATCH")) {
                    send(exchange, 200, fields(update(file, json(body)), query.get("fields"), false));
                } else if (method.equals("DELETE")) {
                    // Drive also deletes a folder's descendants when the folder is deleted. Here
                    // only this id's two files go, and any child keeps the deleted id in its
                    // parents.
                    new File(folder, id + ".json").delete();
                    new File(folder, id + ".data").delete();
                    exchange.sendResponseHeaders(204, -1);
                    exchange.close();
                } else {
                    throw new Failure(405, "methodNotAllowed", "Method not allowed.");
                }
            }
        } catch (Failure failure) {
            error(exchange, failure.code, failure.reason, failure.getMessage());
        } catch (JSONException | RuntimeException e) {
            error(exchange, 400, "invalid", "Invalid Value: " + e.getMessage());
        }
    }

    /**
     * A resumable upload: POST starts a session on the metadata and answers its address; each PUT
     * carries a part of the bytes (Content-Range), answered 308 until the last one, which files them.
     */
    private void upload(HttpExchange exchange, String method, Map<String, String> query, byte[] body)
            throws IOException, JSONException, Failure {
        // Drive also takes uploadType media and multipart. Here any type but resumable is refused
        // with 400 badContent before a session is looked at.
        if (!"resumable".equals(query.get("uploadType"))) {
            throw new Failure(400, "badContent", "Unsupported upload type: " + query.get("uploadType"));
        }
        String uploadId = query.get("upload_id");
        if (method.equals("POST") && uploadId == null) {
            JSONObject session = new JSONObject()
                    .put("metadata", json(body))
                    .put("mimeType", exchange.getRequestHeaders().getFirst("X-Upload-Content-Type"))
                    .put("fields", query.containsKey("fields") ? query.get("fields") : JSONObject.NULL);
            uploadId = UUID.randomUUID().toString().replace("-", "");
            uploads.put(uploadId, session);
            new File(folder, uploadId + ".part").delete();
            exchange.getResponseHeaders().set("Location", "http://" + exchange.getRequestHeaders().getFirst("Host")
                    + UPLOAD + "?uploadType=resumable&upload_id=" + uploadId);
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            return;
        }
        JSONObject session = uploadId == null ? null : uploads.get(uploadId);
        if (session == null || !method.equals("PUT")) {
            throw new Failure(404, "notFound", "Upload session not found.");
        }
        File part = new File(folder, uploadId + ".part");
        String range = exchange.getRequestHeaders().getFirst("Content-Range");
        Matcher m = Pattern.compile("bytes (\\*|(\\d+)-(\\d+))/(\\*|\\d+)").matcher(range == null ? "" : range);
        if (!m.matches()) throw new Failure(400, "badContent", "Invalid Content-Range: " + range);
        if (m.group(2) != null) {
            try (RandomAccessFile out = new RandomAccessFile(part, "rw")) {
                out.seek(Long.parseLong(m.group(2)));
                out.write(body);
            }
        }
        long received = part.length();
        if (m.group(4).equals("*") || received < Long.parseLong(m.group(4))) {
            if (received > 0) exchange.getResponseHeaders().set("Range", "bytes=0-" + (received - 1));
            exchange.sendResponseHeaders(308, -1);
            exchange.close();
            return;
        }
        uploads.remove(uploadId);
        JSONObject file = create(session.getJSONObject("metadata"), session.optString("mimeType", null), part);
        send(exchange, 200, fields(file, session.isNull("fields") ? null : session.getString("fields"), false));
    }

    /** Files a new file from its metadata, with the bytes of media (none for a folder). */
    private JSONObject create(JSONObject metadata, String mediaType, File media) throws IOException, JSONException {
        String id = UUID.randomUUID().toString().replace("-", "");
        String now = now();
        JSONObject file = new JSONObject(metadata.toString())
                .put("kind", "drive#file")
                .put("id", id)
                .put("createdTime", now)
                .put("modifiedTime", now);
        if (!file.has("name")) file.put("name", "Untitled");
        if (!file.has("mimeType")) file.put("mimeType", mediaType != null ? mediaType : "application/octet-stream");
        if (!file.has("parents")) file.put("parents", new JSONArray().put("root"));
        file.put("trashed", file.optBoolean("trashed", false));
        boolean appData = contains(file.getJSONArray("parents"), "appDataFolder");
        file.put("spaces", new JSONArray().put(appData ? "appDataFolder" : "drive"));
        File data = new File(folder, id + ".data");
        if (media != null && media.exists()) {
            if (!media.renameTo(data)) throw new IOException("Cannot keep " + media);
        } else {
            new FileOutputStream(data).close();
        }
        if (!FOLDER.equals(file.getString("mimeType"))) file.put("size", String.valueOf(data.length()));
        save(file);
        return file;
    }

    /** Applies a patch: appProperties and properties key by key (null drops a key), the rest whole. */
    private JSONObject update(JSONObject file, JSONObject patch) throws IOException, JSONException {
        for (Iterator<String> keys = patch.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (key.equals("appProperties") || key.equals("properties")) {
                JSONObject values = file.optJSONObject(key);
                if (values == null) file.put(key, values = new JSONObject());
                JSONObject changes = patch.getJSONObject(key);
                for (Iterator<String> names = changes.keys(); names.hasNext(); ) {
                    String name = names.next();
                    if (changes.isNull(name)) values.remove(name);
                    else values.put(name, changes.getString(name));
                }
            } else if (!key.equals("id") && !key.equals("kind")) {
                // Drive refuses a patch of a field that is not writable, such as createdTime, size
                // or spaces. Here every key but id and kind replaces the stored value as given, so
                // the patch can overwrite size or spaces.
                file.put(key, patch.get(key));
            }
        }
        file.put("modifiedTime", now());
        save(file);
        return file;
    }

    private JSONObject list(Map<String, String> query) throws IOException, JSONException, Failure {
        List<String> spaces = Arrays.asList(query.getOrDefault("spaces", "drive").split(","));
        Query q = query.containsKey("q") ? new Query(query.get("q")) : null;
        List<JSONObject> found = new ArrayList<>();
        File[] entries = folder.listFiles((dir, name) -> name.endsWith(".json"));
        for (File entry : entries == null ? new File[0] : entries) {
            JSONObject file = new JSONObject(new String(Files.readAllBytes(entry.toPath()), StandardCharsets.UTF_8));
            if (!spaces.contains(file.getJSONArray("spaces").getString(0))) continue;
            if (q != null && !q.matches(file)) continue;
            found.add(file);
        }
        // Drive pages a list with pageSize, pageToken and nextPageToken, and orders it by orderBy.
        // Here those parameters are never read: every match comes back in one answer, in the order
        // of createdTime and then id.
        found.sort((a, b) -> (a.optString("createdTime") + a.optString("id"))
                .compareTo(b.optString("createdTime") + b.optString("id")));
        JSONObject result = new JSONObject()
                .put("kind", "drive#fileList")
                .put("incompleteSearch", false)
                .put("files", new JSONArray(found));
        return fields(result, query.get("fields"), true);
    }

    /**
     * The parts of an answer that the fields parameter asks for ("id", "nextPageToken,files(id,name)",
     * "*"); without it, those that Drive gives by default.
     */
    private static JSONObject fields(JSONObject value, String fields, boolean isList) throws JSONException {
        if (fields == null || fields.isEmpty()) {
            fields = isList ? "kind,incompleteSearch,files(kind,id,name,mimeType)" : "kind,id,name,mimeType";
        }
        return select(value, parseFields(fields.replace(" ", ""), new int[]{0}));
    }

    /** Parses a fields list into names with their own sub-lists (null for the whole value). */
    private static Map<String, Map<String, Object>> parseFields(String fields, int[] at) {
        Map<String, Map<String, Object>> names = new LinkedHashMap<>();
        while (at[0] < fields.length() && fields.charAt(at[0]) != ')') {
            int start = at[0];
            while (at[0] < fields.length() && ",()".indexOf(fields.charAt(at[0])) < 0) at[0]++;
            String name = fields.substring(start, at[0]);
            Map<String, Object> sub = null;
            if (at[0] < fields.length() && fields.charAt(at[0]) == '(') {
                at[0]++;
                sub = new LinkedHashMap<>(parseFields(fields, at));
                at[0]++;
            }
            if (!name.isEmpty()) names.put(name, sub);
            if (at[0] < fields.length() && fields.charAt(at[0]) == ',') at[0]++;
        }
        return names;
    }

    @SuppressWarnings("unchecked")
    private static JSONObject select(JSONObject value, Map<String, ? extends Map<String, Object>> names) throws JSONException {
        if (names.containsKey("*")) return value;
        JSONObject chosen = new JSONObject();
        for (Map.Entry<String, ? extends Map<String, Object>> name : names.entrySet()) {
            Object part = value.opt(name.getKey());
            Map<String, Map<String, Object>> sub = (Map<String, Map<String, Object>>) (Map<String, ?>) name.getValue();
            if (part == null) continue;
            if (sub != null && part instanceof JSONArray) {
                JSONArray items = new JSONArray();
                for (int i = 0; i < ((JSONArray) part).length(); i++) {
                    items.put(select(((JSONArray) part).getJSONObject(i), sub));
                }
                part = items;
            } else if (sub != null && part instanceof JSONObject) {
                part = select((JSONObject) part, sub);
            }
            chosen.put(name.getKey(), part);
        }
        return chosen;
    }

    /** A q parameter of files list, parsed as it is matched against each file. */
    private static class Query {
        private final List<String> tokens = new ArrayList<>();
        private int at;

        Query(String q) throws Failure {
            Matcher m = Pattern.compile("\\s*('((?:\\\\.|[^'\\\\])*)'|!=|<=|>=|[=<>(){}]|[A-Za-z_][A-Za-z0-9_]*|-?\\d+)")
                    .matcher(q);
            int end = 0;
            while (end < q.length() && m.find(end) && m.start() == end) {
                tokens.add(m.group(1));
                end = m.end();
            }
            if (!q.substring(end).trim().isEmpty()) throw new Failure(400, "invalid", "Invalid Value: q");
        }

        boolean matches(JSONObject file) throws Failure {
            at = 0;
            boolean result = or(file);
            if (at != tokens.size()) throw new Failure(400, "invalid", "Invalid Value: q");
            return result;
        }

        private boolean or(JSONObject file) throws Failure {
            boolean result = and(file);
            while (accept("or")) result |= and(file);
            return result;
        }

        private boolean and(JSONObject file) throws Failure {
            boolean result = condition(file);
            while (accept("and")) result &= condition(file);
            return result;
        }

        private boolean condition(JSONObject file) throws Failure {
            if (accept("not")) return !condition(file);
            if (accept("(")) {
                boolean result = or(file);
                expect(")");
                return result;
            }
            String first = next();
            if (first.startsWith("'")) {
                // 'value' in parents
                expect("in");
                JSONArray values = file.optJSONArray(next());
                return values != null && contains(values, text(first));
            }
            if (accept("has")) {
                expect("{");
                expect("key");
                expect("=");
                String key = text(next());
                expect("and");
                expect("value");
                expect("=");
                String value = text(next());
                expect("}");
                JSONObject values = file.optJSONObject(first);
                return values != null && value.equals(values.optString(key, null));
            }
            String operator = next();
            String expected = next();
            expected = expected.startsWith("'") ? text(expected) : expected;
            String actual = file.has(first) ? String.valueOf(file.opt(first)) : "";
            switch (operator) {
                case "=": return actual.equals(expected);
                case "!=": return !actual.equals(expected);
                // Drive's contains on a name term matches only a prefix. Here it matches any
                // substring of the field's text, so name contains 'ack' matches backup.
                case "contains": return actual.contains(expected);
                case "<": return actual.compareTo(expected) < 0;
                case "<=": return actual.compareTo(expected) <= 0;
                case ">": return actual.compareTo(expected) > 0;
                case ">=": return actual.compareTo(expected) >= 0;
                default: throw new Failure(400, "invalid", "Invalid Value: q");
            }
        }

        /** The text of a quoted token, its escapes undone. */
        private static String text(String token) {
            return token.substring(1, token.length() - 1).replaceAll("\\\\(.)", "$1");
        }

        private String next() throws Failure {
            if (at >= tokens.size()) throw new Failure(400, "invalid", "Invalid Value: q");
            return tokens.get(at++);
        }

        private boolean accept(String token) {
            if (at < tokens.size() && tokens.get(at).equals(token)) {
                at++;
                return true;
            }
            return false;
        }

        private void expect(String token) throws Failure {
            if (!accept(token)) throw new Failure(400, "invalid", "Invalid Value: q");
        }
    }

    private static boolean contains(JSONArray values, String value) {
        for (int i = 0; i < values.length(); i++) {
            if (value.equals(values.optString(i))) return true;
        }
        return false;
    }

    private JSONObject load(String id) throws IOException, JSONException, Failure {
        File entry = new File(folder, id + ".json");
        if (id.contains("/") || !entry.isFile()) {
            throw new Failure(404, "notFound", "File not found: " + id + ".");
        }
        return new JSONObject(new String(Files.readAllBytes(entry.toPath()), StandardCharsets.UTF_8));
    }

    private void save(JSONObject file) throws IOException, JSONException {
        Files.write(new File(folder, file.getString("id") + ".json").toPath(), file.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    private static JSONObject json(byte[] body) throws JSONException {
        String text = new String(body, StandardCharsets.UTF_8).trim();
        return text.isEmpty() ? new JSONObject() : new JSONObject(text);
    }

    /** The request's body, unzipped where the client zipped it. */
    private static byte[] body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) in = new GZIPInputStream(in);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try (InputStream body = in) {
            for (int n; (n = body.read(buffer)) > 0; ) out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> parameters(URI uri) {
        Map<String, String> values = new HashMap<>();
        String raw = uri.getRawQuery();
        if (raw == null) return values;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return values;
    }

    private static void error(HttpExchange exchange, int code, String reason, String message) throws IOException {
        try {
            JSONObject detail = new JSONObject().put("domain", "global").put("reason", reason).put("message", message);
            send(exchange, code, new JSONObject().put("error", new JSONObject()
                    .put("code", code).put("message", message).put("errors", new JSONArray().put(detail))));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static void send(HttpExchange exchange, int status, JSONObject value) throws IOException {
        byte[] body = value.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
