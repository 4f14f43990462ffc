package com.zennoria.meeting.call.ui.action;

public class ActionItem {

    private int textRes;
    private int iconRes;
    private int labelRes;
    private int tag;

    /**
     * Private constructor, so items can only be made through newColorModel or newIconModel.
     */
    private ActionItem() {

    }

    /**
     * A text row whose text has the colour textRes (ActionAdapter); iconRes stays 0. newIconModel
     * makes an icon row (AttendeeActionAdapter) and leaves textRes at 0.
     */
    public static ActionItem newColorModel(int labelRes, int textRes, int tag) {
        ActionItem actionItem = new ActionItem();
        actionItem.labelRes = labelRes;
        actionItem.textRes = textRes;
        actionItem.tag = tag;
        return actionItem;
    }

    public static ActionItem newIconModel(int labelRes, int iconRes, int tag) {
        ActionItem actionItem = new ActionItem();
        actionItem.labelRes = labelRes;
        actionItem.iconRes = iconRes;
        actionItem.tag = tag;
        return actionItem;
    }

    public int getTextRes() {
        return textRes;
    }

    /**
     * tag is handed back unchanged so onActionSelected can tell items apart.
     */
    public int getTag() {
        return tag;
    }

    public int getLabelRes() {
        return labelRes;
    }

    public int getIconRes() {
        return iconRes;
    }
}
