/*
 * Asks the document service for a file's details, parses the reply with Gson into a FileDetail,
 * and resolves the reply's user ids into PersonDetail objects. addParameter fills the request body
 * before sending. The extPerson flag chosen at construction decides which lookup resolves each
 * user.
 */
package com.galvonex.request;

import com.google.gson.Gson;
import com.melvenix.android.dao.PersonCacheHelper;
import com.melvenix.android.domain.FileDetail;
import com.melvenix.android.util.UrlUtils;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import java.util.ArrayList;
import java.util.LinkedHashSet;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class FileDetailRequest extends PureJSONRequest<FileDetail> {
    public static final String InterfaceUrl = "docrest/doc/user/finddetailinfo";


    private JSONObject mJsonObject = new JSONObject();
    private boolean mExtPerson = false;

    public FileDetailRequest(Response.ResponseCallback<FileDetail> listener,boolean extPerson) {
        super(UrlUtils.buildUrl(InterfaceUrl), listener);
        mExtPerson=extPerson;
    }

    /**
     * Always asks for the first page of 20 entries in descending order. Calling it again
     * overwrites the same keys, and a JSON error is only logged.
     */
    public void addParameter(String networkId, String dedicatorId, String threadId, String messageId, String fileId, int operateType) {
        try {
            mJsonObject.put("networkId", networkId);
            mJsonObject.put("dedicatorId", dedicatorId);
            mJsonObject.put("threadId", threadId);
            mJsonObject.put("messageId", messageId);
            mJsonObject.put("fileId", fileId);
            mJsonObject.put("pageIndex", 0);
            mJsonObject.put("pageSize", 20);
            mJsonObject.put("desc", true);
            mJsonObject.put("operateType", operateType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getPureJSON() throws JSONException {
        return mJsonObject.toString();
    }

    @Override
    protected FileDetail parse(String string) throws ParseException {
        if (StringUtils.isEmpty(string)) {
            return null;
        }
        FileDetail fileDetail = new Gson().fromJson(string, FileDetail.class);
        // A count of 0 or less is raised to 1, so a reply with uploadCount -2 yields 1.
        if (fileDetail.uploadCount <= 0) {
            fileDetail.uploadCount = 1;
        }
        if (fileDetail.users != null) {
            fileDetail.personDetailList = new ArrayList<PersonDetail>();
            // Duplicate ids are dropped while first-seen order is kept, so users [a, b, a] are
            // looked up as a, then b.
            LinkedHashSet<String> linkedHashSet = new LinkedHashSet<String>(fileDetail.users);
            for (String userId : linkedHashSet) {
                PersonDetail personDetail;
                // The flag picks either the person-cache lookup by user id (passing true) or the
                // general Cache lookup.
                if (mExtPerson) {
                    personDetail = PersonCacheHelper.getInstance().findByWbUserId(userId, true);
                } else {
                    personDetail = Cache.findPersonById(userId);
                }
                // Ids that the chosen lookup cannot find are skipped, so personDetailList can be
                // shorter than users.
                if (personDetail != null) {
                    fileDetail.personDetailList.add(personDetail);
                }
            }
        }

        return fileDetail;
    }
}
