package io.adaptivecards.objectmodel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Adaptive Cards host configuration (see {@link AdaptiveCard}): the renderer
 * stand-in draws with the platform's default styles, so only its JSON is checked.
 */
public class HostConfig {

    public static HostConfig DeserializeFromString(String jsonText) throws JSONException {
        new JSONObject(jsonText);
        return new HostConfig();
    }
}
