/*
 * Searches departments by keyword within an organisation. getPureJSON sends keyWord and orgId as a
 * JSON body. parse turns each entry of orgSearchList into an OrgInfo that holds only an id and a
 * name, and the result carries the keyword alongside the list. getHeaders adds a fixed appkey and,
 * when the runtime service is found, its signature.
 */
package com.galvonex.contact.request

import com.melvenix.android.util.UrlUtils
import com.dornemex.eas.eclite.model.OrgInfo
import com.galvonex.android.service.IRuntimeService
import com.galvonex.android.service.base.ServiceLocator
import com.galvonex.contact.navorg.model.OrganSearchDepartmentsResult
import com.galvonex.networksdk.network.Response
import com.galvonex.networksdk.request.PureJSONRequest

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

public class OrganSearchGetDepartmentsRequest : PureJSONRequest<OrganSearchDepartmentsResult> {

    private val keyword: String
    private val orgId: String

    constructor(keyword: String, orgId: String,
                listener: Response.ResponseCallback<OrganSearchDepartmentsResult> ) : super(
            UrlUtils.buildUrl("/openaccess/contacts/searchOrg"),
            listener) {
        this.keyword = keyword
        this.orgId = orgId
    }

    override fun parse(json: String?): OrganSearchDepartmentsResult {
        val orgList = ArrayList<OrgInfo>()
        // A null body gives an empty list; a body without orgSearchList, or an entry without orgId
        // or orgName, throws JSONException from the get calls.
        if (json != null) {
            val jsonObject = JSONObject(json)
            val jsonArray: JSONArray = jsonObject.getJSONArray("orgSearchList")
            var i = 0
            while (i < jsonArray.length()) {
                val orgInfo = OrgInfo()
                // toString() stores a numeric orgId in its text form, so 42 becomes "42".
                orgInfo.setId(jsonArray.getJSONObject(i).get("orgId").toString())
                orgInfo.setName(jsonArray.getJSONObject(i).get("orgName").toString())
                orgList.add(orgInfo)
                i++
            }
        }
        return OrganSearchDepartmentsResult(orgList, keyword)
    }

    @Throws(JSONException::class)
    override fun getPureJSON(): String {
        var jsonObject: JSONObject = JSONObject()
        jsonObject.put("keyWord", keyword)
        jsonObject.put("orgId", orgId)
        return jsonObject.toString()
    }

    override fun getHeaders(): Map<String, String> {
        val headers = super.getHeaders()
        headers.put("appkey", "eHVudG9uZw")
        // If the service locator returns no runtime service, the request goes out without a
        // signature header.
        val runtimeService = ServiceLocator.getInstance().getService("runtime") as IRuntimeService?
        if (runtimeService != null) {
            headers.put("signature", runtimeService.headerSignature())
        }
        return headers
    }

}
