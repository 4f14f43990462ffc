package com.almetix.iapprevision;

/**
 * One line of the revision text editor: its index, text, size and baseline, and the size of the
 * whole text block it belongs to.
 */
public class EditTextLineInfo {
    private int index;
    private String text;
    private float width;
    private float height;
    private int baseline;
    private float total_width;
    private int total_height;

    public void setIndex(int index) {
        this.index = index;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setBaseline(int baseline) {
        this.baseline = baseline;
    }

    public float getTotal_width() {
        return total_width;
    }

    public void setTotal_width(float total_width) {
        this.total_width = total_width;
    }

    public void setTotal_height(int total_height) {
        this.total_height = total_height;
    }
}
