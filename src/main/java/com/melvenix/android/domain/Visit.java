/*
 * Holds one visit option (type, title, link and selection flag) and builds clock-in report links
 * on AppConfig.host from its type.
 */
package com.melvenix.android.domain;

import com.melvenix.android.config.AppConfig;
import com.galvonex.checkin.data.database.DASignData;

import java.io.Serializable;

public class Visit implements Serializable {
    public boolean isCheck;
    public String type;
    public String title;
    public String url;

    public boolean isCheck() {
        return isCheck;
    }

    public void setIsCheck(boolean check) {
        this.isCheck = check;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVisitUrl(DASignData result) {
        // Always uses the work report path, filling in the record's id and this visit's type
        // whatever that type is.
        String url = AppConfig.host + "/workreport/create/report/clockIn?clockInId=%s&type=%s";
        String format = String.format(url, result.id, getType());
        return format;
    }

    public String getVisitUrl(String clockInId) {
        // The type match ignores case. For example, type customer_visit with id 42 gives host plus
        // /customervisit/create/report/clockIn?clockInId=42&type=customer_visit. Any other type,
        // including null, returns an empty string.
        if ("LOOK_STORE".equalsIgnoreCase(getType())) {
            String url = AppConfig.host + "/store/create/report/clockIn?clockInId=%s&type=%s";
            String format = String.format(url, clockInId, getType());
            return format;
        }else if("CUSTOMER_VISIT".equalsIgnoreCase(getType())){
            String url = AppConfig.host + "/customervisit/create/report/clockIn?clockInId=%s&type=%s";
            String format = String.format(url, clockInId, getType());
            return format;
        }
        return "";
    }
}
