/*
 * Stand-in for the obfuscated JSON library's value type, which is not available here. Only the
 * members NdefRecord calls: k() as a byte, n() as a boolean, u() as an array.
 */
package a;

import com.google.gson.JsonElement;

public class v {

    private final JsonElement json;

    v(JsonElement json) {
        this.json = json;
    }

    public byte k() {
        return json.getAsByte();
    }

    public boolean n() {
        return json.getAsBoolean();
    }

    public i_2 u() {
        return new i_2(json.getAsJsonArray());
    }
}
