/*
 * Runs one annotated HTTP request per call on a shared pool of daemon threads, then hands the
 * parsed result back on the main thread. async records the host's application context and calls
 * start; start runs request (URL from @ARequestType, body from the @ARequestParam fields via
 * writeBody) and parse (Gson into the @ARequestResult member class) off the main thread. deliver
 * then broadcasts the login-failed action when the header status says so, and calls the callback
 * unless the host activity is finishing or destroyed or the fragment is no longer added. Every
 * failure along the way turns into a null result.
 */
package cn.quavobex.alib.network;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import cn.quavobex.alib.ui.DefaultActivity;

/**
 * Base of every requester. The class carries @ARequestType (url), its @ARequestParam fields are POSTed as a
 * form (or as multipart when a value starts with file://), and the body is parsed with Gson into the member
 * class marked @ARequestResult. The callback always runs later on the main thread; it gets null on any failure.
 * The system property alib.server (e.g. http://127.0.0.1:8080) sends every request to that origin instead,
 * keeping the URL's path and query; serverUrl does the same for any other URL the app opens from its server.
 */
public abstract class ABaseAndroidRequester {

    /**
     * One Gson instance shared by all requesters and pool threads; Gson instances hold no per-call
     * state, so parse can use it concurrently.
     */
    protected static final Gson g = new Gson();

    /** Header status of the token-invalid answer; it broadcasts <package>.LOGIN_FAILED. */
    public static final String STATUS_LOGIN_FAILED = "401";

    /**
     * A cached pool reuses an idle thread or starts a new one per request; daemon threads do not
     * keep the process's JVM alive on their own.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "alib-request");
        t.setDaemon(true);
        return t;
    });

    /** The application context, kept from the hosts of earlier requests. */
    private static Context appContext;

    public ABaseAndroidRequester() {
    }

    /**
     * No host: the callback is never suppressed by lifecycle checks, and appContext is left as it
     * was.
     */
    public void async(IRequester requester) {
        start(null, null, requester);
    }

    public void async(DefaultActivity activity, IRequester requester) {
        if (activity != null) {
            appContext = activity.getApplicationContext();
        }
        start(activity, null, requester);
    }

    public void async(Fragment fragment, IRequester requester) {
        if (fragment != null && fragment.getActivity() != null) {
            appContext = fragment.getActivity().getApplicationContext();
        }
        start(null, fragment, requester);
    }

