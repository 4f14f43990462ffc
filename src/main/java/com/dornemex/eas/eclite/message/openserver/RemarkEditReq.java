/*
 * Builds the signed request that edits the remark on an external contact. The name, company name
 * and job title are nested under "remark". The contact id and the stored open token sit at the top
 * level.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.SignedApiRequest;
import com.dornemex.emp.prefs.EmpAccountManager;

import org.json.JSONObject;

public class RemarkEditReq extends SignedApiRequest {

    public String extContactId;            //外部联系人Id
    public String name;
    public String companyName;
    public String jobTitle;

    @Override
    public void initRequest() {
        setTypeAndPath(3, "openaccess/extcontact/remarkedit");
    }

    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject json = new JSONObject();
        JSONObject remark = new JSONObject();
        remark.put("name", name);
        remark.put("companyName", companyName);
        remark.put("jobTitle", jobTitle);

        json.put("token", EmpAccountManager.getInstance().getOpenToken());
        // The id is sent under the lower-case key extcontactid, not under the field name.
        json.put("extcontactid", extContactId);
        json.put("remark", remark);

        return json;
    }

}
