// API server replacement for the app's server (which can't be had): a small HTTP server over an
// in-memory store loaded from seed data, answering every path the app's requesters call.
package apiserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Requests are form POSTs whose field `params` holds JSON, or multipart uploads (field `file`).
 * A handler's return value is answered as {"header":{"status":"200","msg":"成功","success":true},"body":..};
 * a Fail as {"header":{"status":"500","msg":..,"success":false}}; a Raw as is (a String verbatim).
 * Users live in table "user" (id, telNum, password, token, nickName, ...; see AccountApi).
 * Any other path answers a file: an upload by its name, a picture (img/..), video (video/..) or package (apk/..)
 * named in the seed data by that kind's placeholder in seed/, and html/serviceAgreement.html; else 404.
 * Run alone: java -cp <classes + gson> apiserver.ApiServer [port]   (default 8080)
 */
public final class ApiServer {
    static final String[] SEEDS = {"account", "home", "course", "forum", "mine", "pay"};
    static final Gson GSON = new Gson();

    public interface Handler {
        Object handle(Call c) throws Fail;
    }

    public final Store store = new Store();
    /** Uploaded files by their new names. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** Placeholder file in seed/ of each kind of file name the seed data hands out. */
    static final Map<String, String> PLACEHOLDERS = Map.of("img", "placeholder.jpg", "video", "placeholder.mp4", "apk", "placeholder.apk");
    private final Set<String> seedFiles = ConcurrentHashMap.newKeySet();
    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    private final HttpServer http;

