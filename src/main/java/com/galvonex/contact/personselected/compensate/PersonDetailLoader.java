/*
 * Turns a list of oids into PersonDetail objects. It takes what it can from the local person cache
 * and fetches the rest in one blocking OidToPersonsRequest. Fetched persons whose eid matches the
 * current user's open eid are saved back to the cache, so a later lookup finds them locally.
 * toJson only builds a JSON form of a person for the debug log.
 */
package com.galvonex.contact.personselected.compensate;

import android.text.TextUtils;

import com.melvenix.android.config.AppConfig;
import com.melvenix.android.dao.PersonCacheHelper;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.common.util.Md5Utils;
import com.galvonex.log.Logger;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PersonDetailLoader {

    private static final String TAG = "a";

    /**
     * Returns null when both oid and id are blank, or when a put fails. A blank phone, remark name
     * or remark company becomes "", and an empty photo URL becomes the default avatar URL.
     * wbUserId is only written as its lower-case MD5 string.
     */
    private static JSONObject toJson(PersonDetail pd) {
        JSONObject re = new JSONObject();
        String oId = pd.oid;
        String name = pd.name;
        String photoUrl = pd.photoUrl;
        String phone = pd.defaultPhone;
        if (StringUtils2.isBlank(phone)) {
            phone = "";
        }
        String personId = pd.id;

        String eId = pd.eid;
        int status = pd.status;

        /** 用户的备注姓名 */
        String remark = pd.remark_name;
        if (StringUtils2.isBlank(remark)) {
            remark = "";
        }

        /** 用户的备注公司名称 */
        String remark_companyname = pd.remark_companyname;
        if (StringUtils2.isBlank(remark_companyname)) {
            remark_companyname = "";
        }
        String wbUseId = "";
        if (!StringUtils2.isEmpty(pd.wbUserId)) {
            wbUseId = Md5Utils.encryptMD5ToString(pd.wbUserId)
                    .toLowerCase();
        }
        if (StringUtils2.isBlank(oId) && StringUtils2.isBlank(personId)) {
            //用户数据都不存在
            return null;
        }
        try {
            re.put("openId", oId);
            re.put("name", name);
            re.put("eid", eId);
            re.put("avatarUrl",
                    StringUtils2.isEmpty(photoUrl) ? AppConfig.getDefaultAvatarUrl(null) : photoUrl);
            re.put("phone", phone);
            re.put("personId", personId);
            re.put("remarkName", remark);
            re.put("remarkCompanyName", remark_companyname);
            re.put("wbUseId", wbUseId);
            re.put("status", status);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return re;
    }

    /**
     * Blocks the calling thread while the remote request runs. Returns null for empty input;
     * otherwise it returns cached persons first, then fetched ones. Example: for oids [a, b, c]
     * with a and c cached, only "b" is requested, and the result is a, c, then b if the server
     * returns it.
     */
    public static List<PersonDetail> loadPersons(List<String> oids) {

        if (ResourceUtils.isEmpty(oids)) {
            return null;
        }

        List<PersonDetail> reList = null;

        List<String> localOids = new ArrayList<>();
        //本地存在时，不需要请求
        List<String> tmp = new ArrayList<>(oids);
        reList = new ArrayList<>();
        // The cache is queried with the full list. Matches are removed from tmp by oid, and
        // removeAll drops every duplicate of a matched oid. A cached entry with an empty oid is
        // still returned but removes nothing from tmp.
        List<PersonDetail> localPDs = PersonCacheHelper.getInstance().getByOids(oids);
        if (!ResourceUtils.isEmpty(localPDs)) {
            for (PersonDetail pd : localPDs) {
                if (!TextUtils.isEmpty(pd.oid)) {
                    localOids.add(pd.oid);
                }
            }
            reList.addAll(localPDs);
            tmp.removeAll(localOids);
        }

        if (ResourceUtils.isEmpty(tmp)) {
            return reList;
        }

        StringBuilder staff = new StringBuilder();
        final int len = tmp.size();

        // Joins with commas and no trailing comma: [b, d] gives "b,d".
        for (int i = 0; i < len; ++i) {

            String oid = tmp.get(i);
            staff.append(oid);
            if (i < len - 1) {
                staff.append(",");
            }
        }

        // No callback, because the result is read straight from the returned Response.
        OidToPersonsRequest restReq = new OidToPersonsRequest(null);
        restReq.setParams(staff.toString());
        Response response = NetworkManager.getInstance().performRequest(restReq);
        // If the request fails, only the cached persons are returned.
        if (response.isSuccess()) {
            List<PersonDetail> list = (List<PersonDetail>) response.getResult();
            if (ResourceUtils.isEmpty(list)) {
                return reList;
            }
            List<PersonDetail> pds = new ArrayList<>();

            for (int i = 0; i < list.size(); i++) {
                PersonDetail personDetail = list.get(i);
                // A fetched person with status 1 is changed to status 3 before it is returned and
                // cached.
                if (personDetail.status == 1) {
                    personDetail.status = 3;
                }
                reList.add(personDetail);
                Logger.d(TAG, "选人回填联系人数据，在线查询增加：" + toJson(personDetail));
                String eid = personDetail.eid;

                // Only persons in the current user's open eid are cached; others are returned but
                // will be fetched again next time.
                if (!TextUtils.isEmpty(eid) && TextUtils.equals(Me.get().open_eid, eid)) {
                    pds.add(personDetail);
                }
            }

            cachePersons(pds);
        }
        return reList;
    }

    private static void cachePersons(List<PersonDetail> list) {
        if (!ResourceUtils.isEmpty(list)) {
            PersonCacheHelper.getInstance().bulkSaveDetails(list, false);
        }
    }

}
