// API server replacement for the app's server (which can't be had): the in-memory data, and the
// row helpers every area module shares.
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Tables of JSON objects, loaded from stubs/apiserver/seed/*.json (table name -> array).
 * Row lookups and changes lock the store; the static helpers read rows and build answers.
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

    /** The rows of the table that pass f, in table order. */
    synchronized List<JsonObject> rows(String table, Predicate<JsonObject> f) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : table(table)) {
            if (e.isJsonObject() && f.test(e.getAsJsonObject())) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    /** Removes the rows of the table that pass f. */
    synchronized void remove(String table, Predicate<JsonObject> f) {
        JsonArray a = table(table);
        for (int i = a.size() - 1; i >= 0; i--) {
            if (a.get(i).isJsonObject() && f.test(a.get(i).getAsJsonObject())) {
                a.remove(i);
            }
        }
    }

    synchronized void add(String table, JsonObject row) {
        table(table).add(row);
    }

    /** The row with this id; a Fail with the message missing when there is none ("" is no id). */
    JsonObject byId(String table, String id, String missing) throws Fail {
        JsonObject r = id.isEmpty() ? null : find(table, "id", id);
        if (r == null) {
            throw new Fail(missing);
        }
        return r;
    }

    /** The first row of a one-row table; a Fail with the message missing when it is empty. */
    JsonObject first(String table, String missing) throws Fail {
        JsonArray t = table(table);
        if (t.size() == 0) {
            throw new Fail(missing);
        }
        return t.get(0).getAsJsonObject();
    }

    /** The field as text; "" when absent or null (an array or object as its JSON). */
    static String text(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static String id(JsonObject row) {
        return text(row, "id");
    }

    /** The text as a number; def when it is not one. */
    static int num(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** A boolean field; false when absent. */
    static boolean flag(JsonObject o, String field) {
        return o.has(field) && o.get(field).getAsBoolean();
    }

    static String now() {
        return time(new Date());
    }

    /** The time as the tables keep it, "yyyy-MM-dd HH:mm:ss". */
    static String time(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
    }

    /** The named fields as text ("" when absent). */
    static JsonObject pick(JsonObject r, String[] fields) {
        JsonObject o = new JsonObject();
        for (String f : fields) {
            o.addProperty(f, text(r, f));
        }
        return o;
    }

    /** By createTime, newest first; among equal times the later added first. */
    static List<JsonObject> newestFirst(List<JsonObject> rows) {
        Collections.reverse(rows);
        rows.sort((a, b) -> text(b, "createTime").compareTo(text(a, "createTime")));
        return rows;
    }

    /** Each row as f answers it. */
    static JsonArray each(List<JsonObject> rows, Function<JsonObject, ? extends JsonElement> f) {
        JsonArray a = new JsonArray();
        for (JsonObject r : rows) {
            a.add(f.apply(r));
        }
        return a;
    }

    /** A body {key: value}. */
    static JsonObject obj(String key, JsonElement value) {
        JsonObject b = new JsonObject();
        b.add(key, value);
        return b;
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