    private ApiServer(int port) throws IOException {
        for (String name : SEEDS) {
            try (InputStream in = ApiServer.class.getClassLoader().getResourceAsStream("apiserver/seed/" + name + ".json")) {
                if (in != null) {
                    JsonObject seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                    store.load(seed);
                    addSeedFiles(seed);
                }
            } catch (RuntimeException e) {
                throw new IllegalStateException("bad seed file apiserver/seed/" + name + ".json", e);
            }
        }
        on("/wwb_file/UploadServlet", c -> {
            JsonArray list = new JsonArray();
            for (int i = 0; i < c.files.size(); i++) {
                String original = c.fileNames.get(i);
                String name = "upload/" + store.nextId() + (original.contains(".") ? original.substring(original.lastIndexOf('.')) : ".jpg");
                files.put(name, c.files.get(i));
                list.add(name);
            }
            JsonObject o = new JsonObject();
            o.add("list", list);
            return new Raw(o);
        });
        AccountApi.register(this);
        HomeApi.register(this);
        CourseApi.register(this);
        ForumApi.register(this);
        MineApi.register(this);
        PayApi.register(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free port. */
    public static ApiServer start(int port) {
        try {
            return new ApiServer(port);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String origin() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
    }

    /** path: the URL's path, e.g. "/wwb_api/api/v1/user/UserLoginApi"; returns the handler it replaces. */
    public Handler on(String path, Handler h) {
        return handlers.put(path, h);
    }

    public static void main(String[] args) {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("[api] listening on " + server.origin());
    }

    private void addSeedFiles(JsonElement e) {
        if (e.isJsonObject()) {
            e.getAsJsonObject().entrySet().forEach(f -> addSeedFiles(f.getValue()));
        } else if (e.isJsonArray()) {
            e.getAsJsonArray().forEach(this::addSeedFiles);
        } else if (e.isJsonPrimitive() && PLACEHOLDERS.containsKey(e.getAsString().split("/")[0])) {
            seedFiles.add(e.getAsString());
        }
    }

    /** The file a GET of this name answers (see the class comment); null if none. */
    private byte[] file(String name) throws IOException {
        if (files.containsKey(name)) {
            return files.get(name);
        }
        String res = seedFiles.contains(name) ? PLACEHOLDERS.get(name.split("/")[0])
                : name.equals("html/serviceAgreement.html") ? "serviceAgreement.html" : null;
        if (res == null) {
            return null;
        }
        try (InputStream in = ApiServer.class.getClassLoader().getResourceAsStream("apiserver/seed/" + res)) {
            return in.readAllBytes();
        }
    }

    static void log(String line) {
        System.out.println("[api] " + line);
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int code = 200;
        String out;
        try {
            byte[] in;
            try (InputStream is = ex.getRequestBody()) {
                in = is.readAllBytes();
            }
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            Call c = type.startsWith("multipart/form-data") ? multipart(type, in) : form(in);
            Handler h = handlers.get(path);
            byte[] file = h == null ? file(path.substring(1)) : null;
            if (file != null) {
                log(ex.getRequestMethod() + " " + path + " -> " + file.length + " bytes");
                String mime = URLConnection.guessContentTypeFromName(path);
                send(ex, 200, file, mime == null ? "application/octet-stream" : mime);
                return;
            } else if (h == null) {
                code = 404;
                out = "";
                log(ex.getRequestMethod() + " " + path + " " + c.params + " -> 404 (no handler)");
            } else {
                JsonObject res = new JsonObject();
                JsonObject header = new JsonObject();
                String status;
                try {
                    Object body = h.handle(c);
                    if (body instanceof Raw) {
                        Object raw = ((Raw) body).body;
                        out = raw instanceof String ? (String) raw : GSON.toJson(raw);
                        log(ex.getRequestMethod() + " " + path + " " + c.params + " files=" + c.files.size() + " -> " + out);
                        send(ex, code, out);
                        return;
                    }
                    status = "200";
                    header.addProperty("status", status);
                    header.addProperty("msg", "成功");
                    header.addProperty("success", true);
                    res.add("header", header);
                    if (body != null) {
                        res.add("body", body instanceof JsonElement ? (JsonElement) body : GSON.toJsonTree(body));
                    }
                } catch (Fail f) {
                    status = f.status;
                    header.addProperty("status", status);
                    header.addProperty("msg", f.getMessage());
                    header.addProperty("success", false);
                    res.add("header", header);
                }
                out = GSON.toJson(res);
                log(ex.getRequestMethod() + " " + path + " " + c.params + " -> " + status
                        + ("200".equals(status) ? "" : " " + header.get("msg").getAsString()));
            }
        } catch (RuntimeException e) {
            code = 500;
            out = "";
            log(path + " -> 500 " + e);
            e.printStackTrace();
        }
        send(ex, code, out);
    }

    private static void send(HttpExchange ex, int code, String out) throws IOException {
        send(ex, code, out.getBytes(StandardCharsets.UTF_8), "application/json; charset=UTF-8");
    }

    private static void send(HttpExchange ex, int code, byte[] data, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }

    /** A form body: `params` parsed as JSON; without it, the fields themselves. */
    private Call form(byte[] in) {
        JsonObject fields = new JsonObject();
        for (String pair : new String(in, StandardCharsets.UTF_8).split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                fields.addProperty(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return new Call(params(fields), store);
    }

    private JsonObject params(JsonObject fields) {
        if (fields.has("params")) {
            try {
                JsonElement e = JsonParser.parseString(fields.get("params").getAsString());
                return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            } catch (RuntimeException e) {
                return new JsonObject();
            }
        }
        return fields;
    }

    /** A multipart body: file parts go to c.files, text parts are fields. */
    private Call multipart(String type, byte[] in) {
        byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        JsonObject fields = new JsonObject();
        List<byte[]> data = new ArrayList<>();
        List<String> names = new ArrayList<>();
        int pos = indexOf(in, boundary, 0);
        while (pos >= 0) {
            int start = pos + boundary.length;
            if (start + 1 < in.length && in[start] == '-' && in[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the boundary
            int next = indexOf(in, boundary, start);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(in, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(in, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] body = Arrays.copyOfRange(in, headEnd + 4, Math.max(headEnd + 4, next - 2));
            String name = attr(head, "name");
            String filename = attr(head, "filename");
            if (filename != null) {
                data.add(body);
                names.add(filename);
            } else if (name != null) {
                fields.addProperty(name, new String(body, StandardCharsets.UTF_8));
            }
            pos = next;
        }
        Call c = new Call(params(fields), store);
        c.files.addAll(data);
        c.fileNames.addAll(names);
        return c;
    }

    private static String attr(String head, String key) {
        String k = "; " + key + "=\"";
        int i = head.indexOf(k);
        if (i < 0) {
            return null;
        }
        int end = head.indexOf('"', i + k.length());
        return end < 0 ? null : head.substring(i + k.length(), end);
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
