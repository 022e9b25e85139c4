// API server replacement for the app's server (which can't be had): the in-memory data.
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Tables of JSON objects, loaded from stubs/apiserver/seed/*.json (table name -> array).
 */
public final class Store {
    private final Map<String, JsonArray> tables = new LinkedHashMap<>();
    private final AtomicLong ids = new AtomicLong(100000);

    /** The table, created empty if absent. */
    public synchronized JsonArray table(String name) {
        return tables.computeIfAbsent(name, k -> new JsonArray());
    }

    /** A new unique id. */
    public String nextId() {
        return String.valueOf(ids.incrementAndGet());
    }

    /** The first row whose field equals value (compared as text), or null. */
    public JsonObject find(String table, String field, Object value) {
        String v = String.valueOf(value);
        for (JsonElement e : table(table)) {
            if (e.isJsonObject()) {
                JsonElement f = e.getAsJsonObject().get(field);
                if (f != null && f.isJsonPrimitive() && f.getAsString().equals(v)) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** Adds the rows of a seed object (table name -> array) to the tables. */
    synchronized void load(JsonObject seed) {
        for (Map.Entry<String, JsonElement> t : seed.entrySet()) {
            if (t.getValue().isJsonArray()) {
                table(t.getKey()).addAll(t.getValue().getAsJsonArray());
            }
        }
    }
}
