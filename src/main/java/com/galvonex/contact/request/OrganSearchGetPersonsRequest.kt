/*
 * Searches people in an organisation page by page. getPureJSON builds the body from the keyword,
 * the current user's open_eid, the page as begin, a count that defaults to 50, and orgId. parse
 * hands the whole reply to OrganSearchPersonsResult together with the keyword. The headers match
 * the department search: a fixed appkey plus a signature when the runtime service exists.
 */
package com.galvonex.contact.request

import com.melvenix.android.util.UrlUtils
import com.dornemex.eas.eclite.model.Me
import com.galvonex.android.service.IRuntimeService
import com.galvonex.android.service.base.ServiceLocator
import com.galvonex.contact.navorg.model.OrganSearchPersonsResult
import com.galvonex.networksdk.network.Response
import com.galvonex.networksdk.request.PureJSONRequest

import org.json.JSONException
import org.json.JSONObject

public class OrganSearchGetPersonsRequest : PureJSONRequest<OrganSearchPersonsResult> {
    /**
     * Kept as text because the body sends the count as a string; only setCount changes it.
     */
    private var countForSearch: String
    private val keyword: String
    private val orgId: String
    private val page: Int

    constructor(orgId: String, keyword: String, page: Int,
                listener: Response.ResponseCallback<OrganSearchPersonsResult> ) : super(
            UrlUtils.buildUrl("/openaccess/contacts/searchInfoForMobileEnd"),
            listener) {
        countForSearch = "50"
        this.orgId = orgId
        this.keyword = keyword
        this.page = page
    }

    override fun parse(json: String?): OrganSearchPersonsResult {
        return OrganSearchPersonsResult(JSONObject(json), keyword)
    }

    @Throws(JSONException::class)
    override fun getPureJSON(): String {
        val jSONObject: JSONObject = JSONObject()
        jSONObject.put("word", keyword)
        jSONObject.put("eid", Me.get().open_eid)
        // begin is sent as a string, so page 2 becomes "2".
        jSONObject.put("begin", "" + page)
        jSONObject.put("count", countForSearch)
        jSONObject.put("orgId", orgId)
        return jSONObject.toString()
    }

    override fun getHeaders(): Map<String, String> {
        val headers = super.getHeaders()
        headers.put("appkey", "eHVudG9uZw")
        val runtimeService = ServiceLocator.getInstance().getService("runtime") as IRuntimeService?
        if (runtimeService != null) {
            headers.put("signature", runtimeService.headerSignature())
        }
        return headers
    }

    /**
     * Takes effect only if called before the body is built; setCount(20) then sends count "20".
     */
    fun setCount(count: Int) {
        this.countForSearch = count.toString()
    }
}
