/*
 * Searches cloud files and converts each YunFileBean into a SearchInfo that carries the raw bean,
 * a KdFileInfo, the uploader and a file-style RecMessageItem. getHeaders adds the account's
 * openToken, and getPureJSON sends the keyword, paging and filter strings along with ids from the
 * current session. In parse, each bean goes through transformToSearchInfo, which calls
 * transformToKdFileInfo first and then builds the message from the same bean.
 */
package com.galvonex.search.file.model.remote;

import android.text.TextUtils;

import com.melvenix.android.config.AppConfig2;
import com.melvenix.android.domain.KdFileInfo;
import com.melvenix.android.domain.YunFileBean;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.UrlUtils;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.emp.prefs.EmpAccountManager;
import com.galvonex.common.util.DateUtils;
import com.galvonex.common.util.JsonUtils;
import com.galvonex.log.Logger;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;
import com.galvonex.search.entity.SearchInfo;
import com.galvonex.search.entity.SearchInfoResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：个人/群云文件搜索
 */
public class SearchYunFileRequest extends PureJSONRequest<SearchInfoResult> {
    //文件开始位置
    public String begin;
    //文件个数
    public String count;
    //个人id
    public String personId;
    //搜索关键字
    public String keyword;
    //文件扩展名
    public String fileExt;
    //时间限制
    public String timeLimit;
    //时间限制类型
    public String timeLimitType;
    //发送者
    public String sender;
    //来源
    public String from;
    //类型
    public String type;

    public SearchYunFileRequest(Response.ResponseCallback<SearchInfoResult> callback) {
        super(UrlUtils.buildUrl("api/sapphire/c/search/cloudFile/searchCloudFile"), callback);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        // Adds the current account's openToken to the header map returned by the base request.
        headers.put("openToken", EmpAccountManager.getInstance().getOpenToken());
        return headers;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject obj = new JSONObject();
        // The person and network ids come from the current session on every call; the remaining
        // string fields are left out of the body while null.
        obj.putOpt("personId", Me.get().id);
        obj.putOpt("networkId", AppConfig2.getNetworkId());
        obj.putOpt("keyword", keyword);
        obj.putOpt("begin", begin);
        obj.putOpt("count", count);
        obj.putOpt("fileExt", fileExt);
        obj.putOpt("timeLimit", timeLimit);
        obj.putOpt("timeLimitType", timeLimitType);
        obj.putOpt("sender", sender);
        obj.putOpt("from", from);

        Logger.d("asos", "SearchYunFileRequest getPureJSON: " + obj.toString());
        return obj.toString();
    }

    @Override
    protected SearchInfoResult parse(String result) throws ParseException {
        SearchInfoResult searchInfoResult = new SearchInfoResult();
        List<SearchInfo> infoList = new ArrayList<>();
        searchInfoResult.infoList = infoList;

        try {
            if (StringUtils2.isEmpty(result)) {
                return searchInfoResult;
            }

            JSONObject object = new JSONObject(result);
            boolean hasMore = object.optBoolean("hasMore", false);
            // getJSONArray throws when "list" is missing or is not an array. The catch below then
            // returns the result with an empty infoList, and with hasMore and count left as
            // constructed.
            JSONArray array = object.getJSONArray("list");
            if (array == null) {
                return searchInfoResult;
            }
            List<YunFileBean> list = JsonUtils.parseList(array.toString(), YunFileBean.class);

            if (list != null && list.size() > 0) {
                for (YunFileBean yunFileBean : list) {
                    // Each bean yields an entry, since transformToSearchInfo has no null return.
                    SearchInfo info = transformToSearchInfo(yunFileBean);
                    if (info != null) {
                        infoList.add(info);
                    }
                }
            }

            // hasMore and count are set only after every bean has converted; count is 0 when it is
            // absent from the reply.
            searchInfoResult.hasMore = hasMore;
            searchInfoResult.count = object.optInt("count");
        } catch (Exception e) {
        }
        return searchInfoResult;
    }

