// API server replacement for the app's server (which can't be had): one request as handlers see it.
package apiserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The parsed `params` of a request (a JSON object), and the uploaded files of a multipart request;
 * also the page of a list that page/pageSize ask for.
 */
public final class Call {
    public final JsonObject params;
    final List<byte[]> files = new ArrayList<>();
    final List<String> fileNames = new ArrayList<>();
    private final Store store;

    Call(JsonObject params, Store store) {
        this.params = params;
        this.store = store;
    }

    /** The param as text; "" when absent or null. */
    public String str(String name) {
        return Store.text(params, name);
    }

    /** The param as a number; def when absent or not a number. */
    public int num(String name, int def) {
        return Store.num(str(name), def);
    }

    /** The param as text; a Fail with the message missing when it is blank. */
    String need(String name, String missing) throws Fail {
        if (str(name).trim().isEmpty()) {
            throw new Fail(missing);
        }
        return str(name);
    }

    /** The page asked for by page (from 1) and pageSize; all rows when pageSize is not set. */
    <T> List<T> page(List<T> rows) {
        return page(rows, num("pageSize", 0));
    }

    /** The page asked for by page (from 1) of size rows; all rows when size is below 1. */
    <T> List<T> page(List<T> rows, int size) {
        if (size <= 0) {
            return rows;
        }
        int from = (Math.max(num("page", 1), 1) - 1) * size;
        return from >= rows.size() ? new ArrayList<>() : rows.subList(from, Math.min(rows.size(), from + size));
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
