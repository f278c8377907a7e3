/*
 * Stand-in for the obfuscated JSON library's array type, which is not available here. Only the
 * members NdefRecord calls; it hands on to Gson. a(byte) adds, b() is the size, b(i) gets an item.
 */
package a;

import com.google.gson.JsonArray;

public class i_2 {

    final JsonArray json;

    public i_2() {
        this(new JsonArray());
    }

    i_2(JsonArray json) {
        this.json = json;
    }

    public i_2 a(byte value) {
        json.add(value);
        return this;
    }

    public int b() {
        return json.size();
    }

    public v b(int index) {
        return new v(json.get(index));
    }
}
