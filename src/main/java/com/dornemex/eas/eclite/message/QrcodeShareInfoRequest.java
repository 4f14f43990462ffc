/*
 * Asks for share details of a group's QR code, sending groupId, extId and the current user's
 * personId, which is read from Me at the moment getParams runs.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.support.net.NameValuePair;
import com.dornemex.eas.eclite.support.net.NetRequest;

public class QrcodeShareInfoRequest extends NetRequest {
    public String extId;
    public String groupId;

    @Override
    public void initRequest() {
        setTypeAndPath(3, "invite/c/groupQrcode/shareInfo");
    }

    @Override
    public NameValuePair[] getParams() {
        return NameValuePair.of("groupId", this.groupId).of("extId", this.extId).of("personId", Me.get().id).toArray();
    }
}
