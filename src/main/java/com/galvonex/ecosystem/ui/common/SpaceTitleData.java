/*
 * Data for a header row: title text and whether a top divider shows. It has no tag data and
 * ignores any ancestral id, so getEcoTagData returns null.
 */
package com.galvonex.ecosystem.ui.common;

import com.galvonex.ecosystem.ui.main.EcoTagData;

public class SpaceTitleData extends AbsSpaceItemView {

    private String title;

    /**
     * 顶部分隔线
     */
    private boolean showDivider = true;

    @Override
    public void setAncestralId(String ancestralId) {
    }

    @Override
    public EcoTagData getEcoTagData() {
        return null;
    }

    /**
     * Leaves id and name null and keeps the default divider.
     */
    public static SpaceTitleData createOnlyTitle(String title) {
        SpaceTitleData data = new SpaceTitleData();
        data.title = title;
        return data;
    }

    public String getTitle() {
        return title;
    }

    public boolean isShowDivider() {
        return showDivider;
    }

    public void setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
    }
}
