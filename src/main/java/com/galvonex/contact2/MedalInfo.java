/*
 * Parses a medal's name, level and logo URL from JSON, mapping the medalName key onto name and the
 * logo key onto url.
 */
package com.galvonex.contact2;

import org.json.JSONObject;

/**
 * 勋章信息
 */

public class MedalInfo {
    private String name;
    private String url;
    private String level;

    public MedalInfo(JSONObject json) {
        // Null input leaves all three fields null; missing keys become empty strings.
        if (json == null) {
            return;
        }

        name = json.optString("medalName");
        level = json.optString("level");
        url = json.optString("logo");
    }

    public String getLevel() {
        return level;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
