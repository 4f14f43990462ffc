/*
 * Lists every folder of a group as one page of folder and file entries. Callers fill the fields
 * with setParams and setResetAll, getParams turns them into query parameters with type always set
 * to allfolder, and parse converts the JSON reply into a FolderResult. Folders and files from the
 * reply are merged into one list, folders first. The folder id, folder name and reset flag held by
 * the request are copied onto that result together with the offsets the server returns.
 */
package com.galvonex.chatfile.request;

import com.melvenix.android.domain.KdFileInfo;
import com.melvenix.android.util.UrlUtils;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.chatfile.data.response.FolderResult;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.request.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群共享所有文件夹
 */
public class GAllFolderListRequest extends Request<FolderResult> {
    private String groupId;
    private String folderId;
    private int fileOffset = 0;
    private int folderOffset = 0;
    /**
     * The default page size of 20 holds only until setParams runs, which overwrites it.
     */
    private int limit = 20;
    private String folderName;
    /**
     * Never sent as a parameter; parse only copies it onto the result.
     */
    private boolean needResetAll;
    private String sort;

    public GAllFolderListRequest() {
        super(0, UrlUtils.buildUrl("/docrest/v1/group/groupfile/list/type"), null);
    }

    @Override
    public Map<String, String> getParams() {
        // Optional values are skipped: ids when empty, sort when blank, and offsets and limit when
        // zero. For example, folderId set, fileOffset 0, folderOffset 20 and limit 20 send type,
        // folderId, folderOffset=20 and limit=20, with no fileOffset.
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "allfolder");
        if (!StringUtils2.isEmpty(groupId)) {
            params.put("groupId", groupId);
        }
        if (!StringUtils2.isEmpty(folderId)) {
            params.put("folderId", folderId);
        }
        if (!StringUtils2.isBlank(sort)) {
            params.put("sort", sort);
        }
        if (fileOffset != 0) {
            params.put("fileOffset", String.valueOf(fileOffset));
        }
        if (folderOffset != 0) {
            params.put("folderOffset", String.valueOf(folderOffset));
        }
        if (limit != 0) {
            params.put("limit", String.valueOf(limit));
        }
        return params;
    }

    @Override
    protected FolderResult parse(String response) throws ParseException {
        try {
            JSONObject jResponse = new JSONObject(response);
            FolderResult result = new FolderResult();
            result.setFolderId(folderId);
            result.setFolderName(folderName);
            List<KdFileInfo> contentList = new ArrayList<KdFileInfo>();
            JSONObject fileGroupV = jResponse.optJSONObject("groupFolderAndFilesVO");
            if (null != fileGroupV) {
                JSONArray folderArray = fileGroupV.optJSONArray("myGroupFolderVOList");
                JSONArray fileArray = fileGroupV.optJSONArray("myGroupFileVOList");

                // Folder entries go in before file entries, and null elements of either array are
                // skipped.
                if (null != folderArray && folderArray.length() > 0) {
                    for (int i = 0; i < folderArray.length(); i++) {
                        JSONObject jsonObj = folderArray.optJSONObject(i);
                        if (null != jsonObj) {
                            KdFileInfo info = new KdFileInfo(jsonObj);
                            contentList.add(info);
                        }
                    }

                }

                if (null != fileArray && fileArray.length() > 0) {
                    for (int i = 0; i < fileArray.length(); i++) {
                        JSONObject jsonObj = fileArray.optJSONObject(i);
                        if (null != jsonObj) {
                            KdFileInfo info = new KdFileInfo(jsonObj);
                            contentList.add(info);
                        }
                    }
                }
            }
            // optInt gives 0 for a missing offset, and getParams then leaves that offset out of
            // the next request.
            int folderPageNum = jResponse.optInt("folderOffset");
            int filePageNum = jResponse.optInt("fileOffset");
            result.setFileList(contentList);
            result.setFileOffset(filePageNum);
            result.setFolderOffset(folderPageNum);
            result.setNeedResetAll(needResetAll);
            return result;
        } catch (JSONException e) {
            // A body that is not a JSON object lands here; the lookups use opt methods, so absent
            // keys do not throw.
            throw new ParseException(e);
        }
    }

    public void setParams(String groupId, String folderId, String folderName, int fileOffset,
                          int folderOffset, int limit, String sort) {
        this.folderName = folderName;
        this.groupId = groupId;
        this.folderId = folderId;
        this.fileOffset = fileOffset;
        this.folderOffset = folderOffset;
        this.limit = limit;
        this.sort = sort;
    }

    public void setResetAll(boolean resetAll) {
        needResetAll = resetAll;
    }
}
