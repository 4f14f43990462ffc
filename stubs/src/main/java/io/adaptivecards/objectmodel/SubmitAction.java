package io.adaptivecards.objectmodel;

import org.json.JSONObject;

/**
 * Stand-in for the Adaptive Cards Action.Submit (see {@link AdaptiveCard}).
 */
public class SubmitAction extends BaseActionElement {
    SubmitAction(JSONObject json) {
        super(json);
    }

    public static SubmitAction dynamic_cast(BaseActionElement element) {
        return element instanceof SubmitAction ? (SubmitAction) element : null;
    }

    @Override
    public ActionType GetElementType() {
        return ActionType.Submit;
    }

    /** The action's data as JSON text, or null without data. */
    public String GetDataJson() {
        Object data = json.opt("data");
        return data == null ? null : data.toString();
    }
}
