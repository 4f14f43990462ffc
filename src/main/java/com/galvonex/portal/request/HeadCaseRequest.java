/*
 * Builds a request to the /cloudportal/soulSoother/getSoul path and maps the reply body onto
 * HeadCaseBean. The setters fill optional ids, and networkSubType is assigned directly as a public
 * field. getParams sends only the non-empty ones plus a fixed platformType, and getHeaders adds
 * the current user's id to the base headers. The map is rebuilt on each getParams call, so values
 * set after a call are missing from the map it already returned.
 */
package com.galvonex.portal.request;

import android.text.TextUtils;

import com.melvenix.android.util.UrlUtils;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.GsonHolder;
import com.galvonex.domain.HeadCaseBean;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.Request;

import java.util.HashMap;
import java.util.Map;

/**
 * 顶部案例查询
 */
public class HeadCaseRequest extends Request<HeadCaseBean> {
	
	private String erpId = null;
	private String erpRoleId = null;
	private String portalId = null;
    public String networkSubType=null;
	public HeadCaseRequest(Response.ResponseCallback<HeadCaseBean> callback) {
		super(1, UrlUtils.buildUrl("/cloudportal/soulSoother/getSoul"),
				callback);
	}

	@Override
	public Map<String, String> getHeaders() {
		Map<String, String> map = new HashMap<>();
		// Base headers are copied first so the user-id header is added on top and would replace a
		// base entry with the same key.
		map.putAll(super.getHeaders());
		// 在标头传用户ID
		map.put("X-Requested-userId", Me.get().userId);
		return map;
	}

	@Override
	public Map<String, String> getParams() {
		Map<String, String> param = new HashMap<>();
        // Each optional value is sent only when non-null and non-empty; for example, with only
        // portalId set, the map holds portalId and platformType.
        if(!TextUtils.isEmpty(networkSubType)) {
            param.put("networkSubType", networkSubType);
        }
        if(!TextUtils.isEmpty(erpId)) {
            param.put("erpId", erpId);
        }
        if(!TextUtils.isEmpty(erpRoleId)) {
            param.put("erpRoleId", erpRoleId);
        }
        if(!TextUtils.isEmpty(portalId)) {
            param.put("portalId", portalId);
        }
        // This value is added on every call, whatever else is set.
        param.put("platformType", "2");

		return param;
	}

	@Override
	protected boolean needOpenTokenInHeader() {
		return true;
	}

	@Override
	protected HeadCaseBean parse(String data) throws ParseException {
		// The body is mapped straight onto HeadCaseBean, with no unwrapping step here.
		return GsonHolder.getNullSerializingGson().fromJson(data,
				HeadCaseBean.class);
	}

    public void setErpId(String erpId) {
        this.erpId = erpId;
    }

    public void setErpRoleId(String erpRoleId) {
        this.erpRoleId = erpRoleId;
    }

    public void setPortalId(String portalId) {
        this.portalId = portalId;
    }
}
