package io.adaptivecards.objectmodel;

import org.json.JSONObject;

/**
 * Stand-in for the Adaptive Cards Action.OpenUrl (see {@link AdaptiveCard}).
 */
public class OpenUrlAction extends BaseActionElement {
    OpenUrlAction(JSONObject json) {
        super(json);
    }

    public static OpenUrlAction dynamic_cast(BaseActionElement element) {
        return element instanceof OpenUrlAction ? (OpenUrlAction) element : null;
    }

    @Override
    public ActionType GetElementType() {
        return ActionType.OpenUrl;
    }

    public String GetUrl() {
        return json.optString("url");
    }
}
