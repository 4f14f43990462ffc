/*
 * Holds an attendance tip made of two image URLs and an AlertInfo, which pairs two Alert texts,
 * one under alert and one under share. Validity is checked top down: AttendanceTip.isValid needs
 * both URLs and the AlertInfo, AlertInfo.isValid needs both alerts, and each Alert needs its own
 * fields. One missing field anywhere therefore makes the whole tip invalid.
 */
package com.galvonex.checkin.domain;

import com.galvonex.request.IProguardKeeper;

import java.util.List;

public class AttendanceTip implements IProguardKeeper {
    private AlertInfo alertInfo;
    private String bigPictureUrl;
    private String thumbnailUrl;

    public AlertInfo getAlertInfo() {
        return alertInfo;
    }

    public String getBigPictureUrl() {
        return bigPictureUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public boolean isValid() {
        // Short-circuit order means alertInfo.isValid() runs only once alertInfo is known to be
        // non-null.
        return thumbnailUrl != null && bigPictureUrl != null && alertInfo != null && alertInfo.isValid();
    }


    public static class AlertInfo implements IProguardKeeper {
        private Alert alert;
        private Alert share;

        public Alert getAlert() {
            return alert;
        }

        public Alert getShare() {
            return share;
        }

        public boolean isValid() {
            return alert != null && alert.isValid() &&
                    share != null && share.isValid();
        }

        public void setAlert(Alert alert) {
            this.alert = alert;
        }

        public void setShare(Alert share) {
            this.share = share;
        }
    }

    public static class Alert implements IProguardKeeper {
        public List<String> ceilText;
        public String clockInTime;
        public String tipsAuthor;
        public String tipsText;

        public List<String> getCeilText() {
            return ceilText;
        }

        public String getClockInTime() {
            return clockInTime;
        }

        public String getTipsAuthor() {
            return tipsAuthor;
        }

        public String getTipsText() {
            return tipsText;
        }

        public boolean isValid() {
            // tipsAuthor is not checked, so an Alert without an author still counts as valid,
            // while an empty ceilText list fails.
            return clockInTime != null && ceilText != null && ceilText.size() > 0 && tipsText != null;
        }
    }
}
