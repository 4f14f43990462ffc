package com.galvonex.request;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvenix.android.domain.FileInfo;
import com.melvenix.android.domain.KdFileInfo;
import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A page of the user's cloud files (GET, the key params in the query: type, pfolder_id, offset,
 * limit).
 */
public class KdFileListRequest extends Request<List<KdFileInfo>> {
    private final Map<String, String> params = new HashMap<>();

    public KdFileListRequest(Response.ResponseCallback<List<KdFileInfo>> callback) {
        super(0, UrlUtils.buildUrl("docrest/doc/user/file/list"), callback);
    }

    public void addKeyParam(String key, String value) {
        params.put(key, value);
    }

    @Override
    public Map<String, String> getParams() {
        return params;
    }

    @Override
    protected List<KdFileInfo> parse(String data) throws ParseException {
        try {
            // each file as KdFileInfo reads it (its fields sit in the FileInfo it wraps)
            List<KdFileInfo> files = new ArrayList<>();
            for (FileInfo file : new Gson().<List<FileInfo>>fromJson(data, new TypeToken<List<FileInfo>>() {
            }.getType())) {
                files.add(new KdFileInfo(file));
            }
            return files;
        } catch (RuntimeException e) {
            throw new ParseException(e);
        }
    }
}