    private SearchInfo transformToSearchInfo(YunFileBean yunFile) {
        SearchInfo info = new SearchInfo();
        info.searchType = SearchInfo.SEARCHTYPE_WEB_YUN_FILE;
        info.yunFile = yunFile;

        KdFileInfo kdFileInfo = transformToKdFileInfo(yunFile);
        // transformToKdFileInfo returns null for a read-only file, so kdFile may be null while
        // person and message are still filled in.
        info.kdFile = kdFileInfo;

        PersonDetail person = new PersonDetail();
        person.id = yunFile.getUid();
        person.name = yunFile.getUsername();
        info.person = person;

        RecMessageItem msg = new RecMessageItem();
        msg.content = yunFile.getFile_name();
        // upload_time is used only when it is a non-empty digit string, and is then scaled by 1000
        // before formatting, so "1500" becomes 1500000. A value such as "-5" or "12.5" leaves
        // sendTime unset. A digit string too long for a long makes parseLong throw, which ends
        // parse through its catch.
        if (!TextUtils.isEmpty(yunFile.getUpload_time()) && TextUtils.isDigitsOnly(yunFile.getUpload_time())) {
            msg.sendTime = DateUtils.formatDate(Long.parseLong(yunFile.getUpload_time()) * 1000);
        }
        msg.msgType = 8;
        msg.ftype = 9527;

        // The parameter object repeats the bean's ext, name, size and id, so paramJson describes
        // the same file as kdFile, with file_size passed as the raw string. A null getter result
        // leaves that key out, because JSONObject.put with a null value removes the key.
        JSONObject fileParam = new JSONObject();
        try {
            //ext  name  size   file_id  isEncrypted   ftype  uploadDate
            fileParam.put("ext", yunFile.getFile_ext());
            fileParam.put("name", yunFile.getFile_name());
            fileParam.put("size", yunFile.getFile_size());
            fileParam.put("file_id", yunFile.getFile_id());
            //isEncrypted:false   ftype:9527
            fileParam.put("isEncrypted", false);
            fileParam.put("ftype", 9527);
            // uploadDate gets the same formatted value as sendTime and is left out under the same
            // conditions.
            if (!TextUtils.isEmpty(yunFile.getUpload_time()) && TextUtils.isDigitsOnly(yunFile.getUpload_time())) {
                fileParam.put("uploadDate", DateUtils.formatDate(Long.parseLong(yunFile.getUpload_time()) * 1000));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        msg.paramJson = fileParam.toString();

        // parseParam runs only after paramJson is assigned.
        msg.parseParam();
        info.message = msg;
        return info;
    }

    /**
     * Called before the message is built in transformToSearchInfo; a null or non-numeric file_size
     * or upload_time is skipped here and leaves that field unset.
     */
    private KdFileInfo transformToKdFileInfo(YunFileBean yunFile) {
        KdFileInfo kdFileInfo = new KdFileInfo();
        kdFileInfo.setTpFileId(yunFile.getFile_id());
        kdFileInfo.setMd5(yunFile.getFile_md5());
        kdFileInfo.setFileExt(yunFile.getFile_ext());
        kdFileInfo.setFileName(yunFile.getFile_name());
        // Any non-zero only_read value, such as 2, marks the file only-read.
        kdFileInfo.setFileOnlyRead(yunFile.getOnly_read() != 0 ? true : false);
        if (!TextUtils.isEmpty(yunFile.getFile_size()) && TextUtils.isDigitsOnly(yunFile.getFile_size())) {
            kdFileInfo.setFileLength(Long.parseLong(yunFile.getFile_size()));
        }
        kdFileInfo.setOwnerId(Me.get().getUserId());
        if (!TextUtils.isEmpty(yunFile.getUpload_time()) && TextUtils.isDigitsOnly(yunFile.getUpload_time())) {
            // Unlike sendTime, the upload date is stored as the scaled number in string form, so
            // "1500" becomes "1500000".
            kdFileInfo.setUploadDate("" + Long.parseLong(yunFile.getUpload_time()) * 1000);
        }
        return kdFileInfo.isReadOnly() ? null : kdFileInfo;
    }

}
