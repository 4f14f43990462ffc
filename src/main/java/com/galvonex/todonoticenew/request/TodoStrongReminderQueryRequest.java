package com.galvonex.todonoticenew.request;

import com.google.gson.Gson;
import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;
import com.galvonex.todonoticenew.data.TodoStrongReminderResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 强提醒查询
 *
 */
public class TodoStrongReminderQueryRequest extends PureJSONRequest<TodoStrongReminderResult> {
    String featureName;

    public TodoStrongReminderQueryRequest(String featureName, Response.ResponseCallback<TodoStrongReminderResult> callback) {
        super(UrlUtils.buildUrl("openapi/client/v1/newtodo/userFeatureSetting/query"), callback);

        this.featureName = featureName;
    }

    @Override
    public String getPureJSON() throws JSONException {
        final JSONObject object = new JSONObject();
        // putOpt skips null values, so a null featureName sends the empty object {}.
        object.putOpt("featureName", featureName);
        return object.toString();
    }

    @Override
    protected TodoStrongReminderResult parse(String originJson) throws ParseException {
        try {
            final Gson gson = new Gson();
            return gson.fromJson(originJson, TodoStrongReminderResult.class);
        } catch (Exception e) {
            throw new ParseException(e);
        }
    }
}
