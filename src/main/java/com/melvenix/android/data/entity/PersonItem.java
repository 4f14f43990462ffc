package com.melvenix.android.data.entity;

import com.dornemex.eas.eclite.model.PersonDetail;

/**
 * One row of the subscription list: a section title ({@code showType} 0), a public account
 * ({@code showType} 1, with its person) or an action row with an icon (the default, 2).
 */
public class PersonItem {
    public static final int TYPE_TITLE = 0;
    public static final int TYPE_PERSON = 1;
    public static final int TYPE_ACTION = 2;

    private int showType = TYPE_ACTION;
    private String titleName;
    private int imageResource;
    private PersonDetail personDetail;

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    /** A section title row (shown as a header, not as an item). */
    public boolean isCollapsed() {
        return showType == TYPE_TITLE;
    }

    public String getTitleName() {
        return titleName;
    }

    public void setTitleName(String titleName) {
        this.titleName = titleName;
    }

    public int getImageResource() {
        return imageResource;
    }

    public void setImageResource(int imageResource) {
        this.imageResource = imageResource;
    }

    public PersonDetail getPersonDetail() {
        return personDetail;
    }

    public void setPersonDetail(PersonDetail personDetail) {
        this.personDetail = personDetail;
    }
}
