/*
 * Builds a request for one organisation's people and sub-departments and parses the reply into an
 * OrgPeronsResponse. The constructor stores orgId and the cursor, which getParams sends as
 * parameters, and getHeaders adds a fixed appkey and a signature from EnvConfig. parse reads the
 * top-level fields, then fills the lists in turn: child departments, people split into leaders and
 * members, unallotted people, and the parent organisation chain. Array entries that are not JSON
 * objects are skipped.
 */
package com.galvonex.contact.request

import com.melvenix.android.util.UrlUtils
import com.dornemex.eas.eclite.message.openserver.OrgPeronsResponse
import com.dornemex.eas.eclite.model.OrgInfo
import com.galvonex.config.EnvConfig
import com.galvonex.networksdk.network.Response
import com.galvonex.networksdk.request.Request

import java.util.HashMap

import org.json.JSONObject

/**
 * 查询部分人员组织信息以及部门信息
 */
public class GetOrgPersons : Request<OrgPeronsResponse> {
    private val cursor: String
    private val orgId: String

    /**
     * The first super argument is the method code that the Request base class takes; the URL is
     * built from a fixed gateway path.
     */
    constructor(orgId: String, cursorId: String,
                listener: Response.ResponseCallback<OrgPeronsResponse>) : super(
            1,
            UrlUtils.buildUrl("/gateway/openorg/v2/contacts/orgPersons"),
            listener) {
        this.orgId = orgId
        cursor = cursorId
    }

    override fun parse(json: String?): OrgPeronsResponse {
        return parseOrgPersons(JSONObject(json))
    }

    private fun parseOrgPersons(json: JSONObject?): OrgPeronsResponse {
        var orgInfo: OrgInfo
        val response = OrgPeronsResponse()
        // A null object, or one whose text is "null", gives an empty response with default fields.
        if (json == null || json.toString() == "null") {
            return response
        }
        var i: Int
        response.id = json.optString("id")
        response.name = json.optString("name")
        response.parentId = json.optString("parentId")
        // The literal text "null" is stored as a real null parentId.
        if ("null" == response.parentId) {
            response.parentId = null
        }
        response.cursor = json.optString("cursor")
        response.personCountAll = json.optString("personCount")
        response.unallotPersonCount = json.optInt("unallotPersonCount")
        response.unallotPersonCountVirtual = json.optString("unallotPersonCountVirtual")
        val children = json.optJSONArray("children")
        if (children != null) {
            val count = children.length()
            if (count > 0) {
                i = 0
                // Each loop reads index i and stops once the next index reaches count: with three
                // children it reads 0, 1 and 2, then exits.
                while (true) {
                    val j = i + 1
                    val childOrg = children.optJSONObject(i)
                    if (childOrg != null) {
                        orgInfo = OrgInfo()
                        orgInfo.id = childOrg.optString("id")
                        orgInfo.name = childOrg.optString("name")
                        // Child departments get only id, name, personCount and parentId; their
                        // other OrgInfo fields keep their defaults.
                        orgInfo.personCount = childOrg.optString("personCount")
                        orgInfo.parentId = childOrg.optString("parentId")
                        response.children.add(orgInfo)
                    }
                    if (j >= count) break
                    i = j
                }
            }
        }
        val persons = json.optJSONArray("person")
        if (persons != null) {
            val count = persons.length()
            if (count > 0) {
                i = 0
                while (true) {
                    val j = i + 1
                    val personJson = persons.optJSONObject(i)
                    if (personJson != null) {
                        orgInfo = OrgInfo(personJson)
                        // Leaders go to adminPersons and everyone else goes to memberPersons; each
                        // list keeps the order of the array.
                        if (orgInfo.isLeader()) {
                            response.adminPersons.add(orgInfo)
                        } else {
                            response.memberPersons.add(orgInfo)
                        }
                    }
                    if (j >= count) break
                    i = j
                }
            }
        }
        // allPersons is filled after both lists, so every leader comes before every member: two
        // leaders and three members put the leaders at 0-1 and the members at 2-4.
        response.allPersons.addAll(response.adminPersons)
        response.allPersons.addAll(response.memberPersons)
        val personArray = json.optJSONArray("unallotPersons")
        if (personArray != null) {
            val count = personArray.length()
            if (count > 0) {
                i = 0
                while (true) {
                    val j = i + 1
                    val personJson = personArray.optJSONObject(i)
                    if (personJson != null) {
                        orgInfo = OrgInfo(personJson)
                        response.unallotPersons.add(orgInfo)
                    }
                    if (j >= count) break
                    i = j
                }
            }
        }
        val parentJSONArray = json.optJSONArray("parentOrgList")
        // A missing or empty parentOrgList ends parsing here and leaves parentOrgList empty.
        if (parentJSONArray == null || parentJSONArray.length() <= 0) {
            return response
        }
        val count = parentJSONArray.length()
        if (count > 0) {
            i = 0
            while (true) {
                val j = i + 1
                val childJsonObject = parentJSONArray.optJSONObject(i)
                if (childJsonObject != null) {
                    orgInfo = OrgInfo()
                    orgInfo.name = childJsonObject.optString("name")
                    orgInfo.id = childJsonObject.optString("id")
                    response.parentOrgList.add(orgInfo)
                }
                if (j >= count) break
                i = j
            }
        }
        return response
    }

    override fun getHeaders(): Map<String, String> {
        val headers = super.getHeaders()
        // Every request class here sends this same fixed appkey.
        headers.put("appkey", "eHVudG9uZw")
        headers.put("signature", EnvConfig.headerSignature())
        return headers
    }

    override fun getParams(): Map<String, String> {
        val params = HashMap<String, String>()
        params.put("orgId", orgId)
        params.put("cursor", cursor)
        return params
    }

}
