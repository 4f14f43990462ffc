package io.adaptivecards.objectmodel;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Stand-in for the Adaptive Cards object model (io.adaptivecards:adaptivecards-android), whose
 * parser is native code that cannot load on the JVM. A card is its parsed JSON; the renderer
 * stand-in draws it with plain views.
 */
public class AdaptiveCard {
    final JSONObject json;

    AdaptiveCard(JSONObject json) {
        this.json = json;
    }

    public static ParseResult DeserializeFromString(String jsonText, String rendererVersion) throws IOException {
        try {
            return new ParseResult(new AdaptiveCard(new JSONObject(jsonText)));
        } catch (JSONException | NullPointerException e) {
            throw new IOException("not an adaptive card: " + e.getMessage());
        }
    }

    /** The card's JSON, for the renderer stand-in. */
    public JSONObject getJson() {
        return json;
    }
}
