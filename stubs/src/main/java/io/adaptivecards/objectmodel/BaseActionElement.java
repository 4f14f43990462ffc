package io.adaptivecards.objectmodel;

import org.json.JSONObject;

/**
 * Stand-in for an Adaptive Cards action (see {@link AdaptiveCard}): its JSON, read as the
 * library reads it. {@link #of} builds the subclass that the action's type names.
 */
public class BaseActionElement {
    final JSONObject json;

    BaseActionElement(JSONObject json) {
        this.json = json;
    }

    public static BaseActionElement of(JSONObject json) {
        String type = json.optString("type");
        if ("Action.Submit".equals(type)) {
            return new SubmitAction(json);
        }
        return "Action.OpenUrl".equals(type) ? new OpenUrlAction(json) : new BaseActionElement(json);
    }

    public ActionType GetElementType() {
        return ActionType.Unsupported;
    }

    public String GetElementTypeString() {
        return json.optString("type");
    }

    public String GetTitle() {
        return json.optString("title");
    }

    public JsonValue SerializeToJsonValue() {
        return new JsonValue(json.toString());
    }
}
