/*
 * Pairs an alert with share data. isValid is true only when both are present and each reports
 * itself valid, and the short-circuit order checks for null before calling either isValid.
 */
package com.galvonex.checkin.data;

import java.io.Serializable;

public class DAlertInfoBean implements Serializable {
    private DAlertBean alert;
    private ShareBean share;

    public DAlertBean getAlert() {
        return alert;
    }

    public void setAlert(DAlertBean alert) {
        this.alert = alert;
    }

    public ShareBean getShare() {
        return share;
    }

    public void setShare(ShareBean share) {
        this.share = share;
    }

    public boolean isValid() {
        return alert != null && alert.isValid() && share != null && share.isValid();
    }
}