    private void start(final Activity activity, final Fragment fragment, final IRequester requester) {
        // Bound to the main looper rather than the caller's, so start works from any thread and
        // the callback always lands on the main thread.
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            JsonObject json = request();
            final Object result = parse(json);
            main.post(() -> deliver(json, result, activity, fragment, requester));
        });
    }

    private static void deliver(JsonObject json, Object result, Activity activity, Fragment fragment, IRequester requester) {
        // The broadcast is sent before the lifecycle checks below, so the app hears of an invalid
        // token even when the callback itself is dropped.
        if (json != null && isLoginFailed(json) && appContext != null) {
            Intent intent = new Intent(appContext.getPackageName() + ".LOGIN_FAILED");
            intent.setPackage(appContext.getPackageName());
            appContext.sendBroadcast(intent);
        }
        // A result that arrives after the screen is closing is discarded, so the callback is never
        // run against a dead activity or a detached fragment.
        if (activity != null && (activity.isFinishing() || activity.isDestroyed())) {
            return;
        }
        if (fragment != null && !fragment.isAdded()) {
            return;
        }
        if (requester != null) {
            requester.callback(result);
        }
    }

    private static boolean isLoginFailed(JsonObject json) {
        JsonElement header = json.get("header");
        if (header == null || !header.isJsonObject()) {
            return false;
        }
        JsonElement status = header.getAsJsonObject().get("status");
        // Matches both the string "401" and the number 401, since getAsString renders a number
        // primitive as its digits.
        return status != null && status.isJsonPrimitive() && STATUS_LOGIN_FAILED.equals(status.getAsString());
    }

    /** Sends the request; the body as a JSON object, or null on any failure. */
    private JsonObject request() {
        // ARequestType is not marked @Inherited, so the concrete class must carry it itself;
        // without it no connection is made and the result is null.
        ARequestType type = getClass().getAnnotation(ARequestType.class);
        if (type == null) {
            return null;
        }
        HttpURLConnection conn = null;
        try {
            // The URL passes through serverUrl, so the alib.server override applies here as well.
            conn = (HttpURLConnection) new URL(serverUrl(type.url())).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            // The method is upper-cased, so "post" in the annotation becomes POST.
            conn.setRequestMethod(type.type().toUpperCase());
            writeBody(conn);
            int code = conn.getResponseCode();
            // Any non-2xx status yields null without reading the error body.
            if (code < 200 || code > 299) {
                return null;
            }
            String body;
            try (InputStream in = conn.getInputStream()) {
                body = new String(readAll(in), StandardCharsets.UTF_8).trim();
            }
            if (body.isEmpty()) {
                return null;
            }
            JsonElement parsed = JsonParser.parseString(body);
            // A top-level array or primitive counts as failure, since parse only handles an
            // object.
            return parsed.isJsonObject() ? parsed.getAsJsonObject() : null;
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private Object parse(JsonObject json) {
        if (json == null) {
            return null;
        }
        try {
            Class<?> cls = resultClass();
            return cls == null ? null : g.fromJson(json, cls);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private Class<?> resultClass() {
        // The search runs from the concrete class upward and takes the first annotated member
        // class; within one class the order of getDeclaredClasses is not specified, so a class
        // should declare only one.
        for (Class<?> c = getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Class<?> m : c.getDeclaredClasses()) {
                if (m.isAnnotationPresent(ARequestResult.class)) {
                    return m;
                }
            }
        }
        return null;
    }

    /** url at the origin in alib.server, with its own path and query; unchanged when that is unset or url is no URL. */
    public static String serverUrl(String url) {
        String server = System.getProperty("alib.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        while (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        try {
            return server + new URL(url).getFile();
        } catch (MalformedURLException e) {
            return url;
        }
    }

    private List<Field> params() {
        List<Field> list = new ArrayList<>();
        // Fields of the concrete class come first, then those of each superclass; setAccessible
        // lets private fields be read.
        for (Class<?> c = getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(ARequestParam.class)) {
                    f.setAccessible(true);
                    list.add(f);
                }
            }
        }
        return list;
    }

    private void writeBody(HttpURLConnection conn) throws IOException, IllegalAccessException {
        List<Field> fields = params();
        List<String> names = new ArrayList<>();
        List<String> values = new ArrayList<>();
        boolean multipart = false;
        for (Field f : fields) {
            // String.valueOf turns a null field into the text "null", which is sent as is.
            String value = String.valueOf(f.get(this));
            names.add(f.getName());
            values.add(value);
            multipart |= value.startsWith("file://");
        }
        if (!multipart) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < names.size(); i++) {
                if (i > 0) {
                    sb.append('&');
                }
                // Example: a = "1" and b = "x y" give "a=1&b=x+y", since URLEncoder encodes a
                // space as '+'.
                sb.append(URLEncoder.encode(names.get(i), "UTF-8")).append('=')
                        .append(URLEncoder.encode(values.get(i), "UTF-8"));
            }
            byte[] data = sb.toString().getBytes(StandardCharsets.UTF_8);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // The exact byte count lets the connection stream the body with a Content-Length
            // header.
            conn.setFixedLengthStreamingMode(data.length);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(data);
            }
            return;
        }
        // nanoTime gives a boundary that differs per request; it is not checked against the part
        // contents.
        String boundary = "----alib" + System.nanoTime();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int i = 0; i < names.size(); i++) {
            String name = names.get(i), value = values.get(i);
            if (!value.startsWith("file://")) {
                part(body, boundary, "form-data; name=\"" + name + "\"", "text/plain; charset=UTF-8",
                        value.getBytes(StandardCharsets.UTF_8));
                continue;
            }
            for (String fileUri : value.split(";")) {
                String path = fileUri.replace("file://", "");
                if (path.isEmpty()) {
                    continue;
                }
                File file = new File(path);
                byte[] data;
                // The whole file is read into memory; a missing file throws, which request turns
                // into a null result.
                try (InputStream in = new FileInputStream(file)) {
                    data = readAll(in);
                }
                part(body, boundary, "form-data; name=\"" + name + "\"; filename=\"" + file.getName() + "\"",
                        "application/octet-stream", data);
            }
        }
        // The closing boundary has the extra "--" that ends the multipart body.
        body.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // The body is built in memory first so its exact size is known before streaming.
        conn.setFixedLengthStreamingMode(body.size());
        try (OutputStream out = conn.getOutputStream()) {
            body.writeTo(out);
        }
    }

    private static void part(ByteArrayOutputStream body, String boundary, String disposition, String type, byte[] data)
            throws IOException {
        // Each part opens with the boundary line, then its disposition and type headers, then a
        // blank line before the raw bytes.
        String head = "--" + boundary + "\r\nContent-Disposition: " + disposition + "\r\nContent-Type: " + type + "\r\n\r\n";
        body.write(head.getBytes(StandardCharsets.UTF_8));
        body.write(data);
        body.write("\r\n".getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Reads the stream to its end in 8 KiB chunks and returns all bytes read.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
