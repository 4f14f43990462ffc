/*
 * A request variant that parses the response body into a generic list using a Gson TypeToken,
 * since a Class object cannot carry the element type.
 */
package com.galvonex.meeting.common.request;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.GsonHolder;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;

import java.lang.reflect.Type;
import java.util.List;

public class ObjectJsonListRequest<T> extends ObjectJsonRequest<List<T>> {
    private Type type;

    public ObjectJsonListRequest(String url, Response.ResponseCallback<List<T>> callback, Object requestObject, TypeToken typeToken) {
        // No Class is passed up, because parse is overridden and uses the token's Type instead,
        // for example new TypeToken<List<Foo>>(){}.
        super(url, callback, requestObject, null);
        type = typeToken.getType();
    }

    @Override
    protected List<T> parse(String data) throws ParseException {
        List<T> list;
        try {
            list = GsonHolder.getDefaultGson().fromJson(data, type);
            // A null list, for example from an empty body, is a parse failure just like malformed
            // JSON.
            if (list == null) {
                throw new ParseException(new Throwable());
            }
            return list;
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            throw new ParseException(e);
        }
    }
}
