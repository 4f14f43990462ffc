/*
 * Holds one option of the advanced do-not-disturb settings, either a workday or a meeting
 * duration: a display title, an index, a rank and a selection flag. Rank is 0 and selected is
 * false until their setters are called; being Serializable, it can be put in an Intent or Bundle.
 */
package com.galvonex.ui.activity.focuspush.data;

import java.io.Serializable;

/**
 * 免打扰高级设置的一个选项（工作日或会议时长）：标题、序号、排序值与选中状态。
 */
public class BaseConfigInfo implements Serializable {
    private String title;
    private int index;
    private int rank;
    private boolean selected;

    public BaseConfigInfo(String title, int index) {
        this.title = title;
        this.index = index;
    }

    public String getTitle() {
        return title;
    }

    public int getIndex() {
        return index;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
