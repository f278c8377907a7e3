/*
 * Stand-in for the obfuscated JSON library's object type, which is not available here. Only the
 * members NdefRecord calls; it hands on to Gson. a(key, value) puts, b(key) tells whether the key
 * is there, c(key) gets the value.
 */
package a;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

public class o {

    private static final Gson GSON = new Gson();

    private final JsonObject json = new JsonObject();

    public o a(String key, Object value) {
        json.add(key, value instanceof i_2 ? ((i_2) value).json : GSON.toJsonTree(value));
        return this;
    }

    public boolean b(String key) {
        return json.has(key);
    }

    public v c(String key) {
        return new v(json.get(key));
    }
}
