/*
 * Collects group id, space ids and league ids, filling the two id lists from JSON arrays of
 * objects that each carry an "id" field. Both setters append without clearing, so repeated calls
 * accumulate entries. Parse errors are printed and swallowed.
 */
package com.galvonex.ecosystem.data;

import com.galvonex.request.IProguardKeeper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class LinkSpaceBean implements IProguardKeeper {
    public String groupId;
    public ArrayList<String> spaces = new ArrayList<>();
    public ArrayList<String> leagues = new ArrayList<>();

    /**
     * Example: [{"id":"a"},{"x":1},{"id":"b"}] adds "a", then getString throws on the second
     * element, the catch ends the loop, and "b" is never read.
     */
    public void setSpaces(JSONArray spaces) {
        try {
            for (int i = 0; i < spaces.length(); i++) {
                String spaceId = spaces.getJSONObject(i).getString("id");
                if (spaceId != null) {
                    this.spaces.add(spaceId);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same rules as setSpaces: appends in array order and stops at the first element that is not
     * an object or has no "id".
     */
    public void setLeagues(JSONArray leagues) {
        try {
            for (int i = 0; i < leagues.length(); i++) {
                String leagueId = leagues.getJSONObject(i).getString("id");
                if (leagueId != null) {
                    this.leagues.add(leagueId);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
