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
            // The server sends plain file objects, so each one is read as the FileInfo it wraps.
            List<FileInfo> infos = new Gson().fromJson(data, new TypeToken<List<FileInfo>>() {
            }.getType());
            List<KdFileInfo> files = new ArrayList<>();
            for (FileInfo info : infos) {
                files.add(new KdFileInfo(info));
            }
            return files;
        } catch (RuntimeException e) {
            throw new ParseException(e);
        }
    }
}
