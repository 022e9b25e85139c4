// API server replacement for the app's server (which can't be had): one request as handlers see it.
package apiserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The parsed `params` of a request (a JSON object), and the uploaded files of a multipart request.
 */
public final class Call {
    public final JsonObject p;
    final List<byte[]> files = new ArrayList<>();
    final List<String> fileNames = new ArrayList<>();
    private final Store store;

    Call(JsonObject p, Store store) {
        this.p = p;
        this.store = store;
    }

    /** The param as text; "" when absent or null. */
    public String str(String name) {
        JsonElement e = p.get(name);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** The param as a number; def when absent or not a number. */
    public int num(String name, int def) {
        try {
            return Integer.parseInt(str(name).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The user whose token is the `token` param; else the call ends with the token-invalid answer (401). */
    public JsonObject user() throws Fail {
        String token = str("token");
        JsonObject u = token.isEmpty() ? null : store.find("user", "token", token);
        if (u == null) {
            throw new Fail("401", "登录已失效，请重新登录");
        }
        return u;
    }
}
