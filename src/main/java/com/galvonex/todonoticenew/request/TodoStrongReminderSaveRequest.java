/*
 * Saves the strong-reminder switch. The value given to the constructor becomes the only body
 * field, and the raw reply text is handed back unchanged as the result.
 */
package com.galvonex.todonoticenew.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 强提醒保存
 *
 */
public class TodoStrongReminderSaveRequest extends PureJSONRequest<String> {
    /**
     * The "off" initializer is always replaced by the constructor argument, even a null one. With
     * null, putOpt leaves the key out and the body is {}.
     */
    private String strongRemindSwitch = "off";

    public TodoStrongReminderSaveRequest(String strongRemindSwitch, Response.ResponseCallback<String> callback) {
        super(UrlUtils.buildUrl("openapi/client/v1/newtodo/userFeatureSetting/saveOrUpdate"), callback);

        this.strongRemindSwitch = strongRemindSwitch;
    }

    @Override
    public String getPureJSON() throws JSONException {
        final JSONObject object = new JSONObject();
        object.putOpt("strongRemindSwitch", strongRemindSwitch);
        return object.toString();
    }

    @Override
    protected String parse(String originJson) throws ParseException {
        return originJson;
    }
}
