// Stand-in for the app's back end: not the real service. A small in-memory replacement that speaks the app's
// protocol (POST {"v": AES(JSON params)} -> HTTP 200 {"status","message","content": AES(JSON data)}), serves the
// placeholder media under media/, the web pages BaseConfig names, and an upload store under oss/.
// State is loaded from data.json at start and kept in memory only.
package backendstub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class BackendServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final byte[] KEY = "fulllivetool2024".getBytes(StandardCharsets.UTF_8);
    private static final byte[] IV = "0102030405060708".getBytes(StandardCharsets.UTF_8);

    private final HttpServer server;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    private final Path mediaDir;
    private final Api api;
    /** Uploaded objects by key: [content type, bytes]. */
    private final Map<String, Object[]> uploads = new ConcurrentHashMap<>();

    private BackendServer(int port, Path dataFile) throws IOException {
        JsonObject data = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject();
        mediaDir = dataFile.toAbsolutePath().getParent().resolve("media").normalize();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        api = new Api(data, this);
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        server.start();
    }

    /** Starts the stand-in on port (0 = any free port), reading data.json from -Dbackendstub.data or stubs/backend/data.json. */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port, Paths.get(System.getProperty("backendstub.data", "stubs/backend/data.json")));
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in failed to start: " + e, e);
        }
    }

    public int port() { return server.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
        System.out.println(s.baseUrl());
    }

    boolean mediaExists(String file) {
        Path f = mediaDir.resolve(file).normalize();
        return f.startsWith(mediaDir) && Files.isRegularFile(f);
    }

    void allowUpload(String key) { uploads.putIfAbsent(key, new Object[] {null, null}); }

    byte[] uploaded(String key) {
        Object[] obj = uploads.get(key);
        return obj == null ? null : (byte[]) obj[1];
    }

    void store(String key, String type, byte[] body) { uploads.put(key, new Object[] {type, body}); }

    private void handle(HttpExchange ex) throws IOException {
        try { serve(ex); } catch (Exception e) { e.printStackTrace(); }
    }

    private void serve(HttpExchange ex) throws Exception {
        try (ex) {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            String method = ex.getRequestMethod();
            if (path.startsWith("media/")) {
                String file = path.substring(6);
                if (!mediaExists(file)) { send(ex, 404, "text/plain", "not found".getBytes()); return; }
                send(ex, 200, contentType(file), Files.readAllBytes(mediaDir.resolve(file)));
            } else if (path.startsWith("oss/")) {
                upload(ex, path.substring(4), method);
            } else if (api.isPage(path)) {
                send(ex, 200, "text/html; charset=utf-8", api.page(path).getBytes(StandardCharsets.UTF_8));
            } else {
                JsonObject params = new JsonObject();
                readForm(ex.getRequestURI().getRawQuery(), params);
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
                JsonObject reply;
                try {
                    if (body.startsWith("{")) JsonParser.parseString(body).getAsJsonObject().entrySet().forEach(e -> params.add(e.getKey(), e.getValue()));
                    else readForm(body, params);
                    if (params.has("v")) {
                        String v = params.remove("v").getAsString();
                        if (!v.isBlank()) JsonParser.parseString(decrypt(v)).getAsJsonObject().entrySet().forEach(e -> params.add(e.getKey(), e.getValue()));
                    }
                    synchronized (api) {
                        reply = api.call(path, params, ex.getRequestHeaders()::getFirst, baseUrl());
                    }
                } catch (Exception e) {
                    reply = Api.envelope(Api.fail(400, "参数错误"), baseUrl());
                }
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    /** PUT/POST stores the raw body under a key issued by app/oss/sign or wallpaper/orgWallpaper; GET serves it back. */
    private void upload(HttpExchange ex, String key, String method) throws Exception {
        Object[] obj = uploads.get(key);
        if (method.equals("PUT") || method.equals("POST")) {
            if (obj == null) { send(ex, 403, "text/plain", "unknown object key".getBytes()); return; }
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            uploads.put(key, new Object[] {type == null ? contentType(key) : type, ex.getRequestBody().readAllBytes()});
            JsonObject url = new JsonObject();
            url.addProperty("url", baseUrl() + "oss/" + key);
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(Api.envelope(Api.ok("上传成功", url), baseUrl())).getBytes(StandardCharsets.UTF_8));
        } else if (obj == null || obj[1] == null) {
            send(ex, 404, "text/plain", "not found".getBytes());
        } else {
            send(ex, 200, (String) obj[0], (byte[]) obj[1]);
        }
    }

    private static void readForm(String raw, JsonObject into) {
        if (raw == null || raw.isBlank()) return;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
            if (!k.isEmpty()) into.addProperty(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(code, head ? -1 : body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }

    private static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".gif")) return "image/gif";
        return "application/octet-stream";
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        return c;
    }

    static String encrypt(String s) throws Exception {
        return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(s.getBytes(StandardCharsets.UTF_8)));
    }

    static String decrypt(String s) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(s.trim())), StandardCharsets.UTF_8);
    }

    /** Deep copy of data with every "media/..." or "app/..." string turned into an absolute URL on this server. */
    static JsonElement absolute(JsonElement e, String base) {
        if (e == null || e.isJsonNull()) return e;
        if (e.isJsonPrimitive()) {
            JsonPrimitive p = e.getAsJsonPrimitive();
            return p.isString() && p.getAsString().matches("(media|app)/\\S*") ? new JsonPrimitive(base + p.getAsString()) : p;
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            e.getAsJsonArray().forEach(x -> a.add(absolute(x, base)));
            return a;
        }
        JsonObject o = new JsonObject();
        e.getAsJsonObject().entrySet().forEach(x -> o.add(x.getKey(), absolute(x.getValue(), base)));
        return o;
    }
}
