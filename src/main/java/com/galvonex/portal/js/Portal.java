/*
 * Holds one portal tab entry. The constructor gives it a random UUID id, a title made of the first
 * eight characters of that id, and a header flag; type and buName are only read back here through
 * getters.
 */
package com.galvonex.portal.js;

import android.text.TextUtils;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.StringResUtils;
import com.galvonex.android.service.base.IProguard;
import com.galvonex.request.IProguardKeeper;

import java.util.UUID;

public class Portal implements IProguard ,IProguardKeeper {
    private String id;
    private String title;
    /**
     * 是否显示头部
     */
    private boolean showHeader;

    private String type;

    private String buName;

    public static final String PERSON_TYPE = "self-portal";

    public Portal(boolean header) {
        this.id = UUID.randomUUID().toString();
        // A UUID string is 36 characters long, so substring(0, 8) cannot go out of range; for
        // example, the id 3f2a9c1e-0b7d-4e21-9a55-1c2d3e4f5a6b gives the title 3f2a9c1e.
        this.title = this.id.substring(0, 8);
        this.showHeader = header;
    }

    public String getBuName() {
        return buName;
    }

    public String getId() {
        return id;
    }

    /**
     * Returns the localized personal-portal label when type equals PERSON_TYPE, and the stored
     * title otherwise. TextUtils.equals treats a null type as not matching.
     */
    public String getShowTitle() {
        if (TextUtils.equals(type, PERSON_TYPE)) {
            return StringResUtils.getString(R.string.portal_personal);
        }
        return title;
    }

    public String getType() {
        return type;
    }

    public boolean isShowHeader() {
        return showHeader;
    }

    @Override
    public String toString() {
        return "Portal{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", showHeader=" + showHeader +
                ", type='" + type + '\'' +
                '}';
    }
}
