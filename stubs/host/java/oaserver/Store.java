package oaserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The OA server stand-in's data: the JSON of oa-store.json, changed in memory as the app calls,
 * and the files it serves by path.
 */
public class Store {
    public final JsonObject data;
    public final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private int lastId = 1000;

    private Store(JsonObject data) {
        this.data = data;
        if (data.has("files")) {
            for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("files").entrySet()) {
                files.put(e.getKey(), e.getValue().getAsString().getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    static Store seeded() throws IOException {
        try (Reader in = new InputStreamReader(Store.class.getResourceAsStream("/oa-store.json"),
                StandardCharsets.UTF_8)) {
            return new Store(JsonParser.parseReader(in).getAsJsonObject());
        }
    }

    /** The array under key, made empty when the seed has none. */
    public JsonArray list(String key) {
        if (!data.has(key)) {
            data.add(key, new JsonArray());
        }
        return data.getAsJsonArray(key);
    }

    /** The first object of list(key) whose field has value, or null. */
    public JsonObject find(String key, String field, String value) {
        for (JsonElement e : list(key)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && o.get(field).getAsString().equals(value)) {
                return o;
            }
        }
        return null;
    }

    public JsonObject user(String userId) {
        return find("users", "userId", userId);
    }

    /** A fresh id for a new record. */
    public String newId() {
        return String.valueOf(++lastId);
    }
}
