/*
 * Searches the enterprise knowledge base for attachments and turns each hit into a SearchInfo
 * shaped like a file message. getHeaders adds the account's openToken, and getPureJSON sends
 * paging, the keyword, the creator and an optional creation-time range, sorted by updateDate.
 * parse reads the paging data, records the returned esPageIndex in the shared EsPageIndexHolder,
 * and passes each KnowledgeFileBean through transformToSearchInfo. That method uses
 * transformToKdFileInfo and drops any hit whose file info is read-only.
 */
package com.galvonex.search.file.model.remote;

import android.text.TextUtils;

import com.melvenix.android.domain.KdFileInfo;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.UrlUtils;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.emp.prefs.EmpAccountManager;
import com.galvonex.common.util.JsonUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;
import com.galvonex.search.all.cache.EsPageIndexHolder;
import com.galvonex.search.entity.KnowledgeFileBean;
import com.galvonex.search.entity.SearchInfo;
import com.galvonex.search.entity.SearchInfoResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：企业知识库
 */
public class SearchKnowledgeFileRequest extends PureJSONRequest<SearchInfoResult> {
    /**
     * fileType, keyword and sendPersonId are left out of the body while null; the int fields are
     * always sent, as 0 if unset.
     */
    public String fileType;
    //当前页码
    public int pageIndex;
    //每页条数
    public int pageRows;
    //es索引界面偏移页码，起始为1
    public int esPageIndex;
    //关键字搜索
    public String keyword;
    //创建者id
    public String sendPersonId;

    //开始时间
    public long gt;
    //结束时间
    public long lt;

    public SearchKnowledgeFileRequest(Response.ResponseCallback<SearchInfoResult> callback) {
        super(UrlUtils.buildUrl("yzj-info/search/attachments"), callback);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        headers.put("openToken", EmpAccountManager.getInstance().getOpenToken());
        return headers;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.putOpt("keyword", keyword);
        obj.putOpt("pageRows", pageRows);
        obj.putOpt("esPageIndex", esPageIndex);
        obj.putOpt("pageIndex", pageIndex);
        obj.putOpt("fileType", fileType);
        obj.putOpt("sendPersonId", sendPersonId);

        // The createTimeStamp range filter is sent only when lt is non-zero, and gt alone never
        // adds it. For example, lt=0 with gt=500 sends no range, while lt=900 with gt=0 sends the
        // range with gt 0.
        if (lt != 0) {
            JSONArray rangeParams = new JSONArray();

            JSONObject rangeParmasItem = new JSONObject();
            rangeParmasItem.putOpt("field", "createTimeStamp");
            rangeParmasItem.putOpt("lt", lt);
            rangeParmasItem.putOpt("gt", gt);
            rangeParams.put(rangeParmasItem);

            obj.putOpt("rangeParams", rangeParams);
        }

        // Results are always requested in ascending updateDate order.
        JSONArray sortItems = new JSONArray();
        JSONObject sortItem = new JSONObject();
        sortItem.putOpt("ascending", true);
        sortItem.putOpt("item", "updateDate");
        sortItems.put(sortItem);
        obj.putOpt("sortItems", sortItems);

        return obj.toString();
    }

    @Override
    protected SearchInfoResult parse(String result) throws ParseException {
        // infoList is attached before parsing, so every return path hands back a non-null list,
        // including the early returns and the path through a swallowed exception.
        SearchInfoResult searchInfoResult = new SearchInfoResult();
        List<SearchInfo> infoList = new ArrayList<>();
        searchInfoResult.infoList = infoList;

        try {
            if (StringUtils2.isEmpty(result)) {
                return searchInfoResult;
            }

            JSONObject object = new JSONObject(result);
            boolean hasMore = object.optBoolean("hasMore", false);
            int count = object.optInt("count");
            // The reply's esPageIndex, or 1 if it is absent, goes into the process-wide holder
            // before the list is read. The holder is therefore updated even when the rest of
            // parsing fails.
            int esPageIndex = object.optInt("esPageIndex", 1);
            EsPageIndexHolder.getInstance().setPageIndex(esPageIndex);

            JSONArray array = object.getJSONArray("list");
            if (array == null) {
                return searchInfoResult;
            }
            List<KnowledgeFileBean> list = JsonUtils.parseList(array.toString(), KnowledgeFileBean.class);

            if (list != null && list.size() > 0) {
                for (KnowledgeFileBean bean : list) {
                    SearchInfo chatPersonalMessage = transformToSearchInfo(bean);
                    if (chatPersonalMessage != null) {
                        infoList.add(chatPersonalMessage);
                    }
                }
            }

            // hasMore and count are set only after the whole list has converted. An earlier
            // exception leaves them as SearchInfoResult was constructed, while infoList keeps any
            // items already added.
            searchInfoResult.hasMore = hasMore;
            searchInfoResult.count = count;
        } catch (Exception e) {
        }
        return searchInfoResult;
    }

    private SearchInfo transformToSearchInfo(KnowledgeFileBean bean) {
        SearchInfo info = new SearchInfo();
        info.searchType = SearchInfo.SEARCHTYPE_WEB_KNOWLEDGE_FILE;

        // The extension is the text after the last dot, written back onto the bean before
        // transformToKdFileInfo and paramJson read it. "a.b.pdf" gives "pdf", "notes." gives "",
        // and a name with no dot keeps the bean's own fileExt.
        if (!TextUtils.isEmpty(bean.fileName) && bean.fileName.lastIndexOf(".") != -1) {
            bean.fileExt = bean.fileName.substring(bean.fileName.lastIndexOf(".") + 1);
        }

        KdFileInfo kdFileInfo = transformToKdFileInfo(bean);
        // A null here means the file info reports read-only, and parse then leaves the hit out of
        // infoList.
        if (kdFileInfo == null) {
            return null;
        }
        info.kdFile = kdFileInfo;

        PersonDetail person = new PersonDetail();
        person.id = bean.creatorPersonId;
        person.name = bean.creatorName;
        info.person = person;

        RecMessageItem msg = new RecMessageItem();
        msg.content = bean.fileName;
        msg.sendTime = bean.updateDate;
        // The message is shaped like a file message: content holds the file name, sendTime holds
        // the update date, and ftype 9527 matches the ftype put into paramJson below.
        msg.msgType = 8;
        msg.ftype = 9527;

        JSONObject fileParam = new JSONObject();
        try {
            fileParam.put("name", bean.fileName);
            fileParam.put("ext", bean.fileExt);
            fileParam.put("file_id", bean.fileId);
            //isEncrypted:false   ftype:9527
            fileParam.put("isEncrypted", false);
            fileParam.put("ftype", 9527);
            fileParam.put("uploadDate", bean.updateDate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        msg.paramJson = fileParam.toString();

        // parseParam is called only once paramJson holds the full file parameter object.
        msg.parseParam();
        info.message = msg;
        return info;
    }

    private KdFileInfo transformToKdFileInfo(KnowledgeFileBean bean) {
        KdFileInfo kdFileInfo = new KdFileInfo();
        kdFileInfo.setTpFileId(bean.fileId);
        kdFileInfo.setFileName(bean.fileName);
        kdFileInfo.setFileExt(bean.fileExt);
        // The owner is always set to the current user, not to the creator from the bean.
        kdFileInfo.setOwnerId(Me.get().getUserId());
        kdFileInfo.setUploadDate(bean.updateDate);
        return kdFileInfo.isReadOnly() ? null : kdFileInfo;
    }

}
