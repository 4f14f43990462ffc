/*
 * Base row data for space and league lists, holding an id, a display name, a checked flag and a
 * show-title flag. itemSort orders rows in ascending order through compareTo. Gson can fill the
 * name from any of three JSON keys. Subclasses supply the ancestral and tag-data methods of
 * EcoTagData.AncestralAware.
 */
package com.galvonex.ecosystem.ui.common;

import com.google.gson.annotations.SerializedName;
import com.galvonex.ecosystem.ui.main.EcoTagData;
import com.galvonex.request.IProguardKeeper;

public abstract class AbsSpaceItemView implements EcoTagData.AncestralAware, IProguardKeeper, Comparable<AbsSpaceItemView> {

    public int itemSort = 0;
    protected String id;
    /**
     * Gson reads "name" first and also accepts "spaceName" or "leagueName", so space and league
     * replies map onto one field.
     */
    @SerializedName(
            alternate = {"spaceName", "leagueName"},
            value = "name"
    )
    protected String name;
    protected boolean isChecked;
    private boolean showTitle;

    public AbsSpaceItemView() {
    }

    public AbsSpaceItemView(String id) {
        this.id = id;
    }

    @Override
    public int compareTo(AbsSpaceItemView right) {
        // Gives a negative result when this row sorts first; for example, itemSort 2 against 5
        // gives -3.
        return itemSort - right.itemSort;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public boolean isShowTitle() {
        return showTitle;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    @Override
    public String toString() {
        return "AbsSpaceItemView{" +
                "itemSort=" + itemSort +
                ", id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", isChecked=" + isChecked +
                ", showTitle=" + showTitle +
                '}';
    }
}
